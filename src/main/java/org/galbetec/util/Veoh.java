package org.galbetec.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves veoh video page URLs into a direct playable URL.
 */
public class Veoh {

	/**
	 * The service's search by permalink (the page's last path element), answering the video's
	 * file in the fullPreviewHashPath attribute.
	 */
	private static final String SEARCH_URL = "http://veoh.example/rest/v2/execute.xml?method=veoh.search.search&type=video&permalink=";

	private static final Pattern FILE = Pattern.compile("fullPreviewHashPath=\"([^\"]+)\"");

	/**
	 * The video pages of www.veoh.com, e.g. http://www.veoh.com/videos/v6500836PfFDWfK9.
	 */
	public static boolean isVeoh(String url) {
		return url.indexOf("veoh.com/") != -1;
	}

	/**
	 * When the service fails or does not know the video, the page URL is returned unchanged.
	 */
	public static String getVideoURL(String url) {
		String permalink = url;
		if (permalink.indexOf('?') != -1) {
			permalink = permalink.substring(0, permalink.indexOf('?'));
		}
		if (permalink.endsWith("/")) {
			permalink = permalink.substring(0, permalink.length() - 1);
		}
		permalink = permalink.substring(permalink.lastIndexOf('/') + 1);
		String response = IOUtil.loadURLPage(SEARCH_URL + WebUtil.urlEncode(permalink));
		if (response != null) {
			Matcher m = FILE.matcher(response);
			if (m.find()) {
				return m.group(1).replaceAll("&amp;", "&");
			}
		}
		System.out.println("Veoh.getVideoURL: no video found for " + url);
		return url;
	}
}
