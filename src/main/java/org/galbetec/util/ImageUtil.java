package org.galbetec.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/**
 * Image loading and the cache of resized images.
 */
public class ImageUtil {

	private static final MediaTracker tracker = new MediaTracker(new JLabel());

	/**
	 * An image of the resized cache.
	 */
	public static class ImageInfo {

		private final File file;

		ImageInfo(File file) {
			this.file = file;
		}

		/**
		 * Path of the image as the web server serves it ("/imagecache/x.png" for a file of the
		 * web root), or its file path when it lies outside the web root.
		 */
		public String getPath() {
			String root = IOUtil.getHPWEBRoot();
			String path = file.getAbsolutePath();
			if (root != null) {
				String rootPath = new File(root).getAbsolutePath() + File.separator;
				if (path.startsWith(rootPath)) {
					return "/" + path.substring(rootPath.length()).replace(File.separatorChar, '/');
				}
			}
			return path;
		}

		public File getFile() {
			return file;
		}
	}

	/**
	 * URL of an http address (any "scheme:" address), an absolute path, or a "./x" path relative
	 * to the web root. Null for an empty path or a file that does not exist.
	 */
	public static URL toUrl(String path) {
		try {
			if (path == null || path.equals("")) {
				return null;
			}
			if (path.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(path).isAbsolute()) {
				return new URL(path);
			}
			File file;
			if (path.startsWith("./") && IOUtil.getHPWEBRoot() != null) {
				file = new File(IOUtil.getHPWEBRoot(), path.substring(2));
			} else {
				file = new File(path);
			}
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The fully loaded image. Throws an unchecked exception when it is missing or unreadable.
	 */
	public static Image loadImage(URL url) {
		if (url == null) {
			throw new IllegalArgumentException("No image URL");
		}
		Image image = Toolkit.getDefaultToolkit().createImage(url);
		synchronized (tracker) {
			int id = 0;
			tracker.addImage(image, id);
			try {
				tracker.waitForID(id);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			boolean error = tracker.isErrorID(id);
			tracker.removeImage(image, id);
			if (error || image.getWidth(null) <= 0) {
				throw new IllegalArgumentException("Unable to load the image " + url);
			}
		}
		return image;
	}

	/**
	 * A PNG copy of the image resized to fit width x height (proportions kept) in the image
	 * cache, made once per image and size, or null on failure.
	 */
	public static ImageInfo getSilentCachedResizedImageInfo(URL url, int width, int height) {
		try {
			if (url == null) {
				return null;
			}
			File cache = IOUtil.getImageCachePath();
			File file = new File(cache, GUIDGenerator.makeGUID(url.toString()) + "_" + width + "x" + height + ".png");
			if (!file.isFile()) {
				BufferedImage source = ImageIO.read(url);
				if (source == null) {
					return null;
				}
				double ratio = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
				int w = Math.max(1, (int) Math.round(source.getWidth() * ratio));
				int h = Math.max(1, (int) Math.round(source.getHeight() * ratio));
				BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = resized.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(source, 0, 0, w, h, null);
				g.dispose();
				if (!ImageIO.write(resized, "png", file)) {
					return null;
				}
			}
			return new ImageInfo(file);
		} catch (Exception e) {
			System.out.println("Unable to resize the image " + url + " : " + e);
			return null;
		}
	}
}
