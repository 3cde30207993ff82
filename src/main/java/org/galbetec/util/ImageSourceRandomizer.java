package org.galbetec.util;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

/**
 * Returns the pictures of another source in a random order.
 */
public class ImageSourceRandomizer implements ImageSource {

	private ImageSource source;

	public ImageSourceRandomizer(ImageSource source) {
		this.source = source;
	}

	public URL[] getImages() {
		URL[] images = source.getImages();
		if (images != null) {
			Collections.shuffle(Arrays.asList(images));
		}
		return images;
	}
}
