package org.galbetec.util;

import java.awt.Image;
import java.net.URL;

/**
 * Image loading and the cache of resized images.
 */
public class ImageUtil {

	/**
	 * An image of the resized cache.
	 */
	public static class ImageInfo {

		/**
		 * Path of the image as the web server serves it.
		 */
		public String getPath() {
			throw new UnsupportedOperationException("NOT_WRITTEN");
		}
	}

	/**
	 * URL of an http address, an absolute path, or a "./x" path relative to the web root. Fails
	 * for a file that does not exist.
	 */
	public static URL toUrl(String path) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The fully loaded image. Throws an unchecked exception when it is missing.
	 */
	public static Image loadImage(URL url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * A copy of the image resized to width x height in the image cache, or null on failure.
	 */
	public static ImageInfo getSilentCachedResizedImageInfo(URL url, int width, int height) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
