package org.galbetec.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.galbetec.util.java.ClassUtil;

/**
 * Sorts items in place by the value of a getter.
 */
public class MediaItemSorter {

	/**
	 * Case-insensitive order of the getter's values, numbers in numeric order, items without a
	 * value first and numbers before text. The sort is stable.
	 */
	public static void sort(List<? extends MediaItem> items, String getterName) {
		// each item's value is read and converted once, not at each comparison
		final Map<MediaItem, Key> keys = new IdentityHashMap<MediaItem, Key>();
		for (MediaItem item : items)
			keys.put(item, new Key(getValue(item, getterName)));
		Collections.sort(items, new Comparator<MediaItem>() {
			public int compare(MediaItem m1, MediaItem m2) {
				return compareKeys(keys.get(m1), keys.get(m2));
			}
		});
	}

	private static class Key {
		final String value;
		final Double number;

		Key(String value) {
			this.value = value;
			this.number = value == null ? null : toNumber(value);
		}
	}

	private static String getValue(MediaItem item, String getterName) {
		try {
			Object value = ClassUtil.invokeMethod(item, getterName);
			return value == null ? null : value.toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int compareKeys(Key k1, Key k2) {
		String v1 = k1.value;
		String v2 = k2.value;
		if (v1 == null)
			return v2 == null ? 0 : -1;
		if (v2 == null)
			return 1;
		Double d1 = k1.number;
		Double d2 = k2.number;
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
