/*
 * Part of the sites stand-in (see SitesStub): podcasts.example's feeds (/<podcast>.xml, RSS 2.0
 * with the iTunes fields when the podcast has an author), their pictures and episode files.
 * Catalogue: podcasts.txt.
 */
package sitesstub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PodcastSite implements SitesStub.Site {

	private static final String CAT = "podcasts";
	private static final String HOST = "http://podcasts.example";
	// podcast|id|title|author|category|description ; episode|podcast id|number|title|days ago
	private final Catalogue catalogue;

	public PodcastSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.indexOf('.') == -1 ? name : name.substring(0, name.indexOf('.'));
		if (path.startsWith("/media/")) {
			String[] e = episode(catalogue, CAT, id);
			if (e != null)
				Media.serve(req, e[3]);
			return;
		}
		String[] p = catalogue.find(CAT, "podcast", 1, id);
		if (p == null)
			return;
		if (path.startsWith("/img/")) {
			Media.serve(req, p[2]);
		} else if (path.equals("/" + id + ".xml")) {
			boolean itunes = !p[3].equals("");
			StringBuilder b = new StringBuilder();
			if (itunes)
				b.append("<itunes:author>").append(Request.xml(p[3])).append("</itunes:author>\n<itunes:category text=\"").append(Request.xml(p[4])).append("\"/>\n");
			b.append("<image><url>").append(HOST).append("/img/").append(p[1]).append(".jpg</url><title>").append(Request.xml(p[2])).append("</title><link>").append(HOST)
					.append("/</link></image>\n");
			req.text("application/rss+xml", rss(p[2], p[5], HOST + "/", b.toString(), itunes, catalogue.records(CAT, "episode"), p[1], HOST + "/media/", "mp3", "audio/mpeg"));
		}
	}

	/** The episode (episode|owner id|number|title|days ago) whose file is named id-number, or null. */
	static String[] episode(Catalogue catalogue, String cat, String id) throws IOException {
		for (String[] e : catalogue.records(cat, "episode"))
			if (id.equals(e[1] + "-" + e[2]))
				return e;
		return null;
	}

	/**
	 * An RSS 2.0 feed of the episodes (episode|owner id|number|title|days ago) whose owner is id,
	 * each with its enclosure mediaBase + id-number.ext.
	 */
	static String rss(String title, String description, String link, String extra, boolean itunes, List<String[]> episodes, String id, String mediaBase, String ext,
			String type) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
				+ (itunes ? " xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"" : "") + ">\n<channel>\n<title>" + Request.xml(title) + "</title>\n<link>" + link
				+ "</link>\n<description>" + Request.xml(description) + "</description>\n<language>fr</language>\n" + extra);
		for (String[] e : episodes) {
			if (!e[1].equals(id))
				continue;
			// Each enclosure gets the fixed length 1000 whatever its file, where RSS 2.0 expects
			// the enclosure's size in bytes. Each pubDate is worked out from the current time
			// minus the catalogue's days ago, so it moves forward from one request to the next.
			String file = mediaBase + id + "-" + e[2] + "." + ext;
			b.append("<item>\n<title>").append(Request.xml(e[3])).append("</title>\n<guid>").append(file).append("</guid>\n<pubDate>")
					.append(rfc822.format(new Date(System.currentTimeMillis() - Long.parseLong(e[4]) * 86400000L))).append("</pubDate>\n<enclosure url=\"").append(file)
					.append("\" length=\"1000\" type=\"").append(type).append("\"/>\n</item>\n");
		}
		return b.append("</channel>\n</rss>\n").toString();
	}
}
