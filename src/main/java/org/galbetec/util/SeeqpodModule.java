package org.galbetec.util;

import java.util.Vector;

import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;

/**
 * The user's saved Seeqpod playlists.
 */
public class SeeqpodModule {

	private static SeeqpodModule instance;

	public static synchronized SeeqpodModule shareInstance() {
		if (instance == null) {
			instance = new SeeqpodModule();
		}
		return instance;
	}

	private SeeqpodModule() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public Vector<MediaPlayList> getPlaylists() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * null when no playlist has this name.
	 */
	public MediaPlayList getMediaPlayList(String name) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void addPlaylist(SeeqpodPlaylist playlist) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return true if the playlist was saved
	 */
	public boolean savePlaylist(SeeqpodPlaylist playlist) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * A playlist keeping its Music items themselves, as they are not in the database.
	 */
	public static class SeeqpodPlaylist extends MediaPlayList {

		public SeeqpodPlaylist() {
		}

		public void addMusic(Music music) {
			throw new UnsupportedOperationException("NOT_WRITTEN");
		}
	}
}
