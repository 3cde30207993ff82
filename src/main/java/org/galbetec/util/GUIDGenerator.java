package org.galbetec.util;

/**
 * Identifiers of media items.
 */
public class GUIDGenerator {

	/**
	 * Always the same identifier for the same text, usable in a file name.
	 */
	public static String makeGUID(String text) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
