package org.galbetec.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Music search on the Seeqpod service. The results are Music items.
 */
public class SeeqpodService {

	/**
	 * The search answers a page of an XSPF playlist: location, title, creator, album and the
	 * bitrate in a meta element.
	 */
	private static final MessageFormat SEARCH_URL = new MessageFormat("http://seeqpod.example/api/search?q={0}&start={1}&count={2}");

	/**
	 * Results asked for at each request.
	 */
	private static final int PAGE_SIZE = 10;

	public SeeqpodService() {
	}

	/**
	 * Appends the results to medias as they arrive, at most max of them (-1 = no limit); stops
	 * when the current thread is interrupted.
	 */
	public void getPlaylist(Vector<MediaItem> medias, String pattern, int max) {
		try {
			search(medias, pattern, max);
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors de la recherche Seeqpod de " + pattern, e, Cause.NO_INTERNET, 2, true);
		}
	}

	public Vector<MediaItem> getPlaylist(String pattern) throws IOException {
		Vector<MediaItem> medias = new Vector<MediaItem>();
		search(medias, pattern, -1);
		return medias;
	}

	private void search(Vector<MediaItem> medias, String pattern, int max) throws IOException {
		int start = 0;
		int added = 0;
		while (!Thread.currentThread().isInterrupted()) {
			String url = SEARCH_URL.format(new Object[] { WebUtil.urlEncode(pattern), Integer.toString(start), Integer.toString(PAGE_SIZE) });
			String page = IOUtil.loadURLPage(url);
			if (page == null) {
				throw new IOException("Seeqpod: " + url + " unavailable");
			}
			NodeList tracks;
			try {
				tracks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(page))).getElementsByTagName("track");
			} catch (Exception e) {
				throw new IOException("Seeqpod: unreadable answer from " + url, e);
			}
			for (int i = 0; i < tracks.getLength(); i++) {
				if ((max != -1 && added >= max) || Thread.currentThread().isInterrupted()) {
					return;
				}
				medias.add(toMusic((Element) tracks.item(i)));
				added++;
			}
			if (tracks.getLength() < PAGE_SIZE) {
				return;
			}
			start += PAGE_SIZE;
		}
	}

	/**
	 * Fields the answer lacks stay empty, so the Music getters show "Inconnu". The bitrate text
	 * goes to the time field (the "BiteRate" column).
	 */
	private static Music toMusic(Element track) {
		Music music = new Music();
		music.setPath(text(track, "location"));
		music.setTitle(text(track, "title"));
		music.setArtist(text(track, "creator"));
		music.setAlbum(text(track, "album"));
		NodeList metas = track.getElementsByTagName("meta");
		for (int i = 0; i < metas.getLength(); i++) {
			Element meta = (Element) metas.item(i);
			if (meta.getAttribute("rel").equals("bitrate")) {
				music.setTime(meta.getTextContent().trim());
			}
		}
		return music;
	}

	private static String text(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}
}
