package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves TvZone page URLs into a direct playable URL.
 */
public class TvZone {

	/**
	 * Filled once at class load from the comma-separated TVZONE_PREFIX setting; empty entries are
	 * left out.
	 */
	static Vector<String> prefixList = new Vector<String>();

	/**
	 * The page's player is given its video in a script line: so.addVariable("file", "<url>").
	 */
	private static final Pattern PLAYER_FILE = Pattern.compile("addVariable\\(\\s*\"file\"\\s*,\\s*\"([^\"]+)\"\\s*\\)");

	static {
		String[] tab = HPConf.getString(HPConf.TVZONE_PREFIX).split(",");
		for (int i = 0; i < tab.length; i++) {
			if (!tab[i].trim().equals("")) {
				prefixList.add(tab[i].trim());
			}
		}
	}

	/**
	 * An entry matches anywhere in the URL, as for KeepVid.
	 */
	public static boolean isTvZone(String url) {
		for (int i = 0; i < prefixList.size(); i++) {
			if (url.indexOf(prefixList.get(i)) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the page and returns its player's file. When the page fails or holds none, the page
	 * URL is returned unchanged.
	 */
	public static String getVideoURL(String url) {
		String page = IOUtil.loadURLPage(url);
		if (page != null) {
			Matcher m = PLAYER_FILE.matcher(page);
			if (m.find()) {
				return m.group(1);
			}
		}
		System.out.println("TvZone.getVideoURL: no video found in " + url);
		return url;
	}
}
