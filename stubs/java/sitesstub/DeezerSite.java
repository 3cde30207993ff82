/*
 * Part of the sites stand-in (see SitesStub): deezer.example, the music service DEEZERParser
 * speaks to. POST /api/login (email, password) opens a session; /api/playlists?session= lists the
 * user's playlists; /api/playlist?id= a playlist's tracks and /api/track?id= a track's stream
 * (both public); /media/<track>.mp3 the sound. Catalogue: deezer.txt.
 */
package sitesstub;

import java.io.IOException;

public class DeezerSite implements SitesStub.Site {

	private static final String CAT = "deezer";
	private static final String HOST = "http://deezer.example";
	// user|email|password|name ; playlist|id|owner email|title ; track|id|playlist id|artist|title|album
	private final Catalogue catalogue;

	public DeezerSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	static String session(String email) {
		return Integer.toHexString(("deezer:" + email).hashCode());
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/api/login") && req.method().equals("POST")) {
			String[] user = catalogue.find(CAT, "user", 1, String.valueOf(req.form("email")));
			if (user == null || !user[2].equals(req.form("password")))
				req.error(403, "<error>Identifiants incorrects</error>");
			else
				xml(req, "<session id=\"" + session(user[1]) + "\" user=\"" + Request.xml(user[3]) + "\"/>");
		} else if (path.equals("/api/playlists")) {
			String email = null;
			for (String[] user : catalogue.records(CAT, "user")) {
				if (session(user[1]).equals(req.param("session")))
					email = user[1];
			}
			if (email == null) {
				req.error(403, "<error>Session inconnue</error>");
				return;
			}
			StringBuilder b = new StringBuilder("<playlists>\n");
			for (String[] p : catalogue.records(CAT, "playlist")) {
				if (p[2].equals(email))
					b.append("<playlist id=\"").append(p[1]).append("\" title=\"").append(Request.xml(p[3])).append("\" tracks=\"").append(tracks(p[1])).append("\"/>\n");
			}
			xml(req, b.append("</playlists>").toString());
		} else if (path.equals("/api/playlist")) {
			String[] p = catalogue.find(CAT, "playlist", 1, String.valueOf(req.param("id")));
			if (p == null)
				return;
			StringBuilder b = new StringBuilder("<tracks playlist=\"" + p[1] + "\">\n");
			for (String[] t : catalogue.records(CAT, "track")) {
				if (t[2].equals(p[1]))
					b.append(track(t, false));
			}
			xml(req, b.append("</tracks>").toString());
		} else if (path.equals("/api/track")) {
			String[] t = catalogue.find(CAT, "track", 1, String.valueOf(req.param("id")));
			if (t != null)
				xml(req, track(t, true));
		} else if (path.startsWith("/media/")) {
			String[] t = catalogue.find(CAT, "track", 1, path.substring(7, path.lastIndexOf('.')));
			if (t != null)
				Media.serve(req, t[4], t[3], t[5], 128);
		}
	}

	private int tracks(String playlist) throws IOException {
		int n = 0;
		for (String[] t : catalogue.records(CAT, "track")) {
			if (t[2].equals(playlist))
				n++;
		}
		return n;
	}

	private static String track(String[] t, boolean stream) {
		return "<track id=\"" + t[1] + "\" artist=\"" + Request.xml(t[3]) + "\" title=\"" + Request.xml(t[4]) + "\" album=\"" + Request.xml(t[5]) + "\""
				+ (stream ? " url=\"" + HOST + "/media/" + t[1] + ".mp3\"" : "") + "/>\n";
	}

	private static void xml(Request req, String body) throws IOException {
		req.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n");
	}
}
