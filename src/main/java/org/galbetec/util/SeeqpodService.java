package org.galbetec.util;

import java.io.IOException;
import java.util.Vector;

import org.galbetec.data.MediaItem;

/**
 * Music search on the Seeqpod service. The results are Music items.
 */
public class SeeqpodService {

	public SeeqpodService() {
	}

	/**
	 * Appends the results to medias as they arrive, at most max of them (-1 = no limit); stops
	 * when the current thread is interrupted.
	 */
	public void getPlaylist(Vector<MediaItem> medias, String pattern, int max) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public Vector<MediaItem> getPlaylist(String pattern) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
