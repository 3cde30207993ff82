/*
 * Part of the sites stand-in (see SitesStub): images.google.fr's image search (results ranked by
 * how many of the asked words an image's keywords hold) and images.example, which serves the
 * pictures found. Catalogue: images.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleImagesSite implements SitesStub.Site {

	private static final String CAT = "images";
	/** Results a page. */
	static final int MAX = 20;
	// image|path on images.example|keywords
	private final Catalogue catalogue;

	public GoogleImagesSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		if (req.host().equals("images.example")) {
			String[] image = catalogue.find(CAT, "image", 1, Request.decode(req.path().substring(1)));
			if (image != null)
				Media.serve(req, image[2]);
			return;
		}
		if (!req.path().equals("/images") || req.param("q") == null)
			return;
		String q = req.param("q");
		List<String[]> found = new ArrayList<String[]>();
		for (String[] image : catalogue.records(CAT, "image")) {
			if (Catalogue.score(image[2], q) > 0)
				found.add(image);
		}
		found.sort((a, b) -> Catalogue.score(b[2], q) - Catalogue.score(a[2], q));
		StringBuilder b = new StringBuilder("<html><head><title>" + Request.xml(q) + " - Recherche d'images Google</title></head><body>\n<script>\n");
		for (int i = 0; i < found.size() && i < MAX; i++) {
			String[] image = found.get(i);
			String name = image[1].substring(image[1].lastIndexOf('/') + 1);
			b.append("dyn.Img(\"/imgres?imgurl=").append(image[1]).append("&start=").append(i).append("\",\"\",\"tbn").append(i).append("\",\"images.example/")
					.append(image[1]).append("\",\"160\",\"120\",\"").append(Request.xml(image[2])).append("\",\"\",\"\",\"160 x 120 - 4k\",\"")
					.append(name.substring(name.lastIndexOf('.') + 1)).append("\",\"images.example\",\"\",\"\");\n");
		}
		req.text("text/html", b.append("</script>\n</body></html>\n").toString());
	}
}
