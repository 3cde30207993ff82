package org.galbetec.util;

/**
 * Subtitles of films.
 */
public class SubtitleUtil {

	/**
	 * The subtitle file that goes with the film, or null.
	 */
	public static String getSubTitleFile(String filmPath) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
