package org.galbetec.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.galbetec.util.java.ClassUtil;

/**
 * Sorts items in place by the value of a getter.
 */
public class MediaItemSorter {

	/**
	 * Case-insensitive order of the getter's values, numbers in numeric order, items without a
	 * value first and numbers before text. The sort is stable.
	 */
	public static void sort(List<? extends MediaItem> items, final String getterName) {
		Collections.sort(items, new Comparator<MediaItem>() {
			public int compare(MediaItem m1, MediaItem m2) {
				return compareValues(getValue(m1, getterName), getValue(m2, getterName));
			}
		});
	}

	private static String getValue(MediaItem item, String getterName) {
		try {
			Object value = ClassUtil.invokeMethod(item, getterName);
			return value == null ? null : value.toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int compareValues(String v1, String v2) {
		if (v1 == null)
			return v2 == null ? 0 : -1;
		if (v2 == null)
			return 1;
		Double d1 = toNumber(v1);
		Double d2 = toNumber(v2);
		if (d1 != null && d2 != null)
			return d1.compareTo(d2);
		// numbers before text, so that the order stays consistent
		if (d1 != null)
			return -1;
		if (d2 != null)
			return 1;
		return v1.compareToIgnoreCase(v2);
	}

	private static Double toNumber(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
