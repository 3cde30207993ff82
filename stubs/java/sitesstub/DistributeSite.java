/*
 * Part of the sites stand-in (see SitesStub): distribute.example, the host of the resources the
 * program's DistributeUtil downloads: /webclip.xml, the web clips of webclips.txt (those the clip
 * player site serves) in the program's import format with their top positions, and
 * /xmltvfr.xml, an XMLTV guide of today and the next two days (Paris time) computed from the
 * weekly schedule. Catalogue: distribute.txt (and webclips.txt).
 */
package sitesstub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DistributeSite implements SitesStub.Site {

	private static final String CAT = "distribute";
	static final int GUIDE_DAYS = 3;
	// top|position|clip id ; channel|guide id|name ;
	// show|guide id|days|HH:mm|minutes|title|category|description
	private final Catalogue catalogue;

	public DistributeSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		String path = req.path();
		if (path.equals("/webclip.xml")) {
			req.setLastModified(Math.max(catalogue.lastModified(CAT), catalogue.lastModified(YahooLaunchSite.CAT)));
			webClips(req);
		} else if (path.equals("/xmltvfr.xml")) {
			guide(req);
		}
	}

	private void webClips(Request req) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Medias>\n");
		for (String[] c : catalogue.records(YahooLaunchSite.CAT, "clip")) {
			String[] top = catalogue.find(CAT, "top", 2, c[1]);
			b.append("  <WEBClip>\n    <title>").append(Request.xml(c[3])).append("</title>\n    <path>").append(c[1]).append("</path>\n    <genre>")
					.append(Request.xml(c[4])).append("</genre>\n    <artist>").append(Request.xml(c[2]))
					.append("</artist>\n    <icon>http://launchtoday.fr.launch.yahoo.com/media/").append(c[1]).append(".jpg</icon>\n    <topPosition>")
					.append(top == null ? "0" : top[1]).append("</topPosition>\n  </WEBClip>\n");
		}
		req.text("text/xml", b.append("</Medias>\n").toString());
	}

	private void guide(Request req) throws IOException {
		TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
		SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z");
		xmltv.setTimeZone(paris);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n<tv generator-info-name=\"distribute.example\">\n");
		for (String[] c : catalogue.records(CAT, "channel"))
			b.append("  <channel id=\"").append(c[1]).append("\">\n    <display-name>").append(Request.xml(c[2])).append("</display-name>\n  </channel>\n");
		Calendar day = Calendar.getInstance(paris);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int d = 0; d < GUIDE_DAYS; d++, day.add(Calendar.DATE, 1)) {
			// 1 = Monday ... 7 = Sunday
			int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			for (String[] s : catalogue.records(CAT, "show")) {
				if (!s[2].equals("*") && s[2].indexOf((char) ('0' + weekDay)) == -1)
					continue;
				Calendar start = (Calendar) day.clone();
				start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s[3].substring(0, 2)));
				start.set(Calendar.MINUTE, Integer.parseInt(s[3].substring(3, 5)));
				Calendar stop = (Calendar) start.clone();
				stop.add(Calendar.MINUTE, Integer.parseInt(s[4]));
				b.append("  <programme start=\"").append(xmltv.format(start.getTime())).append("\" stop=\"").append(xmltv.format(stop.getTime()))
						.append("\" channel=\"").append(s[1]).append("\">\n    <title lang=\"fr\">").append(Request.xml(s[5]))
						.append("</title>\n    <desc lang=\"fr\">").append(Request.xml(s[7])).append("</desc>\n    <category lang=\"fr\">")
						.append(Request.xml(s[6])).append("</category>\n  </programme>\n");
			}
		}
		req.text("text/xml", b.append("</tv>\n").toString());
	}
}
