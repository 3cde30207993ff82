package org.galbetec.util;

import java.util.Vector;

import org.galbetec.data.MediaPlayList;

/**
 * A video web site seen as a set of playlists. Subclasses declare their playlists in
 * initPlaylists, which is called lazily, once the subclass is fully built.
 */
public abstract class VideoWebModule {

	private Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();
	private boolean initialised = false;

	/**
	 * Must stay harmless: subclasses create their instance in a static initialiser.
	 */
	public VideoWebModule() {
	}

	protected abstract void initPlaylists();

	protected void addPlaylist(MediaPlayList playlist) {
		if (playlist instanceof CachePlaylist) {
			((CachePlaylist) playlist).setWebModule(this);
		}
		playlists.add(playlist);
	}

	/**
	 * The module's playlists, declared by initPlaylists on the first call.
	 */
	public synchronized Vector<MediaPlayList> getPlaylists() {
		if (!initialised) {
			initialised = true;
			initPlaylists();
		}
		return playlists;
	}

	/**
	 * null when no playlist has this name.
	 */
	public MediaPlayList getMediaPlayList(String name) {
		Vector<MediaPlayList> all = getPlaylists();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getName().equals(name)) {
				return all.get(i);
			}
		}
		return null;
	}

	/**
	 * Drops the playlists; the next getPlaylists declares them again.
	 */
	protected synchronized void resetPlaylists() {
		playlists = new Vector<MediaPlayList>();
		initialised = false;
	}
}
