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
import org.galbetec.data.MediaItem;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.WebUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FreeboxFtpServer;

/**
 * freenav.jsp browses the Freebox's disk over FTP; its media play through /getstream.
 */
class FreeNavPageTest {

	@TempDir
	Path home;

	@Test
	void browsesTheFreeboxDiskOverFtpAndRelaysItsMedia() throws Exception {
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		File root = home.resolve("ftp").toFile();
		FtpServer ftp = FreeboxFtpServer.start("secret", root);
		byte[] film = new byte[150000];
		new Random(2).nextBytes(film);
		Files.write(new File(root, "Disque dur/Video/mon film.avi").toPath(), film);
		HPConf.set(HPConf.FTP_HOST, "127.0.0.1");
		HPConf.set(HPConf.FTP_PASSWD, "secret");
		HPConf.set(HPConf.FTP_ACTIVATED, true);
		try (ServerSocket socket = new ServerSocket(0)) {
			UserConfig.shareInstance().set("Options", "HttpPort", socket.getLocalPort());
		}
		HomePlayer.startTomcat();
		try {
			String ftpRoot = "ftp://freebox:secret@127.0.0.1";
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
		} finally {
			HomePlayer.stopTomcat();
			ftp.stop();
		}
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
