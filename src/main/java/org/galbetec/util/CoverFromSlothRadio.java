package org.galbetec.util;

import java.net.URL;

/**
 * Album covers found by the Slothradio cover search.
 */
public class CoverFromSlothRadio implements ImageSource {

	private String artist;
	private String album;
	private int maxImage;

	public CoverFromSlothRadio(String artist, String album, int maxImage) {
		this.artist = artist;
		this.album = album;
		this.maxImage = maxImage;
	}

	/**
	 * May return null.
	 */
	public URL[] getImages() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
