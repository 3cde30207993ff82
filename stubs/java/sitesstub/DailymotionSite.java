/*
 * Part of the sites stand-in (see SitesStub): www.dailymotion.com's RSS lists (newest, most viewed
 * and best rated of the week, tag search), PAGE items a page, and the video pages, thumbnails and
 * video files they link to. Catalogue: dailymotion.txt.
 */
package sitesstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailymotionSite implements SitesStub.Site, SitesStub.ClipPages {

	private static final String CAT = "dailymotion";
	static final int PAGE = 5;
	// video|id|title|tags|views|rating|hours ago
	private static final int ID = 1, TITLE = 2, TAGS = 3, VIEWS = 4, RATING = 5, AGE = 6;
	private static final String HOST = "http://www.dailymotion.com";

	private final Catalogue catalogue;

	public DailymotionSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		Matcher m;
		if ((m = Pattern.compile("/rss/(visited-week/|rated-week/|relevance/search/([^/]+)/)?(\\d+)").matcher(path)).matches()) {
			List<String[]> videos = new ArrayList<String[]>();
			String list = m.group(1) == null ? "" : m.group(1);
			String tag = m.group(2) == null ? null : Request.decode(m.group(2));
			for (String[] v : catalogue.records(CAT, "video")) {
				// The week lists keep only videos at most 168 hours (7 × 24) old, judged by the
				// catalogue's hours-ago field rather than a real upload date; the plain newest
				// list keeps every video.
				if (tag != null ? Catalogue.matchesAll(v[TITLE] + " " + v[TAGS], tag) : list.equals("") || Integer.parseInt(v[AGE]) <= 7 * 24)
					videos.add(v);
			}
			if (tag != null)
				videos.sort(Comparator.comparingInt((String[] v) -> -Catalogue.score(v[TITLE] + " " + v[TAGS], tag)).thenComparingInt(v -> -Integer.parseInt(v[VIEWS])));
			else
				videos.sort(Comparator.comparingInt((String[] v) -> list.startsWith("visited") ? -Integer.parseInt(v[VIEWS])
						: list.startsWith("rated") ? -Integer.parseInt(v[RATING]) : Integer.parseInt(v[AGE])));
			rss(req, videos, Integer.parseInt(m.group(3)), tag);
		} else if ((m = Pattern.compile("/(video|thumbnail|get)/([a-z0-9]+)[^/]*").matcher(path)).matches()) {
			String[] v = catalogue.find(CAT, "video", ID, m.group(2));
			if (v == null)
				return;
			if (m.group(1).equals("video"))
				req.text("text/html", "<html><head><title>" + Request.xml(v[TITLE]) + " - Dailymotion</title></head><body><h1>" + Request.xml(v[TITLE])
						+ "</h1><embed src=\"" + HOST + "/swf/" + v[ID] + "\" type=\"application/x-shockwave-flash\"></embed></body></html>\n");
			else
				Media.serve(req, v[TITLE]);
		}
	}

	private void rss(Request req, List<String[]> videos, int page, String tag) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n<title>Dailymotion"
				+ (tag == null ? "" : " - " + Request.xml(tag)) + "</title>\n<link>" + HOST + "/</link>\n");
		for (int i = (page - 1) * PAGE; i >= 0 && i < videos.size() && i < page * PAGE; i++) {
			String[] v = videos.get(i);
			b.append("<item>\n<title>").append(Request.xml(v[TITLE])).append("</title>\n<link>").append(page(v)).append("</link>\n<guid>").append(page(v))
					.append("</guid>\n<media:thumbnail url=\"").append(HOST).append("/thumbnail/").append(v[ID]).append(".jpg\" height=\"120\" width=\"160\"/>\n</item>\n");
		}
		req.text("application/rss+xml", b.append("</channel>\n</rss>\n").toString());
	}

	private static String page(String[] v) {
		return HOST + "/video/" + v[ID];
	}

	public String videoFileFor(String pageUrl) throws IOException {
		Matcher m = Pattern.compile("http://(www\\.)?dailymotion\\.com/video/([a-z0-9]+).*").matcher(pageUrl);
		if (m.matches() && catalogue.find(CAT, "video", ID, m.group(2)) != null)
			return HOST + "/get/" + m.group(2) + ".flv";
		return null;
	}
}
