package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Playlist;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FreeboxFtpServer;
import tomcat.EmbeddedTomcat;
import usethemall.UseThemAllServer;

/**
 * The embedded web server as HomePlayer starts it: pages and skins, port fallback, servlets.
 */
class WebServerTest {

	private static final String FREEPLAYER = "Mozilla/4.0 (FreePlayer)";

	private static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0";

	@TempDir
	static Path home;

	@BeforeAll
	static void setUp() {
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		HomePlayer.tomcat = null;
	}

	@AfterEach
	void stop() {
		HomePlayer.stopTomcat();
	}

	@Test
	void servesPagesInTheSkinOfTheAgentAndStartsAgainAfterAStop() throws Exception {
		int port = freePort();
		UserConfig.shareInstance().set("Options", "HttpPort", port);
		HomePlayer.startTomcat();
		assertEquals(port, HomePlayer.getHttpPort());

		String tv = get("/index.jsp", FREEPLAYER);
		assertTrue(tv.contains("<meta name=\"refresh\" content=\"10;url=/index.jsp\">"), tv);
		assertTrue(tv.contains("<link rel=\"home\" href=\"/index.jsp\">"), tv);
		assertTrue(tv.contains("<a href=\"/medias.jsp?type=MUSIC\">"), tv);
		String web = get("/", BROWSER);
		assertTrue(web.contains("[<a href=\"/index.jsp\">home</a>]"), web);
		assertFalse(web.contains("<link rel="), web);
		assertTrue(new File(home.toFile(), "webserver_access.log").isFile());

		HomePlayer.stopTomcat();
		assertThrows(IOException.class, () -> get("/index.jsp", FREEPLAYER));
		HomePlayer.startTomcat();
		assertTrue(get("/index.jsp", FREEPLAYER).contains("<link rel=\"home\""));
	}

	@Test
	void takenPortFallsBackOnTheUseThemAllPort() throws Exception {
		assumeTrue(isFree(UseThemAllServer.PORT), "UseThemAll's port is in use");
		UserConfig.shareInstance().set("Options", "HttpPort", UseThemAllServer.PORT);
		// another program on the port, not UseThemAll: nothing to fall back on
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", UseThemAllServer.PORT), 0);
		other.start();
		try {
			assertThrows(EmbeddedTomcat.StartException.class, () -> HomePlayer.startTomcat());
		} finally {
			other.stop(0);
		}
		// left running until this test JVM ends
		UseThemAllServer.start(UseThemAllServer.PORT);
		try {
			HomePlayer.startTomcat();
			assertNotEquals(UseThemAllServer.PORT, HomePlayer.getHttpPort());
			assertTrue(UseThemAllTool.isUseThemAllActivated());
			assertTrue(get("/index.jsp", FREEPLAYER).contains("<link rel=\"home\""));
		} finally {
			HomePlayer.stopTomcat();
			UseThemAllTool.releasePort(HomePlayer.getHttpPort());
			UseThemAllTool.setUseThemAllActivated(false);
		}
	}

	@Test
	void relaysAFileOfTheFreeboxFtpServer() throws Exception {
		UserConfig.shareInstance().set("Options", "HttpPort", freePort());
		HomePlayer.startTomcat();

		File ftpRoot = home.resolve("ftp").toFile();
		FtpServer ftp = FreeboxFtpServer.start("secret", ftpRoot);
		byte[] content = new byte[100000];
		Arrays.fill(content, (byte) 7);
		content[99999] = 1;
		Files.write(new File(ftpRoot, "Disque dur/Video/mon film.avi").toPath(), content);
		try {
			Film film = new Film();
			film.setPath("ftp://freebox:secret@127.0.0.1/Disque dur/Video/mon film.avi");
			assertArrayEquals(content, readBytes(film.getPlayPath(), FREEPLAYER));
		} finally {
			ftp.stop();
		}
	}

	@Test
	void servesThePlaylistVlcIsToldToPlay() throws Exception {
		UserConfig.shareInstance().set("Options", "HttpPort", freePort());
		HomePlayer.startTomcat();
		PrintStream m3u = VLCControl.shareInstance().createPlayList(VLCControl.getFreePlayerFile());
		m3u.println("#EXTINF:0,Été");
		m3u.println("/films/été.avi");
		m3u.println("#EXTINF:0,Relatif");
		m3u.println("media/clip.avi");
		m3u.close();
		String url = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/freeplayer.m3u";
		assertArrayEquals(Files.readAllBytes(VLCControl.getFreePlayerFile().toPath()), readBytes(url, "VLC"));
		// read as a playlist over http, a relative entry is taken from the playlist's address
		Playlist served = new Playlist();
		served.setPath(url);
		assertEquals(url.replace("freeplayer.m3u", "media/clip.avi"), ((MediaItem) served.getItems().get(1)).getPath());
	}

	@Test
	void metaEncodedParametersReachThePageDecoded() throws Exception {
		UserConfig.shareInstance().set("Options", "HttpPort", freePort());
		HomePlayer.startTomcat();
		HttpURLConnection conn = open("/skins/hpweb/action.jsp?next=http_p3A_p2F_p2F127.0.0.1_p3A1234_p2Fmon__flux&metaEncode=true", FREEPLAYER);
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		assertEquals("http://127.0.0.1:1234/mon_flux", conn.getHeaderField("Location"));
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static boolean isFree(int port) {
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static HttpURLConnection open(String path, String agent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + HomePlayer.getHttpPort() + path).openConnection();
		conn.setRequestProperty("User-Agent", agent);
		return conn;
	}

	private static String get(String path, String agent) throws IOException {
		HttpURLConnection conn = open(path, agent);
		assertEquals(200, conn.getResponseCode());
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static byte[] readBytes(String url, String agent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", agent);
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
