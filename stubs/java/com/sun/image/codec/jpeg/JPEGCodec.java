/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec (the JPEG codec of old Sun JDKs, removed from
 * Java 7 on): the member ImageSourceFromTag calls. Hands over to the JPEG reader of
 * javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Factory of JPEG decoders.
 */
public class JPEGCodec {

	private JPEGCodec() {
	}

	public static JPEGImageDecoder createJPEGDecoder(final InputStream src) {
		return new JPEGImageDecoder() {
			public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
				Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
				if (!readers.hasNext()) {
					throw new ImageFormatException("No JPEG reader available");
				}
				ImageReader reader = readers.next();
				ImageInputStream in = ImageIO.createImageInputStream(src);
				try {
					reader.setInput(in, true, true);
					return reader.read(0);
				} catch (IIOException e) {
					// The reader reports bad data (not a JPEG, corrupt stream) this way.
					throw new ImageFormatException(e.getMessage());
				} finally {
					reader.dispose();
					in.close();
				}
			}
		};
	}
}
