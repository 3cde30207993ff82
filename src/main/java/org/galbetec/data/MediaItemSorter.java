package org.galbetec.data;

import java.util.List;

/**
 * Sorts items in place by the value of a getter.
 */
public class MediaItemSorter {

	public static void sort(List<? extends MediaItem> items, String getterName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
