/*
 * Stand-in for com.sun.image.codec.jpeg.ImageFormatException (the JPEG codec of old Sun JDKs,
 * removed from Java 7 on): thrown by the JPEGCodec decoder and JPEGImageEncoderImpl stand-ins,
 * which hand over to javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

/**
 * The data is not a valid JPEG image, or the image cannot be written as JPEG.
 */
public class ImageFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ImageFormatException(String message) {
		super(message);
	}
}
