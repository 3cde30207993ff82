package org.galbetec.util;

import java.io.File;

/**
 * Subtitles of films.
 */
public class SubtitleUtil {

	/**
	 * Subtitle formats VLC reads, in order of preference.
	 */
	static final String[] EXTENSIONS = { "srt", "sub", "ssa", "ass", "smi", "txt" };

	/**
	 * The subtitle file that goes with the film, or null: a file beside it with the same name and
	 * a subtitle extension (in any case), "film.avi" giving "film.srt". A film that is not a local
	 * file (a URL) has none.
	 */
	public static String getSubTitleFile(String filmPath) {
		if (filmPath == null || filmPath.matches("^[a-zA-Z][a-zA-Z0-9+.-]+://.*")) {
			return null;
		}
		File film = new File(filmPath);
		File dir = film.getAbsoluteFile().getParentFile();
		String[] names = dir == null ? null : dir.list();
		if (names == null) {
			return null;
		}
		String base = film.getName();
		int dot = base.lastIndexOf('.');
		if (dot != -1) {
			base = base.substring(0, dot);
		}
		for (String ext : EXTENSIONS) {
			for (String name : names) {
				if (name.equalsIgnoreCase(base + "." + ext)) {
					return new File(dir, name).getAbsolutePath();
				}
			}
		}
		return null;
	}
}
