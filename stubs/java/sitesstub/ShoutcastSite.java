/*
 * Part of the sites stand-in (see SitesStub): www.shoutcast.com's directory (genres, stations of a
 * genre or the Top500 by listeners, the TV list, tune-in playlists) and the stations' own servers
 * <name>.shoutcast.example (status page with the current song, stream). Catalogue: shoutcast.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShoutcastSite implements SitesStub.Site {

	private static final String CAT = "shoutcast";
	private final Catalogue catalogue;

	public ShoutcastSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (req.host().endsWith(".shoutcast.example")) {
			station(req);
		} else if (path.equals("/sbin/newxml.phtml")) {
			if (req.param("genre") == null)
				genres(req);
			else
				stations(req, req.param("genre"));
		} else if (path.equals("/sbin/newtvlister.phtml")) {
			tvs(req);
		} else if (path.equals("/sbin/tunein-station.pls") || path.equals("/sbin/tunein-tvstation.pls")) {
			boolean tv = path.contains("tvstation");
			String[] s = catalogue.find(CAT, tv ? "tv" : "radio", 1, String.valueOf(req.param("id")));
			if (s != null) {
				String server = "http://" + (tv ? "tv" : "sc") + s[1] + ".shoutcast.example/";
				req.text("audio/x-scpls", "[playlist]\nnumberofentries=1\nFile1=" + server + (tv ? "video.nsv" : "")
						+ "\nTitle1=(#1 - " + s[5] + "/500) " + s[2] + "\nLength1=-1\nVersion=2\n");
			}
		} else if (path.startsWith("/images/")) {
			Media.serve(req, "SHOUTcast");
		}
	}

	private void genres(Request req) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<genrelist>\n");
		for (String[] g : catalogue.records(CAT, "genre"))
			b.append("<genre name=\"").append(Request.xml(g[1])).append("\"></genre>\n");
		req.text("text/xml", b.append("</genrelist>\n").toString());
	}

	/** Stations whose genres hold the asked genre, or the Top500 by listeners. */
	private void stations(Request req, String genre) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] s : catalogue.records(CAT, "radio")) {
			if (genre.equals("Top500") || (" " + s[4].toLowerCase() + " ").contains(" " + genre.toLowerCase() + " "))
				list.add(s);
		}
		if (genre.equals("Top500")) {
			list.sort((a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
			if (list.size() > 500)
				list = list.subList(0, 500);
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<stationlist>\n<tunein base=\"/sbin/tunein-station.pls\"></tunein>\n");
		for (String[] s : list) {
			b.append("<station name=\"").append(Request.xml(s[2])).append("\" mt=\"audio/mpeg\" id=\"").append(s[1]).append("\" br=\"").append(s[3])
					.append("\" genre=\"").append(Request.xml(s[4])).append("\" ct=\"").append(Request.xml(currentSong(s))).append("\" lc=\"").append(s[5])
					.append("\"></station>\n");
		}
		req.text("text/xml", b.append("</stationlist>\n").toString());
	}

	private void tvs(Request req) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<WinampXML>\n<tvlist>\n");
		for (String[] s : catalogue.records(CAT, "tv")) {
			b.append("<tvstation name=\"").append(Request.xml(s[2])).append("\" id=\"").append(s[1]).append("\" br=\"").append(s[3]).append("\" ct=\"")
					.append(Request.xml(currentSong(s))).append("\" genre=\"").append(Request.xml(s[4])).append("\" lc=\"").append(s[5])
					.append("\" sbrc=\"1\"></tvstation>\n");
		}
		req.text("text/xml", b.append("</tvlist>\n</WinampXML>\n").toString());
	}

	/**
	 * A station's server: its status page at "/", its stream there too for a player (one asking for
	 * ICY metadata) and as a file (e.g. "/;stream.mp3"), tagged with the current song.
	 */
	private void station(Request req) throws IOException {
		String name = req.host().substring(0, req.host().indexOf('.'));
		boolean tv = name.startsWith("tv");
		String[] s = catalogue.find(CAT, tv ? "tv" : "radio", 1, name.substring(2));
		if (s == null)
			return;
		if (req.path().equals("/") && req.header("Icy-MetaData") == null) {
			req.text("text/html", "<html><head><title>SHOUTcast Administrator</title></head><body><table>\n"
					+ "<tr><td>Stream Title: </td><td><b>" + Request.xml(s[2]) + "</b></td></tr>\n"
					+ "<tr><td>Current Song: </td><td><b>" + Request.xml(currentSong(s)) + "</b></td></tr>\n</table></body></html>\n");
		} else {
			// A player sending Icy-MetaData gets a finite audio/mpeg body of known length here,
			// with no icy-metaint header. A real SHOUTcast server instead sends an endless stream
			// and, when Icy-MetaData is 1, inserts the current title into it every icy-metaint
			// bytes.
			String[] song = currentSong(s).split(" - ", 2);
			req.bytes("audio/mpeg", Media.mp3(song[song.length - 1], song.length > 1 ? song[0] : "", "", Integer.parseInt(s[3])));
		}
	}

	/** The station's songs (field 6, ';'-separated) take turns, three minutes each. */
	private static String currentSong(String[] s) {
		if (s.length < 7 || s[6].equals(""))
			return s[2];
		String[] songs = s[6].split(";");
		return songs[(int) ((System.currentTimeMillis() / 180000L) % songs.length)].trim();
	}
}
