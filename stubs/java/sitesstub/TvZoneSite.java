/*
 * Part of the sites stand-in (see SitesStub): www.tvzone.example, a video site whose pages
 * /video/<id> hold their player's file in a script line (so.addVariable("file", "<url>")), and the
 * video files. Catalogue: tvzone.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvZoneSite implements SitesStub.Site {

	private static final String CAT = "tvzone";
	// video|id|title
	private final Catalogue catalogue;

	public TvZoneSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		Matcher m = Pattern.compile("/(video|media)/([a-z0-9]+)(\\.flv)?").matcher(req.path());
		String[] v = m.matches() ? catalogue.find(CAT, "video", 1, m.group(2)) : null;
		if (v == null)
			return;
		if (m.group(1).equals("video"))
			req.text("text/html", "<html><head><title>" + Request.xml(v[2]) + " - TvZone</title></head><body>\n<div id=\"player\"></div>\n<script type=\"text/javascript\">\n"
					+ "var so = new SWFObject(\"/player.swf\", \"player\", \"480\", \"360\", \"8\");\nso.addVariable(\"file\", \"http://www.tvzone.example/media/" + v[1]
					+ ".flv\");\nso.write(\"player\");\n</script>\n</body></html>\n");
		else
			Media.serve(req, v[2]);
	}
}
