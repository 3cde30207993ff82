/*
 * Stand-in for sun.awt.image.codec.JPEGImageEncoderImpl (the JPEG encoder of old Sun JDKs,
 * removed from Java 7 on): the members MusicSlideshowUtil calls. Hands over to
 * javax.imageio.ImageIO. The package does not exist in Java 17, so this class lives in the
 * unnamed module.
 */
package sun.awt.image.codec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.sun.image.codec.jpeg.ImageFormatException;

/**
 * Writes images as JPEG to a stream.
 */
public class JPEGImageEncoderImpl {

	private final OutputStream out;

	public JPEGImageEncoderImpl(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the image as JPEG with the default quality. The stream is flushed, not closed.
	 */
	public void encode(BufferedImage bi) throws IOException, ImageFormatException {
		if (!ImageIO.write(bi, "jpeg", out)) {
			throw new ImageFormatException("No JPEG writer for this image");
		}
		out.flush();
	}
}
