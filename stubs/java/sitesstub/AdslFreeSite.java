/*
 * Part of the sites stand-in (see SitesStub): adsl.free.fr's TV channel pages: the channel list
 * (/tv/chaines/list_basic.html, one linked logo per channel), each channel's page
 * (/tv/chaines/chaine_NNN.html: logo, genre, channel number) and the logos. Channels without a
 * genre have no page. Catalogue: freebox.txt.
 */
package sitesstub;

import java.io.IOException;

public class AdslFreeSite implements SitesStub.Site {

	private static final String BASE = "http://adsl.free.fr/tv/chaines/";
	// tv|number|title|logo name|genre
	private final Catalogue catalogue;

	public AdslFreeSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(FreeboxSite.CAT));
		String path = req.path();
		if (path.equals("/tv/chaines/list_basic.html")) {
			StringBuilder b = new StringBuilder("<html><head><title>Les cha&icirc;nes</title></head><body>\n<table>\n");
			b.append("<tr><td class=\"menu\"><a href=\"javascript:window.print()\"><img src=\"print.gif\"></a></td></tr>\n");
			for (String[] tv : catalogue.records(FreeboxSite.CAT, "tv")) {
				if (!tv[4].equals(""))
					b.append("<tr><td class=\"chaine\"><a href=\"chaine_").append(tv[1]).append(".html\"><img src=\"logos/").append(tv[3])
							.append(".gif\" border=\"0\"></a></td></tr>\n");
			}
			req.text("text/html", b.append("</table>\n</body></html>\n").toString());
		} else if (path.startsWith("/tv/chaines/chaine_") && path.endsWith(".html")) {
			String[] tv = catalogue.find(FreeboxSite.CAT, "tv", 1, path.substring(19, path.length() - 5));
			if (tv != null && !tv[4].equals("")) {
				req.text("text/html", "<html><head><title>" + Request.xml(tv[2]) + "</title></head><body>\n<table><tr>\n"
						+ "<td width=\"15%\"><img src=\"" + BASE + "logos/" + tv[3] + ".gif\" alt=\"" + Request.xml(tv[2]) + "\" width=\"80\" height=\"60\"></td>\n"
						+ "<td><strong>" + html(tv[4]) + "</strong><br>\n"
						+ "<font size=\"4\">Canal " + Integer.parseInt(tv[1]) + "</font></td>\n"
						+ "</tr></table>\n</body></html>\n");
			}
		} else if (path.startsWith("/tv/chaines/logos/")) {
			String name = path.substring(18, path.lastIndexOf('.'));
			for (String[] tv : catalogue.records(FreeboxSite.CAT, "tv")) {
				if (tv[3].equals(name))
					Media.serve(req, tv[2]);
			}
		}
	}

	/** The site writes its accents as entities. */
	private static String html(String s) {
		return Request.xml(s).replace("é", "&eacute;").replace("è", "&egrave;").replace("É", "&Eacute;").replace("î", "&icirc;");
	}
}
