/*
 * Part of the sites stand-in (see SitesStub): media-portal.example's VOD feeds as VODManager reads
 * them (module list, module file with its sections, a section's playlists, a playlist's streams, a
 * search playlist whose streams are the videos matching the words asked) and the videos
 * and pictures they name. Catalogue: vod.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPortalSite implements SitesStub.Site {

	private static final String CAT = "vod";
	private static final String HOST = "http://media-portal.example";
	private final Catalogue catalogue;

	public MediaPortalSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		Matcher m;
		if (path.equals("/vod/modules.xml")) {
			StringBuilder b = new StringBuilder("<Modules>\n");
			// module|id|title|description|default section
			for (String[] mod : catalogue.records(CAT, "module")) {
				b.append("<ModuleDesc><name>").append(Request.xml(mod[2])).append("</name><icon>").append(HOST).append("/img/").append(mod[1])
						.append(".jpg</icon><description>").append(Request.xml(mod[3])).append("</description><url>").append(HOST).append("/vod/")
						.append(mod[1]).append(".xml</url><defaultSection>").append(mod[4]).append("</defaultSection></ModuleDesc>\n");
			}
			xml(req, b.append("</Modules>\n"));
		} else if ((m = Pattern.compile("/vod/([a-z0-9]+)\\.xml").matcher(path)).matches() && !m.group(1).equals("search")) {
			String[] mod = catalogue.find(CAT, "module", 1, m.group(1));
			if (mod == null)
				return;
			StringBuilder b = new StringBuilder("<Module>\n<title>" + Request.xml(mod[2]) + "</title>\n<description>" + Request.xml(mod[3])
					+ "</description>\n<icon>" + HOST + "/img/" + mod[1] + ".jpg</icon>\n<sections>\n");
			// section|module|id|title|description|cache time (ms)|reload
			for (String[] s : catalogue.records(CAT, "section")) {
				if (s[1].equals(mod[1])) {
					b.append("<Section><title>").append(Request.xml(s[3])).append("</title><description>").append(Request.xml(s[4]))
							.append("</description><icon>").append(HOST).append("/img/").append(s[2]).append(".jpg</icon><playlistsURL>").append(HOST)
							.append("/vod/").append(mod[1]).append("/").append(s[2]).append(".xml</playlistsURL><cacheTime>").append(s[5])
							.append("</cacheTime><reload>").append(s[6]).append("</reload></Section>\n");
				}
			}
			xml(req, b.append("</sections>\n</Module>\n"));
		} else if ((m = Pattern.compile("/vod/streams/([a-z0-9]+)\\.xml").matcher(path)).matches()) {
			streams(req, m.group(1), null);
		} else if ((m = Pattern.compile("/vod/([a-z0-9]+)/([a-z0-9]+)\\.xml").matcher(path)).matches()) {
			StringBuilder b = new StringBuilder("<Modules>\n");
			// playlist|section|id|title|description
			for (String[] p : catalogue.records(CAT, "playlist")) {
				if (p[1].equals(m.group(2))) {
					b.append("<Playlist><title>").append(Request.xml(p[3])).append("</title><description>").append(Request.xml(p[4])).append("</description><icon>")
							.append(HOST).append("/img/").append(p[2]).append(".jpg</icon><streamsURL>").append(HOST).append("/vod/streams/").append(p[2])
							.append(".xml</streamsURL></Playlist>\n");
				}
			}
			// search|section|title|description
			for (String[] p : catalogue.records(CAT, "search")) {
				if (p[1].equals(m.group(2))) {
					b.append("<Playlist><title>").append(Request.xml(p[2])).append("</title><description>").append(Request.xml(p[3]))
							.append("</description><streamsURL>").append(HOST).append("/vod/search.xml?module=").append(m.group(1))
							.append("&amp;q=$PATTERN</streamsURL><cacheTime>0</cacheTime><reload>true</reload><patternMode>true</patternMode></Playlist>\n");
				}
			}
			xml(req, b.append("</Modules>\n"));
		} else if (path.equals("/vod/search.xml") && req.param("q") != null) {
			streams(req, null, req.param("q"));
		} else if ((m = Pattern.compile("/(media|img)/([a-z0-9]+)\\.[a-z0-9]+").matcher(path)).matches()) {
			String[] s = catalogue.find(CAT, "stream", 2, m.group(2));
			for (String kind : new String[] { "module", "section", "playlist" }) {
				if (s == null && m.group(1).equals("img"))
					s = catalogue.find(CAT, kind, kind.equals("module") ? 1 : 2, m.group(2));
			}
			if (s != null)
				Media.serve(req, s[3].equals("") ? s[2] : s[3]);
		}
	}

	/** The streams of a playlist, or those whose title or description hold every word of query. */
	private void streams(Request req, String playlist, String query) throws IOException {
		StringBuilder b = new StringBuilder("<Modules>\n");
		// stream|playlist|id|title|description
		for (String[] s : catalogue.records(CAT, "stream")) {
			if (query == null ? s[1].equals(playlist) : Catalogue.matchesAll(s[3] + " " + s[4], query)) {
				b.append("<Stream><title>").append(Request.xml(s[3])).append("</title><description>").append(Request.xml(s[4])).append("</description><icon>")
						.append(HOST).append("/img/").append(s[2]).append(".jpg</icon><path>").append(HOST).append("/media/").append(s[2])
						.append(".flv</path></Stream>\n");
			}
		}
		xml(req, b.append("</Modules>\n"));
	}

	private static void xml(Request req, StringBuilder b) throws IOException {
		req.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + b);
	}
}
