package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.galbetec.data.Music;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.BookmarkManager;
import org.galbetec.util.Bookmarks;
import org.galbetec.util.DEEZERParser;
import org.galbetec.util.FavoriteManager;
import org.galbetec.util.HPSession;
import org.galbetec.util.SitesTest;
import org.galbetec.util.UserConfig;
import org.galbetec.util.WebUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
	}
}
