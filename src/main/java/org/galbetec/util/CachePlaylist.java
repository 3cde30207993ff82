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
	public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	protected abstract Vector<MediaItem> getMedias();
}
