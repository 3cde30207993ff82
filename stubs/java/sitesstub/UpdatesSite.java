/*
 * Part of the sites stand-in (see SitesStub): updates.example, the program's update site: the
 * number of the latest version (/lastversion3.txt, bare digits), the changelog (/changelog.txt,
 * one "= HomePlayer <version> =" block per version, newest first), the download page, and the
 * external playlists (/playlist/playlists.xml naming the lists /playlist/<file>.xml, media lists
 * in the program's import format) with the streams and logos they point at. Every answer carries
 * the catalogue file's time as Last-Modified. Catalogue: updates.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.List;

public class UpdatesSite implements SitesStub.Site {

	private static final String CAT = "updates";
	private static final String HOST = "http://updates.example";
	// version|number|name ; change|version name|text ; playlist|file|name|media type|autolist ;
	// item|file|title|stream name|genre|country
	private final Catalogue catalogue;

	public UpdatesSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		if (path.equals("/lastversion3.txt")) {
			String[] last = latest();
			if (last != null)
				req.text("text/plain", last[1]);
		} else if (path.equals("/changelog.txt")) {
			changelog(req);
		} else if (path.equals("/telechargement.html")) {
			String[] last = latest();
			if (last != null)
				req.text("text/html", "<html><head><title>Téléchargement</title></head><body><h1>Version " + Request.xml(last[2])
						+ "</h1></body></html>\n");
		} else if (path.equals("/playlist/playlists.xml")) {
			playlists(req);
		} else if (path.startsWith("/playlist/") && path.endsWith(".xml")) {
			String[] list = catalogue.find(CAT, "playlist", 1, path.substring(10, path.length() - 4));
			if (list != null)
				medias(req, list);
		} else if (path.startsWith("/streams/") || path.startsWith("/logos/")) {
			String name = path.substring(path.indexOf('/', 1) + 1, path.lastIndexOf('.'));
			String[] item = catalogue.find(CAT, "item", 3, name);
			if (item != null)
				Media.serve(req, item[2]);
		}
	}

	private String[] latest() throws IOException {
		String[] last = null;
		for (String[] v : catalogue.records(CAT, "version")) {
			if (last == null || Long.parseLong(v[1]) > Long.parseLong(last[1]))
				last = v;
		}
		return last;
	}

	private void changelog(Request req) throws IOException {
		List<String[]> versions = catalogue.records(CAT, "version");
		versions.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
		StringBuilder b = new StringBuilder();
		for (String[] v : versions) {
			b.append("= HomePlayer ").append(v[2]).append(" (").append(v[1], 6, 8).append('/').append(v[1], 4, 6).append('/').append(v[1], 0, 4)
					.append(") =\r\n");
			for (String[] c : catalogue.records(CAT, "change")) {
				if (c[1].equals(v[2]))
					b.append("- ").append(c[2]).append("\r\n");
			}
			b.append("\r\n");
		}
		req.text("text/plain", b.toString());
	}

	private void playlists(Request req) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Playlists>\n");
		for (String[] p : catalogue.records(CAT, "playlist")) {
			b.append("  <Playlist>\n    <playlistURl>").append(HOST).append("/playlist/").append(p[1]).append(".xml</playlistURl>\n    <name>")
					.append(Request.xml(p[2])).append("</name>\n    <mediaType>").append(p[3]).append("</mediaType>\n    <autolist>").append(p[4])
					.append("</autolist>\n  </Playlist>\n");
		}
		req.text("text/xml", b.append("</Playlists>\n").toString());
	}

	/**
	 * The list's items as a &lt;Medias&gt; document, one element per item named after its class.
	 */
	private void medias(Request req, String[] list) throws IOException {
		boolean radio = list[3].equals("WEBRADIO");
		String element = radio ? "WEBRadio" : list[3].equals("WEBTV") ? "WEBTV" : null;
		if (element == null)
			return;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Medias>\n");
		for (String[] i : catalogue.records(CAT, "item")) {
			if (!i[1].equals(list[1]))
				continue;
			b.append("  <").append(element).append(">\n    <title>").append(Request.xml(i[2])).append("</title>\n    <path>").append(HOST)
					.append("/streams/").append(i[3]).append(radio ? ".mp3" : ".flv").append("</path>\n    <genre>").append(Request.xml(i[4]))
					.append("</genre>\n    <icon>").append(HOST).append("/logos/").append(i[3]).append(".png</icon>\n    <country>")
					.append(Request.xml(i[5])).append("</country>\n  </").append(element).append(">\n");
		}
		req.text("text/xml", b.append("</Medias>\n").toString());
	}
}
