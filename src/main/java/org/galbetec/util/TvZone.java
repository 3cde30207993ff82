package org.galbetec.util;

/**
 * Resolves TvZone page URLs into a direct playable URL.
 */
public class TvZone {

	public static boolean isTvZone(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static String getVideoURL(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
