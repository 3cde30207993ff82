package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

/**
 * The user's saved Seeqpod playlists, one XML file each in the seeqpod folder of the user home.
 */
public class SeeqpodModule {

	private static SeeqpodModule instance;

	public static synchronized SeeqpodModule shareInstance() {
		if (instance == null) {
			instance = new SeeqpodModule();
		}
		return instance;
	}

	private Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();

	/**
	 * Reads the saved playlists; an unreadable file is reported and skipped.
	 */
	private SeeqpodModule() {
		File[] files = getDirectory().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".xml")) {
				continue;
			}
			try {
				InputStream in = new FileInputStream(files[i]);
				try {
					playlists.add((SeeqpodPlaylist) getXStream().fromXML(in));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Erreur.creationErreur("Erreur lors de la lecture de la sélection Seeqpod " + files[i], e, Cause.UNKOWN, 4, true);
			}
		}
	}

	private static File getDirectory() {
		return new File(IOUtil.getHPUserHome(), "seeqpod");
	}

	private static File getFile(MediaPlayList playlist) {
		return new File(getDirectory(), GUIDGenerator.makeGUID(playlist.getName()) + ".xml");
	}

	private static XStream getXStream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("SeeqpodPlaylist", SeeqpodPlaylist.class);
		xstream.alias("Music", Music.class);
		return xstream;
	}

	public Vector<MediaPlayList> getPlaylists() {
		return playlists;
	}

	/**
	 * null when no playlist has this name.
	 */
	public MediaPlayList getMediaPlayList(String name) {
		for (int i = 0; i < playlists.size(); i++) {
			if (playlists.get(i).getName().equals(name)) {
				return playlists.get(i);
			}
		}
		return null;
	}

	public void addPlaylist(SeeqpodPlaylist playlist) {
		playlists.add(playlist);
	}

	/**
	 * @return true if the playlist was saved
	 */
	public boolean savePlaylist(SeeqpodPlaylist playlist) {
		try {
			getDirectory().mkdirs();
			IOUtil.saveXML(getXStream(), getFile(playlist), playlist);
			return true;
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors de l'enregistrement de la sélection " + playlist.getName(), e, Cause.UNKOWN, 4, true);
			return false;
		}
	}

	public String toString() {
		return "Seeqpod";
	}

	/**
	 * A playlist keeping its Music items themselves, as they are not in the database.
	 */
	public static class SeeqpodPlaylist extends MediaPlayList {

		private Vector<Music> musics = new Vector<Music>();

		public SeeqpodPlaylist() {
		}

		/**
		 * A music already in the playlist (same path) is not added twice.
		 */
		public void addMusic(Music music) {
			for (int i = 0; i < musics.size(); i++) {
				if (musics.get(i).getPath().equals(music.getPath())) {
					return;
				}
			}
			musics.add(music);
		}

		/**
		 * The playlist's own musics; the manager is not used.
		 */
		@Override
		public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			return new Vector<MediaItem>(musics);
		}
	}
}
