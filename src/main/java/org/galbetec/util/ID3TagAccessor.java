package org.galbetec.util;

/**
 * ID3 tag and bit rate read from the start of an mp3 served over HTTP.
 */
public class ID3TagAccessor {

	/**
	 * Null on failure.
	 */
	public static ID3TagAccessor loadFromURL(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getBitRate() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * "" when absent, never null; the same holds for the title and the album.
	 */
	public String getArtiste() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getAlbum() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
