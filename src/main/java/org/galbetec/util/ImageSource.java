package org.galbetec.util;

import java.net.URL;

/**
 * A source of picture URLs.
 */
public interface ImageSource {

	URL[] getImages();
}
