package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.galbetec.data.MediaItem;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.WebUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FreeboxFtpServer;

/**
 * freenav.jsp browses the Freebox's disk over FTP, its media playing through /getstream, and
 * plays the discs of the CD/DVD drives.
 */
class FreeNavPageTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void startTomcat() throws Exception {
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		try (ServerSocket socket = new ServerSocket(0)) {
			UserConfig.shareInstance().set("Options", "HttpPort", socket.getLocalPort());
		}
		HomePlayer.startTomcat();
	}

	@AfterAll
	static void stopTomcat() {
		HomePlayer.stopTomcat();
		VLCControl.shareInstance().kill();
	}

	@Test
	void browsesTheFreeboxDiskOverFtpAndRelaysItsMedia() throws Exception {
		File root = home.resolve("ftp").toFile();
		FtpServer ftp = FreeboxFtpServer.start("secret", root);
		byte[] film = new byte[150000];
		new Random(2).nextBytes(film);
		Files.write(new File(root, "Disque dur/Video/mon film.avi").toPath(), film);
		HPConf.set(HPConf.FTP_HOST, "127.0.0.1");
		HPConf.set(HPConf.FTP_PASSWD, "secret");
		HPConf.set(HPConf.FTP_ACTIVATED, true);
		try {
			String ftpRoot = "ftp://freebox:secret@127.0.0.1";
			// a refused login is not kept: the next page logs in again
			HPConf.set(HPConf.FTP_PASSWD, "wrong");
			assertTrue(get("/freenav.jsp").contains("Freebox injoignable"));
			HPConf.set(HPConf.FTP_PASSWD, "secret");
			assertTrue(get("/freenav.jsp?path=" + WebUtil.urlEncode(ftpRoot + "/Disque dur")).contains("[Video]</a>"));
			String top = get("/freenav.jsp");
			assertTrue(top.contains("<a href=\"/freenav.jsp?path=" + WebUtil.urlEncode(ftpRoot) + "\">[Freebox HD]</a>"), top);
			String disk = get("/freenav.jsp?path=" + WebUtil.urlEncode(ftpRoot + "/Disque dur"));
			assertTrue(disk.contains("[Enregistrements]</a>") && disk.contains("[Video]</a>"), disk);

			String video = get("/freenav.jsp?path=" + WebUtil.urlEncode(ftpRoot + "/Disque dur/Video"));
			Matcher play = Pattern.compile("&play=([^\"]*)\"><img src=\"/freenav/images/videoicon.gif\" border=\"0\"> mon film.avi</a>").matcher(video);
			assertTrue(play.find(), video);
			MediaItem item = new FreeNavService().makeMediaItem(WebUtil.urlDecode(play.group(1)));
			assertEquals(ftpRoot + "/Disque dur/Video/mon film.avi", item.getPath());
			assertArrayEquals(film, readBytes(item.getPlayPath()));

			// relaying a missing file closes its connection too; the pages keep one
			((HttpURLConnection) new URL("http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getstream?stream="
					+ WebUtil.urlEncode(ftpRoot + "/Disque dur/Video/absent.avi")).openConnection()).getResponseCode();
			FtpStatistics stats = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
			for (int i = 0; i < 50 && stats.getCurrentConnectionNumber() > 1; i++)
				Thread.sleep(100);
			assertEquals(1, stats.getCurrentConnectionNumber());
		} finally {
			HPConf.set(HPConf.FTP_ACTIVATED, false);
			ftp.stop();
		}
	}

	@Test
	void theRootsListTheDrivesWhoseDiscsPlayOnVLC() throws Exception {
		HPConf.set(HPConf.VLC_EXE, new File("stubs/vlc/vlc").getAbsolutePath());
		try (ServerSocket socket = new ServerSocket(0)) {
			HPConf.set(HPConf.VLC_HTTP_PORT, socket.getLocalPort());
		}
		HPConf.set(HPConf.DVD_AUDIO, "fr");
		HPConf.set(HPConf.DVD_SPU, "en");
		String roots = get("/freenav.jsp");
		assertTrue(roots.contains("<a href=\"/freenav.jsp?disc=%2Fdev%2Fdvd\">") && roots.contains("<a href=\"/freenav.jsp?disc=%2Fdev%2Fcdrom\">"), roots);

		get("/freenav.jsp?disc=%2Fdev%2Fdvd");
		String m3u = Files.readString(VLCControl.getFreePlayerFile().toPath());
		assertTrue(m3u.contains("#EXTVLCOPT:audio-language=fr\n#EXTVLCOPT:sub-language=eng\n") && m3u.endsWith("\ndvdsimple:///dev/dvd\n"), m3u);
		waitForVLC("uri=\"dvdsimple:///dev/dvd\"");
		get("/freenav.jsp?disc=%2Fdev%2Fcdrom");
		waitForVLC("uri=\"cdda:///dev/cdrom@0\"");
	}

	/** Waits for the VLC stand-in's playlist to hold this. */
	private static void waitForVLC(String text) throws Exception {
		for (int i = 0; i < 50 && !String.valueOf(VLCControl.shareInstance().getHtmlVLC("status.xml")).contains(text); i++)
			Thread.sleep(200);
		assertTrue(VLCControl.shareInstance().getHtmlVLC("status.xml").contains(text), text);
	}

	private static String get(String path) throws IOException {
		return new String(readBytes("http://127.0.0.1:" + HomePlayer.getHttpPort() + path), StandardCharsets.UTF_8);
	}

	private static byte[] readBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (FreePlayer)");
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
