/*
 * Part of the sites stand-in (see SitesStub): veoh.example, the video service's REST interface
 * (/rest/v2/execute.xml?method=veoh.search.search&type=video&permalink=<id>) answering the video's
 * file, and the video files. Catalogue: veoh.txt.
 */
package sitesstub;

import java.io.IOException;

public class VeohSite implements SitesStub.Site {

	private static final String CAT = "veoh";
	// video|permalink|title
	private final Catalogue catalogue;

	public VeohSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/rest/v2/execute.xml") && "veoh.search.search".equals(req.param("method"))) {
			String[] v = catalogue.find(CAT, "video", 1, String.valueOf(req.param("permalink")));
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"ok\">\n<videoList offset=\"0\" items=\"" + (v == null ? 0 : 1) + "\">\n");
			if (v != null)
				b.append("<video videoId=\"").append(Math.abs(v[1].hashCode())).append("\" permalinkId=\"").append(v[1]).append("\" title=\"").append(Request.xml(v[2]))
						.append("\" fullPreviewHashPath=\"http://veoh.example/media/").append(v[1]).append(".flv\" />\n");
			req.text("text/xml", b.append("</videoList>\n</rsp>\n").toString());
		} else if (path.startsWith("/media/")) {
			String[] v = catalogue.find(CAT, "video", 1, path.substring(7, path.lastIndexOf('.')));
			if (v != null)
				Media.serve(req, v[2]);
		}
	}
}
