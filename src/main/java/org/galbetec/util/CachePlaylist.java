package org.galbetec.util;

import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;

/**
 * A playlist whose medias are fetched by getMedias and kept for timeCacheValid ms (0 = fetched on
 * every call).
 */
public abstract class CachePlaylist extends MediaPlayList {

	private long timeCacheValid;
	private VideoWebModule webModule;
	private Vector<MediaItem> medias = null;
	private long lastLoadTime = 0;

	public CachePlaylist(long timeCacheValid) {
		this.timeCacheValid = timeCacheValid;
	}

	public void setWebModule(VideoWebModule webModule) {
		this.webModule = webModule;
	}

	/**
	 * The manager is not used (callers pass null): the medias come from getMedias.
	 */
	@Override
	public synchronized Vector<MediaItem> getFullMediaItems(MediaManager mm) {
		long now = System.currentTimeMillis();
		if (medias == null || now - lastLoadTime >= timeCacheValid) {
			medias = getMedias();
			lastLoadTime = now;
		}
		return medias;
	}

	protected abstract Vector<MediaItem> getMedias();
}
