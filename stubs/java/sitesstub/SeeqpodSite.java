/*
 * Part of the sites stand-in (see SitesStub): seeqpod.example's music search
 * (/api/search?q=&start=&count=, an XSPF page of the tracks whose title, artist or album hold
 * every word asked) and the mp3 files it links to. Catalogue: seeqpod.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeeqpodSite implements SitesStub.Site {

	private static final String CAT = "seeqpod";
	// track|id|title|artist|album|bitrate
	private final Catalogue catalogue;

	public SeeqpodSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/api/search") && req.param("q") != null) {
			List<String[]> found = new ArrayList<String[]>();
			for (String[] t : catalogue.records(CAT, "track")) {
				if (Catalogue.matchesAll(t[2] + " " + t[3] + " " + t[4], req.param("q")))
					found.add(t);
			}
			int start = req.param("start") == null ? 0 : Integer.parseInt(req.param("start"));
			int count = req.param("count") == null ? 10 : Integer.parseInt(req.param("count"));
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">\n<title>"
					+ Request.xml(req.param("q")) + "</title>\n<meta rel=\"total\">" + found.size() + "</meta>\n<trackList>\n");
			for (int i = start; i >= 0 && i < found.size() && i < start + count; i++) {
				String[] t = found.get(i);
				b.append("<track><location>http://seeqpod.example/media/").append(t[1]).append(".mp3</location><title>").append(Request.xml(t[2]))
						.append("</title><creator>").append(Request.xml(t[3])).append("</creator><album>").append(Request.xml(t[4]))
						.append("</album><meta rel=\"bitrate\">").append(t[5]).append("</meta></track>\n");
			}
			req.text("application/xspf+xml", b.append("</trackList>\n</playlist>\n").toString());
		} else if (path.startsWith("/media/")) {
			String[] t = catalogue.find(CAT, "track", 1, path.substring(7, path.lastIndexOf('.')));
			if (t != null)
				Media.serve(req, t[2], t[3], t[4], Integer.parseInt(t[5]));
		}
	}
}
