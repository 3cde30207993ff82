package org.galbetec.util.collections;

import java.util.Vector;

import org.galbetec.data.MediaItem;

/**
 * Items compared by GUID.
 */
public class MediaItemCollection extends Vector<MediaItem>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Appends the items.
	 */
	public void fromVector(Vector<? extends MediaItem> items)
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * New collection of the items present in both.
	 */
	public MediaItemCollection keepCommon(MediaItemCollection other)
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Removes the duplicates in place, keeping the first one.
	 */
	public void retirerDoublons()
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
