/*
 * Part of the sites stand-in (see SitesStub): replay.example, TV programmes to watch again: the
 * list of programmes (/emissions.xml), each programme's RSS feed of episodes (/feeds/<id>.xml), the
 * episode videos and those of a programme by date or name (/<id>/<date>.wmv). Catalogue: replay.txt.
 */
package sitesstub;

import java.io.IOException;

public class ReplaySite implements SitesStub.Site {

	private static final String CAT = "replay";
	private static final String HOST = "http://replay.example";
	// emission|id|title|channel ; episode|emission id|number|title|days ago
	private final Catalogue catalogue;

	public ReplaySite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/emissions.xml")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<emissions>\n");
			for (String[] e : catalogue.records(CAT, "emission")) {
				b.append("<emission id=\"").append(e[1]).append("\" title=\"").append(Request.xml(e[2])).append("\" channel=\"").append(Request.xml(e[3]))
						.append("\" feed=\"").append(HOST).append("/feeds/").append(e[1]).append(".xml\"/>\n");
			}
			req.text("text/xml", b.append("</emissions>\n").toString());
		} else if (path.startsWith("/feeds/") && path.endsWith(".xml")) {
			String[] e = catalogue.find(CAT, "emission", 1, path.substring(7, path.length() - 4));
			if (e != null)
				req.text("application/rss+xml", PodcastSite.rss(e[2], e[3], HOST + "/", "", false, catalogue.records(CAT, "episode"), e[1], HOST + "/media/", "flv", "video/x-flv"));
		} else if (path.startsWith("/media/")) {
			String[] e = PodcastSite.episode(catalogue, CAT, path.substring(7, path.lastIndexOf('.')));
			if (e != null)
				Media.serve(req, e[3]);
		} else if (path.lastIndexOf('/') > 0) {
			// the web videos of bases/webvideo.xml: /<emission id>/<date or name>.<ext>
			String[] e = catalogue.find(CAT, "emission", 1, path.substring(1, path.lastIndexOf('/')));
			if (e != null)
				Media.serve(req, e[2]);
		}
	}
}
