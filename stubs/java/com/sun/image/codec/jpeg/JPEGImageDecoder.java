/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder (the JPEG codec of old Sun JDKs, removed
 * from Java 7 on): the member ImageSourceFromTag calls. JPEGCodec.createJPEGDecoder returns an
 * implementation handing over to javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Decodes a JPEG stream.
 */
public interface JPEGImageDecoder {

	BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException;
}
