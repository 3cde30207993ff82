package org.galbetec.util.tv;

import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;

import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.CachePlaylist;
import org.galbetec.util.IOUtil;
import org.galbetec.util.RSSEntity;
import org.galbetec.util.VideoWebModule;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Playlists of TV programmes to watch again on the web: one playlist per programme of the replay
 * site's list, whose medias are the episodes of the programme's RSS feed.
 */
public class EmissionTVModule extends VideoWebModule {

	private static final String EMISSIONS_URL = "http://replay.example/emissions.xml";

	/**
	 * The programme list is read again after a day; each programme's episodes after an hour.
	 */
	private static final long LIST_VALIDITY = 24 * 3600000L;
	private static final long EPISODES_VALIDITY = 3600000L;

	static EmissionTVModule instance = new EmissionTVModule();

	public static EmissionTVModule shareInstance() {
		return instance;
	}

	private long lastListLoad = 0;

	private EmissionTVModule() {
	}

	/**
	 * Makes the next getPlaylists read the programme list again when it is older than a day or
	 * was not read.
	 */
	public synchronized void initCache() {
		long now = System.currentTimeMillis();
		if (now - lastListLoad > LIST_VALIDITY || getPlaylists().isEmpty()) {
			resetPlaylists();
			lastListLoad = now;
		}
	}

	@Override
	protected void initPlaylists() {
		String page = IOUtil.loadURLPage(EMISSIONS_URL);
		if (page == null) {
			Erreur.creationErreur("Impossible d'accéder à la liste des émissions", null, Cause.NO_INTERNET, 2, true);
			return;
		}
		try {
			NodeList emissions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(page)))
					.getElementsByTagName("emission");
			for (int i = 0; i < emissions.getLength(); i++) {
				Element emission = (Element) emissions.item(i);
				addPlaylist(new EmissionPlaylist(emission.getAttribute("title"), emission.getAttribute("channel"), emission.getAttribute("feed")));
			}
		} catch (Exception e) {
			Erreur.creationErreur("Liste des émissions illisible", e, Cause.UNKOWN, 2, true);
		}
	}

	/**
	 * A programme's episodes, read from its feed: each entry with an enclosure becomes a
	 * WEBVideoStream of the programme's channel.
	 */
	public static class EmissionPlaylist extends CachePlaylist {

		private String channel;
		private String feedURL;

		public EmissionPlaylist(String name, String channel, String feedURL) {
			super(EPISODES_VALIDITY);
			setName(name);
			setAutomatic(true);
			this.channel = channel;
			this.feedURL = feedURL;
		}

		@Override
		protected Vector<MediaItem> getMedias() {
			Vector<MediaItem> medias = new Vector<MediaItem>();
			try {
				RSSEntity feed = new RSSEntity(new URL(feedURL));
				List entries = feed.getEntries();
				for (int i = 0; i < entries.size(); i++) {
					SyndEntry entry = (SyndEntry) entries.get(i);
					if (entry.getEnclosures().isEmpty()) {
						continue;
					}
					WEBVideoStream media = new WEBVideoStream();
					media.setTitle(entry.getTitle());
					media.setPath(((SyndEnclosure) entry.getEnclosures().get(0)).getUrl());
					media.setChannel(channel);
					media.setGenre(getName());
					if (entry.getPublishedDate() != null) {
						media.setLastDate(new SimpleDateFormat("yyyy-MM-dd").format(entry.getPublishedDate()));
					}
					medias.add(media);
				}
			} catch (Exception e) {
				Erreur.creationErreur("Impossible de lire les épisodes de " + getName(), e, Cause.NO_INTERNET, 2, true);
			}
			return medias;
		}
	}
}
