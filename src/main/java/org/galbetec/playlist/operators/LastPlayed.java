package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;

public class LastPlayed extends Operator
{
	/**
	 * Records that the item has just been played.
	 */
	public static void addFileToLastPlayed(MediaItem item)
	{
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
