package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * Comparison of a dynamic playlist operation. A special operator gives its items from the media
 * type and the attribute instead of testing each item.
 */
public abstract class Operator
{
	public boolean isSpecialOperator()
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * French label.
	 */
	public String getLibelle()
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean calculate(MediaItem item, DynaParam operande, Object attr)
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public MediaItemCollection calculate(String typeMedia, Object attr)
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
