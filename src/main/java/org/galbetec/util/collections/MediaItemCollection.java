package org.galbetec.util.collections;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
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
		addAll(items);
	}

	/**
	 * New collection of the items present in both, in the order of this one.
	 */
	public MediaItemCollection keepCommon(MediaItemCollection other)
	{
		Set<String> guids = new HashSet<String>();
		for (MediaItem item : other)
			guids.add(item.getGUID());

		MediaItemCollection common = new MediaItemCollection();
		for (MediaItem item : this)
		{
			if (guids.contains(item.getGUID()))
				common.add(item);
		}
		return common;
	}

	/**
	 * Removes the duplicates in place, keeping the first one.
	 */
	public void retirerDoublons()
	{
		Set<String> guids = new HashSet<String>();
		Iterator<MediaItem> it = iterator();
		while (it.hasNext())
		{
			if (!guids.add(it.next().getGUID()))
				it.remove();
		}
	}
}
