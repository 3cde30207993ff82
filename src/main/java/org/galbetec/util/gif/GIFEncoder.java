package org.galbetec.util.gif;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Writes an image as a GIF, transparency kept, through the GIF writer of ImageIO. The output is
 * not closed.
 */
public class GIFEncoder {

	private final OutputStream out;

	public GIFEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * @param bits colour depth of the palette asked by the caller; ImageIO builds a palette of
	 *            at most 8 bits from the colours of the image
	 */
	public void write(Image image, int bits) throws IOException {
		// ImageIcon waits until the image is fully loaded
		Image loaded = new ImageIcon(image).getImage();
		int width = loaded.getWidth(null);
		int height = loaded.getHeight(null);
		if (width <= 0 || height <= 0) {
			throw new IOException("The image is not loaded");
		}
		BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = argb.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(argb, "gif", out)) {
			throw new IOException("No GIF writer");
		}
		out.flush();
	}
}
