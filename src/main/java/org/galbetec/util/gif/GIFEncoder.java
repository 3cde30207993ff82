package org.galbetec.util.gif;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a GIF, transparency kept.
 */
public class GIFEncoder {

	public GIFEncoder(OutputStream out) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @param bits colour depth of the palette
	 */
	public void write(Image image, int bits) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
