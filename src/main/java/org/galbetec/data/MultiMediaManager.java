package org.galbetec.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.Shortcut;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XstreamFixedDomDriver;
import org.galbetec.util.java.FilenameFilterByPattern;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

/**
 * Holds one manager per media kind.
 */
public class MultiMediaManager {

	private static MultiMediaManager instance;

	private MediaManager musicManager;

	private MediaManager filmManager;

	private PhotoManager photoManager;

	private WEBClipManager webClipManager;

	private WEBRadioManager webRadioManager;

	private MediaManager webTVManager;

	private FreeBoxTVManager fbTVManager;

	private RSSChannelManager rssManager;

	private PodcastChannelManager podcastManager;

	private WEBVideoStreamManager webVideoStreamManager;

	private TeleSiteManager teleSiteManager;

	private MultiMediaManager() {
		musicManager = new MusicManager();
		filmManager = new FilmManager();
		photoManager = new PhotoManager();
		webClipManager = new WEBClipManager();
		webRadioManager = new WEBRadioManager();
		webTVManager = new WEBTVManager();
		fbTVManager = new FreeBoxTVManager();
		rssManager = new RSSChannelManager();
		podcastManager = new PodcastChannelManager();
		// the only manager whose constructor does not set it up
		webVideoStreamManager = new WEBVideoStreamManager();
		webVideoStreamManager.initFilters();
		teleSiteManager = new TeleSiteManager();
	}

	public static synchronized MultiMediaManager shareInstance() {
		if (instance == null)
			instance = new MultiMediaManager();
		return instance;
	}

	public MediaManager getMusicManager() {
		return musicManager;
	}

	public MediaManager getFilmManager() {
		return filmManager;
	}

	public PhotoManager getPhotoManager() {
		return photoManager;
	}

	public WEBClipManager getWebClipManager() {
		return webClipManager;
	}

	public WEBRadioManager getWebRadioManager() {
		return webRadioManager;
	}

	public MediaManager getWebTVManager() {
		return webTVManager;
	}

	public FreeBoxTVManager getFBTVManager() {
		return fbTVManager;
	}

	public RSSChannelManager getRSSManager() {
		return rssManager;
	}

	public PodcastChannelManager getPodcastManager() {
		return podcastManager;
	}

	public WEBVideoStreamManager getWebVideoStreamManager() {
		return webVideoStreamManager;
	}

	/**
	 * The eleven managers, in the order of the library tree.
	 */
	public Vector<MediaManager> getMediaManagers() {
		Vector<MediaManager> managers = new Vector<MediaManager>();
		managers.add(musicManager);
		managers.add(photoManager);
		managers.add(filmManager);
		managers.add(webClipManager);
		managers.add(fbTVManager);
		managers.add(podcastManager);
		managers.add(webRadioManager);
		managers.add(webTVManager);
		managers.add(webVideoStreamManager);
		managers.add(rssManager);
		managers.add(teleSiteManager);
		return managers;
	}

	/**
	 * The manager with its media and playlists read from the database when it holds no media:
	 * only the library window's current manager is kept loaded (MediaManager.setCurrentMediaManager),
	 * while the player and the web pages show any kind. A failed read is printed.
	 */
	public static MediaManager loaded(MediaManager manager) {
		if (manager != null && manager.getMediaItems().isEmpty()) {
			try {
				HPDB.loadManager(manager);
			} catch (Exception e) {
				System.out.println("Unable to load manager.");
				e.printStackTrace();
			}
		}
		return manager;
	}

	/**
	 * Manager of the given media type, such as "MUSIC" or "WEBCLIP"; null for an unknown type.
	 */
	public MediaManager getMediaManagerFor(String typeMedia) {
		if (typeMedia == null)
			return null;
		if (typeMedia.equals(Music.nomType))
			return musicManager;
		if (typeMedia.equals(Film.nomType))
			return filmManager;
		if (typeMedia.equals(Photo.nomType))
			return photoManager;
		if (typeMedia.equals(WEBClip.nomType))
			return webClipManager;
		if (typeMedia.equals(WEBRadio.nomType))
			return webRadioManager;
		if (typeMedia.equals(WEBTV.nomType))
			return webTVManager;
		if (typeMedia.equals(FreeBoxTV.nomType))
			return fbTVManager;
		if (typeMedia.equals(WEBVideoStream.nomType))
			return webVideoStreamManager;
		if (typeMedia.equals(RSSChannel.nomType))
			return rssManager;
		if (typeMedia.equals(PodcastChannel.nomType))
			return podcastManager;
		if (typeMedia.equals(TeleSite.nomType))
			return teleSiteManager;
		return null;
	}

