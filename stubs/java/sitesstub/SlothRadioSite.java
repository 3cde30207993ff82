/*
 * Part of the sites stand-in (see SitesStub): slothradio.example's cover search
 * (/covers/?artist=&album=, a page of the matching album covers; an empty album matches every
 * album of the artist) and the cover pictures. Catalogue: covers.txt.
 */
package sitesstub;

import java.io.IOException;

public class SlothRadioSite implements SitesStub.Site {

	private static final String CAT = "covers";
	// cover|id|artist|album
	private final Catalogue catalogue;

	public SlothRadioSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/covers/") && req.param("artist") != null) {
			String artist = Catalogue.fold(req.param("artist").trim());
			String album = req.param("album") == null ? "" : Catalogue.fold(req.param("album").trim());
			StringBuilder b = new StringBuilder("<html><head><title>Album Cover Art Downloader</title></head><body>\n");
			int n = 0;
			for (String[] c : catalogue.records(CAT, "cover")) {
				if (Catalogue.fold(c[2]).equals(artist) && (album.equals("") || Catalogue.fold(c[3]).equals(album))) {
					b.append("<div class=\"album").append(n++).append("\"><img src=\"http://slothradio.example/img/").append(c[1])
							.append(".jpg\" width=\"160\" height=\"160\" alt=\"").append(Request.xml(c[2] + " - " + c[3])).append("\" /></div>\n");
				}
			}
			if (n == 0)
				b.append("<p>No covers found.</p>\n");
			req.text("text/html", b.append("</body></html>\n").toString());
		} else if (path.startsWith("/img/")) {
			String[] c = catalogue.find(CAT, "cover", 1, path.substring(5, path.lastIndexOf('.')));
			if (c != null)
				Media.serve(req, c[2] + " - " + c[3]);
		}
	}
}
