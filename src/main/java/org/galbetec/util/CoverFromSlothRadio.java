package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Album covers found by the Slothradio cover search.
 */
public class CoverFromSlothRadio implements ImageSource {

	private static final MessageFormat SLOTHRADIO_URL = new MessageFormat("http://slothradio.example/covers/?artist={0}&album={1}");

	/**
	 * Each cover of the result page sits in its own numbered div.
	 */
	private static final Pattern COVER = Pattern.compile("<div class=\"album\\d+\"><img src=\"([^\"]+)\"");

	private String artist;
	private String album;
	private int maxImage;

	public CoverFromSlothRadio(String artist, String album, int maxImage) {
		this.artist = artist;
		this.album = album;
		this.maxImage = maxImage;
	}

	/**
	 * May return null: when the search page cannot be read. -1 as maximum means no limit.
	 */
	public URL[] getImages() {
		String page = IOUtil.loadURLPage(SLOTHRADIO_URL.format(new Object[] { WebUtil.urlEncode(artist), WebUtil.urlEncode(album) }));
		if (page == null) {
			System.out.println("Slothradio covers unavailable for " + artist + " / " + album);
			return null;
		}
		List<URL> covers = new ArrayList<URL>();
		Matcher m = COVER.matcher(page);
		while (m.find() && (maxImage == -1 || covers.size() < maxImage)) {
			try {
				covers.add(new URL(m.group(1)));
			} catch (MalformedURLException e) {
				System.out.println("Slothradio cover url malformed : " + m.group(1));
			}
		}
		return covers.toArray(new URL[covers.size()]);
	}
}
