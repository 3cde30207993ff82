package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.galbetec.data.Music;
import org.galbetec.data.RSSChannel;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.BookmarkManager;
import org.galbetec.util.Bookmarks;
import org.galbetec.util.DEEZERParser;
import org.galbetec.util.FavoriteManager;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.SitesTest;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.WebUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The servlets and pages that use the web-site clients, served by the embedded web server as
 * HomePlayer starts it, the sites answered by the stand-in.
 */
class OnlineWebTest extends SitesTest {

	@BeforeAll
	static void startTomcat() throws Exception {
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		try (ServerSocket socket = new ServerSocket(0)) {
			UserConfig.shareInstance().set("Options", "HttpPort", socket.getLocalPort());
		}
		HomePlayer.startTomcat();
	}

	@AfterAll
	static void stopTomcat() {
		HomePlayer.stopTomcat();
		// the next test class starts a server of its own, logging in its own home
		HomePlayer.tomcat = null;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("/") ? "http://127.0.0.1:" + HomePlayer.getHttpPort() + url : url).openConnection();
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (FreePlayer)");
		assertEquals(200, conn.getResponseCode(), url);
		return conn;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
	}

	@Test
	void clipPagesResolvedByGetwebclip() throws Exception {
		String[][] pages = {
				{ "http://www.dailymotion.com/video/x1a003", "http://www.dailymotion.com/get/x1a003.flv?key=" },
				{ "http://www.tvzone.example/video/tz101", "http://www.tvzone.example/media/tz101.flv" },
				{ "http://www.veoh.com/videos/v6500836PfFDWfK9", "http://veoh.example/media/v6500836PfFDWfK9.flv" } };
		for (String[] page : pages) {
			WEBVideoStream video = new WEBVideoStream();
			video.setPath(page[0]);
			assertTrue(video.getPlayPath().contains("/getwebclip?ID="), video.getPlayPath());
			assertTrue(get(video.getPlayPath()).startsWith("#EXTM3U\n" + page[1]), page[0]);
		}
		WEBClip clip = new WEBClip();
		clip.setPath("30658140");
		assertEquals("#EXTM3U\nhttp://launchtoday.fr.launch.yahoo.com/media/30658140.wmv\n", get(clip.getPlayPath()));
	}

	@Test
	void deezerPlaylistsAndATracksM3U() throws Exception {
		assertFalse(DEEZERParser.authenticate("demo@homeplayer.example", "faux"));
		assertTrue(new DEEZERParser().getPlaylists().isEmpty());
		assertTrue(DEEZERParser.authenticate("demo@homeplayer.example", "demo"));
		Vector<WEBRadio> radios = new DEEZERParser().getPlaylists();
		assertEquals(2, radios.size());
		assertEquals("Deezer - Rock du dimanche", radios.get(0).getTitle());
		String[] m3u = get(radios.get(0).getPlayPath()).split("\n");
		assertEquals(7, m3u.length);
		assertEquals("#EXTINF:0,1 - AC/DC - Back in Black", m3u[1]);
		assertEquals("http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getdeezer?ID=9001", m3u[2]);
		assertEquals("#EXTM3U\nhttp://deezer.example/media/9001.mp3\n", get(m3u[2]));
	}

	@Test
	void servicePagesAndFavoritesAndBookmarksKeptAcrossARestart() throws Exception {
		String index = get("/index.jsp");
		for (String page : new String[] { "vod", "dailymotion", "bacine", "slideshow", "favorites" }) {
			assertTrue(index.contains("<a href=\"/" + page + ".jsp\">"), page);
		}
		assertTrue(get("/vod.jsp?module=" + WebUtil.urlEncode("Démo") + "&section=Nature&playlist=" + WebUtil.urlEncode("Les ours")).contains("Oursons en forêt"));
		assertTrue(get("/bacine.jsp?list=week").contains("<b>Le Beau Gosse</b>"));
		assertTrue(get("/slideshow.jsp").contains("Aucune musique en cours."));
		Music playing = new Music();
		playing.setArtist("AC/DC");
		playing.setTitle("Back in Black");
		playing.setPath("http://seeqpod.example/media/7001.mp3");
		HPSession.set("CURRENT_MEDIA", playing);
		String slide = get("/slideshow.jsp");
		assertTrue(slide.contains("<meta name=\"refresh\" content=\"5;url=/slideshow.jsp?n=1\">"), slide);
		assertTrue(slide.contains("<img src=\"/slideshow.jsp?picture=0\">"), slide);
		// the TV gets the picture from the web server
		HttpURLConnection picture = open("/slideshow.jsp?picture=0");
		assertEquals("image/jpeg", picture.getContentType());
		assertEquals(0xD8, picture.getInputStream().readAllBytes()[1] & 0xFF);
		// an artist named with a dollar sign finds its picture in the music's folder
		File folder = Files.createDirectories(home.resolve("kesha")).toFile();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "Ke$ha.jpg"));
		Music dollar = new Music();
		dollar.setArtist("Ke$ha");
		dollar.setTitle("TikTok");
		dollar.setPath(new File(folder, "TikTok.mp3").getAbsolutePath());
		HPSession.set("CURRENT_MEDIA", dollar);
		get("/slideshow.jsp");
		assertTrue(HPSession.get("SLIDESHOW_PICTURES").toString().contains("Ke$ha.jpg"));
		HPSession.set("CURRENT_MEDIA", null);
		String search = get("/dailymotion.jsp?tag=dany+boon");
		assertTrue(search.contains(">Dany Boon en interview</a>"), search);

		get("/favorites.jsp?service=Dailymotion&name=dany&url=" + WebUtil.urlEncode("/dailymotion.jsp?tag=dany"));
		get("/favorites.jsp?service=Dailymotion&name=chats&url=" + WebUtil.urlEncode("/dailymotion.jsp?tag=chat"));
		get("/favorites.jsp?service=Dailymotion&remove=1");
		File film = new File(home.toFile(), "film.avi");
		film.createNewFile();
		Bookmarks bookmarks = BookmarkManager.getInstance().getBookmarks(film);
		bookmarks.put(new Bookmarks.Item(125));
		BookmarkManager.getInstance().setBookmarks(film, bookmarks);
		// a new start reads both files back
		for (Class<?> manager : new Class<?>[] { FavoriteManager.class, BookmarkManager.class }) {
			Field instance = manager.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		assertEquals("[chats (/dailymotion.jsp?tag=chat)]", FavoriteManager.getInstance().getFavorites("Dailymotion").toString());
		assertTrue(get("/favorites.jsp").contains("<a href=\"/dailymotion.jsp?tag=chat\">chats</a>"));
		assertEquals(125, BookmarkManager.getInstance().getBookmarks(film).iterator().next().getTime());
		// a truncated favorites file is started over
		Files.writeString(home.resolve("favorites.xml"), "<map><entry>");
		Field instance = FavoriteManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		assertFalse(get("/favorites.jsp").contains("chats"));
	}

	@Test
	void playingAWebRadioShowsTheSongItPlaysNow() throws Exception {
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		HPConf.set(HPConf.VLC_EXE, new File("stubs/vlc/vlc").getAbsolutePath());
		try (ServerSocket socket = new ServerSocket(0)) {
			HPConf.set(HPConf.VLC_HTTP_PORT, socket.getLocalPort());
		}
		// VLC reaches the stations through the sites stand-in
		HPConf.set(HPConf.VLC_CMD_OPTION, HPConf.getString(HPConf.VLC_CMD_OPTION) + " --http-proxy=127.0.0.1:" + System.getProperty("http.proxyPort"));
		// programme pages of this machine: one giving a song, one that does not
		HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pages.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().equals("/chanson") ? "Artiste P - Titre P\nhttp://127.0.0.1/p.png\n" : "Bienvenue\n")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		pages.start();
		String programmes = "http://127.0.0.1:" + pages.getAddress().getPort();
		// station, programme page, what play.jsp shows after the radio's title (the song from VLC when null)
		String[][] radios = { { "1004", "", null }, { "7733", "", null },
				{ "1001", programmes + "/chanson", "<p><img src=\"http://127.0.0.1/p.png\"> Artiste P - Titre P</p>" }, { "1002", programmes + "/autre", "<p>Flux : " } };
		List<WEBRadio> stored = new ArrayList<WEBRadio>();
		for (String[] r : radios) {
			WEBRadio radio = new WEBRadio();
			radio.setTitle("Radio " + r[0]);
			radio.setPath("http://www.shoutcast.com/sbin/tunein-station.pls?id=" + r[0]);
			radio.setProgrammURL(r[1]);
			HPDB.insertMedia(radio);
			stored.add(radio);
		}
		try {
			for (int i = 0; i < radios.length; i++) {
				get("/play.jsp?type=" + WEBRadio.nomType + "&item=" + stored.get(i).getGUID());
				String expected = radios[i][2];
				if (expected == null) {
					// what the station's own page says it plays
					WEBRadio station = new WEBRadio();
					station.setPath(stored.get(i).getPath());
					Music now = station.getShoutCastMusic();
					expected = "<p>" + now.getArtist() + " - " + now.getTitle() + "</p>";
				}
				expected = "<p>En cours : Radio " + radios[i][0] + "</p>\n" + expected;
				String page = get("/play.jsp");
				for (int wait = 0; wait < 50 && !page.contains(expected); wait++) {
					Thread.sleep(200);
					page = get("/play.jsp");
				}
				assertTrue(page.contains(expected), page);
			}
		} finally {
			VLCControl.shareInstance().kill();
			pages.stop(0);
		}
	}

	@Test
	void anRssChannelShowsItsEntriesThoseNotSeenYetMarked() throws Exception {
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		File feed = new File(home.toFile(), "actus.xml");
		String first = "<item><title>Première</title><description>Le résumé</description><pubDate>Mon, 14 Dec 2026 08:00:00 +0100</pubDate></item>";
		Files.writeString(feed.toPath(), "<rss version=\"2.0\"><channel><title>Actus</title>" + first + "</channel></rss>");
		RSSChannel channel = new RSSChannel();
		channel.setTitle("Actus");
		channel.setPath(feed.toURI().toString());
		RSSChannel noFeed = new RSSChannel();
		noFeed.setTitle("Sans flux");
		noFeed.setPath("http://127.0.0.1:" + HomePlayer.getHttpPort() + "/index.jsp");
		HPDB.insertMedia(channel);
		HPDB.insertMedia(noFeed);
		assertTrue(get("/index.jsp").contains("<a href=\"/medias.jsp?type=RSS\">Actualités RSS</a>"));
		String page = "/medias.jsp?type=RSS&item=" + WebUtil.urlEncode(channel.getGUID());
		assertTrue(get("/medias.jsp?type=RSS").contains("<a href=\"" + page + "\">Actus</a>"));
		assertTrue(get(page).contains("<p><b>Nouveau</b> Première (14/12/2026"));
		Files.writeString(feed.toPath(), "<rss version=\"2.0\"><channel><title>Actus</title>"
				+ "<item><title>Seconde</title><pubDate>Tue, 15 Dec 2026 08:00:00 +0100</pubDate></item>" + first + "</channel></rss>");
		String again = get(page);
		assertTrue(again.contains("<p><b>Nouveau</b> Seconde (") && again.contains("<p>Première (") && again.contains("Le résumé</p>"), again);
		assertTrue(get("/medias.jsp?type=RSS&item=" + WebUtil.urlEncode(noFeed.getGUID())).contains("<p>Le flux de Sans flux est illisible.</p>"));
	}
}
