package org.galbetec.util.collections;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.galbetec.data.MediaItem;

/**
 * Items compared by GUID. A collection is a computed result: saving it (a dynamic playlist saved
 * with XStream holds one) writes no item, and it reads back empty.
 */
public class MediaItemCollection extends Vector<MediaItem> implements Externalizable
{
	private static final long serialVersionUID = 1L;

	public void writeExternal(ObjectOutput out)
	{
	}

	public void readExternal(ObjectInput in)
	{
		clear();
	}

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
