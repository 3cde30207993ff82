package org.galbetec.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Client of the Deezer service. The login is kept for the whole program (static).
 */
public class DEEZERParser {

	private static final String API_URL = "http://deezer.example/api/";

	/**
	 * The local servlet answering a playlist (path=) or a track (ID=) as an M3U.
	 */
	private static final String SERVLET_URL = "http://homeplayer/getdeezer";

	/**
	 * The session opened by the last successful login; only the user's playlist list needs it.
	 */
	private static String session = null;

	/**
	 * POSTs the credentials; false when they are refused or the service cannot be reached.
	 */
	public static boolean authenticate(String email, String password) {
		session = null;
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(API_URL + "login").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = http.getOutputStream();
			out.write(("email=" + WebUtil.urlEncode(email) + "&password=" + WebUtil.urlEncode(password)).getBytes("UTF-8"));
			out.close();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			Element root = parse(StreamUtils.toString(http.getInputStream())).getDocumentElement();
			if (root.getAttribute("id").equals("")) {
				return false;
			}
			session = root.getAttribute("id");
			return true;
		} catch (Exception e) {
			Erreur.creationErreur("Impossible de se connecter à Deezer", e, Cause.NO_INTERNET, 2, true);
			return false;
		}
	}

	public DEEZERParser() {
	}

	/**
	 * The user's playlists, as radios played through the local /getdeezer servlet. Empty when not
	 * logged in or when the service fails.
	 */
	public Vector<WEBRadio> getPlaylists() {
		Vector<WEBRadio> radios = new Vector<WEBRadio>();
		if (session == null) {
			return radios;
		}
		try {
			NodeList playlists = load("playlists?session=" + WebUtil.urlEncode(session)).getElementsByTagName("playlist");
			for (int i = 0; i < playlists.getLength(); i++) {
				Element playlist = (Element) playlists.item(i);
				WEBRadio radio = new WEBRadio();
				radio.setTitle("Deezer - " + playlist.getAttribute("title"));
				radio.setPath(SERVLET_URL + "?path=" + playlist.getAttribute("id"));
				radio.setGenre("Deezer");
				radios.add(radio);
			}
		} catch (IOException e) {
			Erreur.creationErreur("Impossible de lire les playlists Deezer", e, Cause.NO_INTERNET, 2, true);
		}
		return radios;
	}

	/**
	 * The tracks (Music) of a playlist, each played through the local servlet.
	 */
	public Vector<MediaItem> getMedias(String playlistID) throws IOException {
		Vector<MediaItem> medias = new Vector<MediaItem>();
		NodeList tracks = load("playlist?id=" + WebUtil.urlEncode(playlistID)).getElementsByTagName("track");
		for (int i = 0; i < tracks.getLength(); i++) {
			Element track = (Element) tracks.item(i);
			Music music = new Music();
			music.setArtist(track.getAttribute("artist"));
			music.setTitle(track.getAttribute("title"));
			music.setAlbum(track.getAttribute("album"));
			music.setPath(SERVLET_URL + "?ID=" + track.getAttribute("id"));
			medias.add(music);
		}
		return medias;
	}

	/**
	 * The stream URL of a track.
	 */
	public String getPlayPath(String mediaID) throws IOException {
		String url = load("track?id=" + WebUtil.urlEncode(mediaID)).getDocumentElement().getAttribute("url");
		if (url.equals("")) {
			throw new IOException("Deezer: no stream for the track " + mediaID);
		}
		return url;
	}

	private static Document load(String query) throws IOException {
		String page = IOUtil.loadURLPage(API_URL + query);
		if (page == null) {
			throw new IOException("Deezer: " + API_URL + query + " unavailable");
		}
		return parse(page);
	}

	private static Document parse(String xml) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IOException("Deezer: unreadable answer", e);
		}
	}
}
