package org.galbetec.data;

import java.util.Vector;

/**
 * Static playlists of one manager.
 */
public class PlayListManager {

	/**
	 * Name of the list created by getDefaultPlayList, the user's favourites.
	 */
	public static final String DEFAULT_PLAYLIST = "Mes favoris";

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
		playlists.addElement(playlist);
	}

	/**
	 * null when there is no playlist with this name.
	 */
	public MediaPlayList getMediaPlayList(String name) {
		for (MediaPlayList playlist : playlists) {
			if (playlist.getName() != null && playlist.getName().equals(name))
				return playlist;
		}
		return null;
	}

	/**
	 * Never null: the list is created, empty, the first time it is asked for.
	 */
	public MediaPlayList getDefaultPlayList() {
		MediaPlayList playlist = getMediaPlayList(DEFAULT_PLAYLIST);
		if (playlist == null) {
			playlist = new MediaPlayList();
			playlist.setName(DEFAULT_PLAYLIST);
			addPlaylist(playlist);
		}
		return playlist;
	}

	public void release() {
		playlists.clear();
	}

	/**
	 * Removes the item from every list.
	 */
	public void removeMediaItem(MediaItem item) {
		for (MediaPlayList playlist : playlists)
			playlist.removeMediaItem(item);
	}
}
