/*
 * Part of the sites stand-in (see SitesStub): keepvid.com's form (POST url=<page>&site=..), which
 * answers the download links of a clip page found on one of the stand-in's clip sites.
 */
package sitesstub;

import java.io.IOException;

public class KeepVidSite implements SitesStub.Site {

	private final SitesStub stub;

	public KeepVidSite(SitesStub stub) {
		this.stub = stub;
	}

	public void handle(Request req) throws IOException {
		if (!req.path().equals("/megaupload/keepvid.php") || !req.method().equals("POST"))
			return;
		String page = req.form("url");
		String file = null;
		for (SitesStub.ClipPages site : stub.getClipSites()) {
			if (page != null && file == null)
				file = site.videoFileFor(page);
		}
		StringBuilder b = new StringBuilder("<html><head><title>KeepVid</title></head><body>\n<div>Vidéo : " + Request.xml(String.valueOf(page)) + "</div>\n");
		b.append("<br /><a href=\"http://keepvid.com/\">Nouvelle recherche</a>\n");
		if (file != null) {
			String key = Integer.toHexString(file.hashCode());
			b.append("<br /><a href=\"").append(file).append("?key=").append(key).append("&amp;fmt=flv\"><b>&raquo; Download FLV</b></a><br />\n");
		} else {
			b.append("<br /><b>Aucune vidéo trouvée.</b>\n");
		}
		req.text("text/html", b.append("</body></html>\n").toString());
	}
}
