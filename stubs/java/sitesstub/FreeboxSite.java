/*
 * Part of the sites stand-in (see SitesStub): mafreebox.freebox.fr, the Freebox's TV playlist
 * (/freeboxtv/playlist.m3u): the TV channels ("NNN - title" and their rtsp stream) and the radios
 * (four-digit numbers, with the audio track to pick). Catalogue: freebox.txt.
 */
package sitesstub;

import java.io.IOException;

public class FreeboxSite implements SitesStub.Site {

	static final String CAT = "freebox";
	private static final String STREAM = "rtsp://mafreebox.freebox.fr/fbxtv_pub/stream?namespace=1&service=";
	// tv|number|title|logo name|genre ; radio|number|title|audio track
	private final Catalogue catalogue;

	public FreeboxSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		if (!req.path().equals("/freeboxtv/playlist.m3u"))
			return;
		StringBuilder b = new StringBuilder("#EXTM3U\n");
		for (String[] tv : catalogue.records(CAT, "tv")) {
			b.append("#EXTINF:0,").append(tv[1]).append(" - ").append(tv[2]).append('\n');
			b.append(STREAM).append(Integer.parseInt(tv[1]) + 200).append("&flavour=sd\n");
		}
		for (String[] radio : catalogue.records(CAT, "radio")) {
			b.append("#EXTINF:0,").append(radio[1]).append(" - ").append(radio[2]).append('\n');
			b.append("#EXTVLCOPT:no-video\n");
			b.append("#EXTVLCOPT:audio-track-id=").append(radio[3]).append('\n');
			b.append(STREAM).append(radio[1]).append('\n');
		}
		req.text("audio/x-mpegurl", b.toString());
	}
}
