package org.galbetec.util;

import org.galbetec.data.MediaPlayList;

/**
 * A video web site seen as a set of playlists. Subclasses declare their playlists in
 * initPlaylists, which is called lazily, once the subclass is fully built.
 */
public abstract class VideoWebModule {

	/**
	 * Must stay harmless: subclasses create their instance in a static initialiser.
	 */
	public VideoWebModule() {
	}

	protected abstract void initPlaylists();

	protected void addPlaylist(MediaPlayList playlist) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
