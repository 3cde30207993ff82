package org.galbetec.util;

import java.io.IOException;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;

/**
 * Client of the Deezer service. The login is kept for the whole program (static).
 */
public class DEEZERParser {

	public static boolean authenticate(String email, String password) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public DEEZERParser() {
	}

	/**
	 * The user's playlists, as radios played through the local /getdeezer servlet.
	 */
	public Vector<WEBRadio> getPlaylists() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The tracks (Music) of a playlist.
	 */
	public Vector<MediaItem> getMedias(String playlistID) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getPlayPath(String mediaID) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
