/*
 * Stand-in for the web sites the program names (these machines have no internet): one HTTP server
 * that the program's JVM uses as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N),
 * so no URL in the code changes. Requests arrive with an absolute URI (or a Host header); the
 * site registered for that host computes its answer from the small catalogue shipped in
 * stubs/sites/catalogue. Unknown hosts and paths get 404. Requests for this machine (127.0.0.1,
 * localhost) are relayed to it, since VLC sends every request through its proxy.
 *
 * Run: java -cp target/classes sitesstub.SitesStub <port> [catalogue folder]
 */
package sitesstub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SitesStub {

	/**
	 * One per host: answers a request through the Request helpers; not answering means 404.
	 */
	public interface Site {
		void handle(Request req) throws IOException;
	}

	/**
	 * Implemented by sites hosting clip pages, so that the clip resolvers (keepvid) find the
	 * video file behind a page URL.
	 */
	public interface ClipPages {
		/** The direct video URL of the page, or null when the page is not one of this site's clips. */
		String videoFileFor(String pageUrl) throws IOException;
	}

	private final Map<String, Site> sites = new LinkedHashMap<String, Site>();
	private final Catalogue catalogue;
	private HttpServer server;

	public SitesStub(File catalogueDir) {
		catalogue = new Catalogue(catalogueDir);
		register("www.shoutcast.com", new ShoutcastSite(catalogue));
		register("*.shoutcast.example", sites.get("www.shoutcast.com"));
		AllocineSite allocine = new AllocineSite(catalogue);
		register("www.allocine.fr", allocine);
		register("a69.g.akamai.net", allocine);
		register("www.dailymotion.com", new DailymotionSite(catalogue));
		register("keepvid.com", new KeepVidSite(this));
		GoogleImagesSite images = new GoogleImagesSite(catalogue);
		register("images.google.fr", images);
		register("images.example", images);
		register("launchtoday.fr.launch.yahoo.com", new YahooLaunchSite(catalogue));
		register("media-portal.example", new MediaPortalSite(catalogue));
		register("deezer.example", new DeezerSite(catalogue));
		register("seeqpod.example", new SeeqpodSite(catalogue));
		register("slothradio.example", new SlothRadioSite(catalogue));
		register("www.tvzone.example", new TvZoneSite(catalogue));
		register("veoh.example", new VeohSite(catalogue));
		register("www.veoh.com", sites.get("veoh.example"));
		register("podcasts.example", new PodcastSite(catalogue));
		register("replay.example", new ReplaySite(catalogue));
		register("updates.example", new UpdatesSite(catalogue));
		register("distribute.example", new DistributeSite(catalogue));
		register("mafreebox.freebox.fr", new FreeboxSite(catalogue));
		register("adsl.free.fr", new AdslFreeSite(catalogue));
		register("127.0.0.1", Request::relay);
		register("localhost", Request::relay);
	}

	/**
	 * host is a name ("www.example.org") or a domain pattern ("*.example.org").
	 */
	public void register(String host, Site site) {
		sites.put(host.toLowerCase(), site);
	}

	public Site getSite(String host) {
		host = host.toLowerCase();
		Site site = sites.get(host);
		if (site != null)
			return site;
		for (Map.Entry<String, Site> e : sites.entrySet()) {
			if (e.getKey().startsWith("*.") && host.endsWith(e.getKey().substring(1)))
				return e.getValue();
		}
		return null;
	}

	public List<ClipPages> getClipSites() {
		List<ClipPages> list = new ArrayList<ClipPages>();
		for (Site site : sites.values()) {
			if (site instanceof ClipPages && !list.contains(site))
				list.add((ClipPages) site);
		}
		return list;
	}

	/**
	 * Listens on 127.0.0.1; port 0 takes a free port. Returns the port.
	 */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::dispatch);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sites-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	/**
	 * Starts on the given port (0: a free one, e.g. one that the VLC stand-in is told too) and
	 * makes this JVM use it as its HTTP proxy (127.0.0.1 stays direct).
	 */
	public static SitesStub startAsProxy(File catalogueDir, int port) throws IOException {
		SitesStub stub = new SitesStub(catalogueDir);
		port = stub.start(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return stub;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Request req = new Request(ex);
		try {
			Site site = getSite(req.host());
			if (site != null)
				site.handle(req);
			if (!req.isAnswered())
				req.notFound();
		} catch (Exception e) {
			e.printStackTrace();
			if (!req.isAnswered())
				req.error(500, e.toString());
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 3128;
		File dir = new File(args.length > 1 ? args[1] : "stubs/sites/catalogue");
		SitesStub stub = new SitesStub(dir);
		System.out.println("Sites stand-in listening on 127.0.0.1:" + stub.start(port) + " (catalogue " + dir.getAbsolutePath() + ")");
	}
}