	/**
	 * French singular label of the media type; the plural adds an "s".
	 */
	public String getLibelleFromMediaType(String typeMedia) {
		if (Music.nomType.equals(typeMedia))
			return "musique";
		if (Film.nomType.equals(typeMedia))
			return "film";
		if (Photo.nomType.equals(typeMedia))
			return "photo";
		if (WEBClip.nomType.equals(typeMedia))
			return "clip";
		if (WEBRadio.nomType.equals(typeMedia))
			return "radio";
		if (WEBTV.nomType.equals(typeMedia))
			return "télé";
		if (FreeBoxTV.nomType.equals(typeMedia))
			return "chaîne";
		if (WEBVideoStream.nomType.equals(typeMedia))
			return "vidéo";
		if (RSSChannel.nomType.equals(typeMedia))
			return "actualité";
		if (PodcastChannel.nomType.equals(typeMedia))
			return "podcast";
		if (TeleSite.nomType.equals(typeMedia))
			return "site";
		return "média";
	}

	/**
	 * Reads a media list in the external format and stores its items; returns the number added.
	 */
	public int importMediaList(InputStream in) throws IOException {
		Vector medias;
		try {
			medias = (Vector) getExternalXMLFormatter().fromXML(in);
		} catch (XStreamException e) {
			throw new IOException("Liste de médias illisible", e);
		} catch (ClassCastException e) {
			throw new IOException("Liste de médias illisible", e);
		}
		return importMediaList(medias);
	}

	/**
	 * Stores the items: an item whose GUID is stored is updated, the others are inserted. Returns
	 * the number inserted.
	 */
	public int importMediaList(Vector<? extends MediaItem> medias) {
		int count = 0;
		Hashtable<Class<?>, Hashtable<String, String>> keysByClass = new Hashtable<Class<?>, Hashtable<String, String>>();
		for (int i = 0; medias != null && i < medias.size(); i++) {
			MediaItem item = medias.get(i);
			try {
				if (store(item, keysByClass, true))
					count++;
			} catch (Exception e) {
				System.out.println("Unable to import " + item.getPath() + ": " + e);
			}
		}
		return count;
	}

	/**
	 * Adds the media files of the asked kinds found under dir and its sub-folders, except those
	 * matching the [Services] FilterSynchro filters; returns the number of new items.
	 */
	public int scanLocalDisk(File dir, boolean music, boolean video, boolean image) {
		FreeNavService service = new FreeNavService();
		List files = service.getMediaFile(dir, true, music, video, image, false, getSynchroFilters());

		int count = 0;
		Hashtable<Class<?>, Hashtable<String, String>> keysByClass = new Hashtable<Class<?>, Hashtable<String, String>>();
		for (int i = 0; i < files.size(); i++) {
			Object entry = files.get(i);
			File file = entry instanceof Shortcut ? ((Shortcut) entry).getFile() : (File) entry;
			MediaItem item = service.makeMediaItem(file.getAbsolutePath());
			try {
				if (store(item, keysByClass, false))
					count++;
			} catch (Exception e) {
				System.out.println("Unable to add " + file + ": " + e);
			}
		}
		return count;
	}

	/**
	 * Inserts the item unless its GUID is stored (then updates it when asked); keysByClass caches
	 * the stored GUIDs of each class. True when inserted.
	 */
	private static boolean store(MediaItem item, Hashtable<Class<?>, Hashtable<String, String>> keysByClass, boolean update)
			throws Exception {
		Hashtable<String, String> keys = keysByClass.get(item.getClass());
		if (keys == null) {
			keys = HPDB.readKeyMedias(item.getClass());
			keysByClass.put(item.getClass(), keys);
		}
		if (keys.containsKey(item.getGUID())) {
			if (update)
				HPDB.updateMedia(item);
			return false;
		}
		HPDB.insertMedia(item);
		keys.put(item.getGUID(), item.getGUID());
		return true;
	}

