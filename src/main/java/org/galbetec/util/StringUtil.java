package org.galbetec.util;

import java.util.Collection;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Replaces every occurrence of what, taken literally, by with.
	 */
	public static String gsub(String s, String what, String with) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Splits on a literal separator of any length. Null for an empty string.
	 */
	public static String[] split(String s, String separator) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The text without its HTML tags.
	 */
	public static String removeHTMLCode(String html) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Replaces each ${key} of the pattern by the setting key of the section.
	 */
	public static String applyConfig(String pattern, String section) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The strings joined with ",".
	 */
	public static String toStringList(Collection<String> strings) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * "xXXX" gives "Xxxx".
	 */
	public static String toNiceCase(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The string as the native player library expects it.
	 */
	public static String getUTFString(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * getUTFString of each string; null gives null.
	 */
	public static String[] getUTFStrings(String[] strings) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Turns a list of wildcard filters separated by separator into regular expressions.
	 */
	public static String[] convertFilterStringToPatternString(String filters, String separator) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
