package org.galbetec.util;

/**
 * Resolves veoh video page URLs into a direct playable URL.
 */
public class Veoh {

	public static boolean isVeoh(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static String getVideoURL(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