	private static FilenameFilterByPattern[] getSynchroFilters() {
		String filters = HPConf.getString(HPConf.SERVICES_FILTER_SYNCHRO);
		if (filters == null || filters.trim().equals(""))
			return null;
		Vector<FilenameFilterByPattern> patterns = new Vector<FilenameFilterByPattern>();
		String[] tokens = StringUtil.convertFilterStringToPatternString(filters, ";");
		for (int i = 0; tokens != null && i < tokens.length; i++) {
			if (!tokens[i].trim().equals(""))
				patterns.add(new FilenameFilterByPattern(tokens[i]));
		}
		return patterns.isEmpty() ? null : patterns.toArray(new FilenameFilterByPattern[0]);
	}

	/**
	 * true for an item whose path is a local file (no "scheme://" in front).
	 */
	public boolean isMediaPC(MediaItem item) {
		String path = item.getPath();
		return path != null && !path.equals("") && !path.matches("^[a-zA-Z][a-zA-Z0-9+.-]+://.*");
	}

	/**
	 * Formatter of the media lists that are imported and exported: a root &lt;Medias&gt; holding
	 * one element per item, named after its class (&lt;WEBTV&gt;, &lt;WEBVideoStream&gt;,
	 * &lt;Music&gt;...), whose children are the item's fields (&lt;title&gt;, &lt;path&gt;,
	 * &lt;genre&gt;, &lt;icon&gt;...). Items are built by their constructor, so an absent field
	 * keeps its default.
	 */
	public static XStream getExternalXMLFormatter() {
		XStream xstream = new XStream(new PureJavaReflectionProvider(), new XstreamFixedDomDriver());
		xstream.alias("Medias", Vector.class);
		xstream.alias("MediaItem", MediaItem.class);
		xstream.alias("Music", Music.class);
		xstream.alias("Film", Film.class);
		xstream.alias("Photo", Photo.class);
		xstream.alias("Playlist", Playlist.class);
		xstream.alias("WEBClip", WEBClip.class);
		xstream.alias("WEBRadio", WEBRadio.class);
		xstream.alias("WEBTV", WEBTV.class);
		xstream.alias("WEBVideoStream", WEBVideoStream.class);
		xstream.alias("FreeBoxTV", FreeBoxTV.class);
		xstream.alias("TeleSite", TeleSite.class);
		xstream.alias("RSSChannel", RSSChannel.class);
		xstream.alias("PodcastChannel", PodcastChannel.class);
		return xstream;
	}

	/**
	 * The catalogue file of the versions without database.
	 */
	public static File getUserCatalogFile() {
		return new File(IOUtil.getHPUserHome(), "multimedia.xml");
	}

	/**
	 * Formatter of the old catalogue: the media list aliases, plus the managers and playlists.
	 */
	private static XStream getCatalogXMLFormatter() {
		XStream xstream = getExternalXMLFormatter();
		xstream.alias("MultiMediaManager", MultiMediaManager.class);
		xstream.alias("MusicManager", MusicManager.class);
		xstream.alias("FilmManager", FilmManager.class);
		xstream.alias("PhotoManager", PhotoManager.class);
		xstream.alias("WEBClipManager", WEBClipManager.class);
		xstream.alias("WEBRadioManager", WEBRadioManager.class);
		xstream.alias("WEBTVManager", WEBTVManager.class);
		xstream.alias("FreeBoxTVManager", FreeBoxTVManager.class);
		xstream.alias("RSSChannelManager", RSSChannelManager.class);
		xstream.alias("PodcastChannelManager", PodcastChannelManager.class);
		xstream.alias("WEBVideoStreamManager", WEBVideoStreamManager.class);
		xstream.alias("TeleSiteManager", TeleSiteManager.class);
		xstream.alias("PlayListManager", PlayListManager.class);
		xstream.alias("MediaPlayList", MediaPlayList.class);
		xstream.alias("DynamicPlaylistManager", DynamicPlaylistManager.class);
		return xstream;
	}

	/**
	 * Reads the old catalogue (getUserCatalogFile): the managers with their items and playlists,
	 * whose references are still the items' paths.
	 */
	public static MultiMediaManager loadOld() throws IOException {
		InputStream in = new FileInputStream(getUserCatalogFile());
		try {
			return (MultiMediaManager) getCatalogXMLFormatter().fromXML(in);
		} catch (XStreamException e) {
			throw new IOException("Catalogue illisible: " + getUserCatalogFile(), e);
		} finally {
			in.close();
		}
	}
}
