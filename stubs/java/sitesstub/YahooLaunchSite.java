/*
 * Part of the sites stand-in (see SitesStub): launchtoday.fr.launch.yahoo.com's music-clip player.
 * The player page holds the clip's media hash; the media log, asked with the right hash, answers
 * the address of the stream page, which answers the clip file's URL. Catalogue: webclips.txt.
 */
package sitesstub;

import java.io.IOException;

public class YahooLaunchSite implements SitesStub.Site {

	static final String CAT = "webclips";
	private static final String HOST = "http://launchtoday.fr.launch.yahoo.com";
	// clip|id|artist|title|genre
	private final Catalogue catalogue;

	public YahooLaunchSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	static String hash(String id) {
		return Integer.toHexString(("launch" + id).hashCode());
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		String id = path.startsWith("/media/") ? path.substring(7, path.lastIndexOf('.')) : req.param("vid");
		String[] clip = id == null ? null : catalogue.find(CAT, "clip", 1, id);
		if (clip == null)
			return;
		boolean hashOk = hash(id).equals(req.param("mh"));
		if (path.equals("/player/default.asp")) {
			req.text("text/html", "<html><head><title>" + Request.xml(clip[2] + " - " + clip[3]) + "</title>\n<script type=\"text/javascript\">\nvar videoId = '"
					+ id + "';\nvar mediaHash = '" + hash(id) + "';\n</script></head><body></body></html>\n");
		} else if (path.equals("/player/medialog.asp") && hashOk) {
			req.text("text/plain", HOST + "/player/stream.asp?vid=" + id + "&mh=" + hash(id) + "\n");
		} else if (path.equals("/player/stream.asp") && hashOk) {
			req.text("text/plain", HOST + "/media/" + id + ".wmv\r\n");
		} else if (path.startsWith("/media/")) {
			Media.serve(req, clip[2] + " - " + clip[3]);
		}
	}
}
