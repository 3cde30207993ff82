package org.galbetec.data;

import java.util.Vector;

/**
 * Static playlists of one manager.
 */
public class PlayListManager {

	private Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();

	public PlayListManager() {
	}

	/**
	 * The live vector.
	 */
	public Vector<MediaPlayList> getPlaylists() {
		return playlists;
	}

	public void addPlaylist(MediaPlayList playlist) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * null when there is no playlist with this name.
	 */
	public MediaPlayList getMediaPlayList(String name) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Never null.
	 */
	public MediaPlayList getDefaultPlayList() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void release() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void removeMediaItem(MediaItem item) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
