/*
 * Downloads a remote XML index of playlists. For each entry it refetches the media list only when
 * the server copy is newer than a local cache file, writes the media into the database and, when
 * asked, rebuilds a named playlist from them. The index is parsed with the restricted XStream set
 * up here; the media lists use the formatter from the multimedia manager. Deleting the cache files
 * with cleanCacheFiles forces every entry to be refetched on the next run.
 */
package org.galbetec.cache;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XstreamFixedDomDriver;

public class PlaylistUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;

	static final String PLAYLISTUPDATE = "http://updates.example/playlist/playlists.xml";

	public PlaylistUpdateTask() {
		this(true);
	}

	public PlaylistUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}
	/**
	 * 
	 * Indique si cette tache doit etre lancee au demarrage
	 * 
	 */
	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 0;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 24;
	}

	/**
	 * One index entry; XStream fills these fields from child elements of the same name under each
	 * Playlist element.
	 */
	public static class ExternPlaylist {
		public String playlistURl;
		public String name;
		public String mediaType;
		public boolean autolist;

	}

	/**
	 * Permet de créer la fabrique de traitement du XMl
	 * 
	 * @return la fabrique
	 */
	public XStream getExternalXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("Playlists", Vector.class);
		xstream.alias("Playlist", ExternPlaylist.class);
		// Permissions start by denying every type, then allow null, primitives and only the three
		// types the index uses, so any other class named in the XML makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { Vector.class, ExternPlaylist.class,
				String.class });
		return xstream;
	}

	public void update() {
		System.out.println("[AUTO_UPDATE] check if Playlist DB need to be updated "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			StreamUtils.copy(new URL(PLAYLISTUPDATE).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout
					.toByteArray());
			XStream xmlParser = getExternalXMLFormatter();
			Vector list = (Vector) xmlParser.fromXML(bin);
			// Each entry's own update catches its exceptions, so one bad entry does not stop the
			// rest; a failure to fetch or parse the index skips them all.
			for (int i = 0; i < list.size(); i++) {
				ExternPlaylist playlist = (ExternPlaylist) list.get(i);
				update(playlist);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Va lire la derniere date de la playlist
	 * 
	 * @param playlistURl
	 * @return la date de la playliste
	 */
	static long getPlaylistDate(String playlistURl) throws Exception {
		URLContent content = new URLContent(playlistURl);
		content.connect();
		return content.getHttpConnect().getLastModified();
	}

	public void update(ExternPlaylist playlist) {
		try {
			// The name is a dot, then the name and media type with spaces removed and lowercased,
			// then "update"; e.g. name "Top Hits" and type "Audio" give ".tophitsaudioupdate".
			File filecache = new File(IOUtil.getCachePath(), "."
					+ StringUtil.gsub(playlist.name + playlist.mediaType, " ",
							"").toLowerCase() + "update");
			boolean update = true;
			if (filecache.exists()) {
				long playlistDate = getPlaylistDate(playlist.playlistURl);
				if (filecache.lastModified() >= playlistDate) {
					// Si la date du cache est plus grande que celle de la
					// playlist
					// on ne fait pas la mise à jour
					update = false;
				}
			}

			if (update) {
				System.out.println("[AUTO_UPDATE] update playlist :"
						+ playlist.mediaType + " (" + playlist.name + ")");

				XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
				// The body is buffered once so the same bytes are written to the cache file and
				// then parsed. Because the cache copy is written first, its time marks this
				// download even if parsing or the database step fails.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				StreamUtils.copy(new URL(playlist.playlistURl).openStream(),
						bout);
				FileOutputStream cacheout = new FileOutputStream(filecache);
				StreamUtils.copy(new ByteArrayInputStream(bout.toByteArray()),
						cacheout);
				cacheout.close();
				ByteArrayInputStream bin = new ByteArrayInputStream(bout
						.toByteArray());
				Vector medias = (Vector) xmlParser.fromXML(bin);
				update(playlist, medias, true);

			}
		} catch (Exception e) {
			System.out.println("update playlist error:" + playlist.playlistURl);
			e.printStackTrace();
		}

	}

	/**
	 * Va mettre a jour la liste dans la base de donnees
	 * 
	 * @param playlist
	 * @param medias
	 * @param auto
	 * @return true si la mise a jour a reussi
	 */
	public static boolean update(ExternPlaylist playlist, Vector medias,
			boolean auto) {
		try {
			MediaPlayList mplaylist = null;
			MediaManager mgr = MultiMediaManager.shareInstance()
					.getMediaManagerFor(playlist.mediaType);
			// Autolist with an empty name wipes all media of the manager's item class and leaves
			// mplaylist null, so items are only stored. With a name, the playlist is created or
			// emptied to receive the new items. Without autolist only the media rows are written.
			if (playlist.autolist) {
				if (playlist.name.equals("")) {
					try {
						HPDB.deleteAllMedias(mgr.getMediaItemClass());
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				} else {
					mplaylist = HPDB.readPlaylist(mgr.getMediaItemClass(),
							playlist.name);
					if (mplaylist == null) {
						mplaylist = new MediaPlayList();
						mplaylist.setName(playlist.name);

						mplaylist.setAutomatic(auto);

						// A new playlist joins the in-memory playlist manager only when this
						// manager is the current one.
						if (MediaManager.getCurrentMediaManager() == mgr) {
							MediaManager.getCurrentMediaManager()
									.getPlayListManager()
									.addPlaylist(mplaylist);
						}
					} else {
						// An automatic run keeps the playlist's existing flag and a manual run
						// clears it. Its old media are deleted from the database before the list
						// is refilled.
						mplaylist.setAutomatic(auto ? mplaylist.isAutomatic()
								: false);
						try {
							HPDB.deleteMedias(mgr.getMediaItemClass(),
									mplaylist.getMediaItems());
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						mplaylist.getMediaItems().clear();
					}
				}
			}
			Hashtable<String, String> keys = HPDB.readKeyMedias(mgr
					.getMediaItemClass());
			for (int i = 0; i < medias.size(); i++) {
				MediaItem item = (MediaItem) medias.elementAt(i);
				try {

					if (keys.containsKey(item.getGUID())) {
						// Si elle existe deja dans la bdd on la met juste a
						// jour
						HPDB.updateMedia(item);
					} else {
						HPDB.insertMedia(item);
						// Recording the GUID makes a repeated GUID later in the same list an
						// update instead of a second insert.
						keys.put(item.getGUID(), item.getGUID());
					}

					if (mplaylist != null) {
						mplaylist.addMediaItem(item);
					}
				} catch (Exception e) {
					System.out.println(item.getPath());
					e.printStackTrace();
					// Any failing item ends the method with false, and items stored before it stay
					// in the database.
					return false;
				}
			}
			try {
				if (mplaylist != null) {
					// A playlist left with no items is deleted rather than saved.
					if (mplaylist.getMediaItems().size() == 0) {
						HPDB.deletePlaylist(mplaylist,
								mgr.getMediaItemClass());
					} else {
						HPDB.updatePlaylist(mplaylist,
								mgr.getMediaItemClass());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		} catch (Exception e) {
			System.out.println("update playlist error:" + playlist.playlistURl);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Va supprimer les fichiers de cache des mises à jour
	 */
	public static void cleanCacheFiles() {
		File dir = IOUtil.getCachePath();

		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				// Matches the playlist cache files and also the ".webclipupdate" and
				// ".progtvupdate" markers of the other tasks, so those refresh on their next run
				// too.
				if (file.getName().startsWith(".")
						&& file.getName().endsWith("update")) {
					return true;
				}
				return false;
			}
		};
		File[] files = dir.listFiles(fileFilter);
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	public static void main(String[] args) {
		new PlaylistUpdateTask().update();

	}
}
