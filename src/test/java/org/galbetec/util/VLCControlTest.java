/*
 * Drives the external VLC program, stubs/vlc/vlc, through VLCControl while Tomcat runs. setUp
 * points the config at that program and at free ports, starts Tomcat, and runs a local radio that
 * sends ICY titles. The tests check the version probe, the freeplayer m3u that playMedias writes
 * and the entries VLC then reports over its HTTP interface, the browser path through play.jsp,
 * hp.m3u, freenav.jsp and action.jsp, and a device play. VLCControl is a shared instance and the
 * config is static, so each test kills VLC when it is done. tearDown then stops Tomcat and clears
 * HomePlayer.tomcat.
 */
package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.Film;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The external VLC as the program drives it, through the VLC stand-in (stubs/vlc/vlc) and Tomcat.
 */
class VLCControlTest {

	/**
	 * The field is static because setUp is static, so one home serves every test of the class.
	 */
	@TempDir
	static Path home;

	static HttpServer radio;

	@BeforeAll
	static void setUp() throws Exception {
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		HPConf.set(HPConf.VLC_EXE, new File("stubs/vlc/vlc").getAbsolutePath());
		// VLC's HTTP interface and the program's own HTTP server each get a port that was free at
		// setup.
		HPConf.set(HPConf.VLC_HTTP_PORT, freePort());
		HPConf.set(HPConf.OPTIONS_HTTPPORT, freePort());
		HPConf.set(HPConf.SERVICES_STEREO_MODE, false);
		HPConf.set(HPConf.VLC_SOUND_REDIRECT, false);
		// Tomcat is started once for the whole class, after the ports are set.
		HomePlayer.startTomcat();
		// a web radio sending its titles as ICY metadata every 16 bytes
		radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each radio connection loops forever, so connections get threads from a pool instead of
		// the server's default executor, where one endless handler would hold up the rest.
		radio.setExecutor(Executors.newCachedThreadPool());
		radio.createContext("/radio", exchange -> {
			// A metadata block follows every 16 bytes of audio.
			exchange.getResponseHeaders().set("icy-metaint", "16");
			// A length of 0 makes the body chunked and open-ended.
			exchange.sendResponseHeaders(200, 0);
			// The title text is 37 bytes, padded with zeros to 48. The length byte written before
			// it is 3, and 3 × 16 = 48.
			byte[] meta = Arrays.copyOf("StreamTitle='Artiste - Titre (live)';".getBytes(StandardCharsets.UTF_8), 48);
			try (OutputStream out = exchange.getResponseBody()) {
				while (true) {
					out.write(new byte[16]);
					out.write(3);
					out.write(meta);
					out.flush();
					// Blocks go out every 100 ms. The loop ends when a write fails after the
					// player disconnects, and the catch absorbs that failure.
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the player went away
			}
		});
		radio.start();
	}

	@AfterAll
	static void tearDown() {
		// VLC is killed first, then Tomcat is stopped. Clearing the field lets the next class
		// build its own server with the access log in its own home.
		VLCControl.shareInstance().kill();
		HomePlayer.stopTomcat();
		// the next test class builds its own server (access log in its home)
		HomePlayer.tomcat = null;
		radio.stop(0);
	}

	@Test
	void versionProbeAtStartUpStoresTheVersionAndEndsVLC() throws Exception {
		HPConf.set(HPConf.VLC_VERSION, "unknown");
		// The version is reset to "unknown" in both the config and VLCControl, so initVLC runs its
		// probe.
		VLCControl.shareInstance().setVlcVersion("unknown");
		HomePlayer.initVLC();
		// The probe stores the version reported by stubs/vlc/vlc. Once VLC has ended, its info
		// page gives null.
		assertEquals("0.8.6d", HPConf.getString(HPConf.VLC_VERSION));
		waitUntil(() -> page("info.html") == null);
	}

	@Test
	void playMediasWritesTheOptionsOfEachClassThenVLCPlaysTheEntriesUntilKilled() throws Exception {
		File avi = home.resolve("Film.avi").toFile();
		Files.write(avi.toPath(), avi(0x55));
		File srt = home.resolve("Film.srt").toFile();
		// The subtitle file shares the film's base name, and its sub-file option is expected after
		// the film's EXTINF line.
		Files.writeString(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n");
		Film film = new Film();
		film.setTitle("Un film");
		film.setPath(avi.getAbsolutePath());
		Music music = new Music();
		music.setTitle("Une chanson");
		music.setPath("http://homeplayer/settings.html");
		WEBRadio webRadio = new WEBRadio();
		webRadio.setTitle("Radio test");
		webRadio.setPath("http://127.0.0.1:" + radio.getAddress().getPort() + "/radio");

		VLCControl vlc = VLCControl.shareInstance();
		// The list holds three classes, a Film, a Music and a WEBRadio, and each one gets its own
		// options in the file.
		vlc.playMedias(new ArrayList<Object>(Arrays.asList(film, music, webRadio)));

		String m3u = Files.readString(VLCControl.getFreePlayerFile().toPath());
		int filmAt = m3u.indexOf("#EXTINF:0,Un film");
		int musicAt = m3u.indexOf("#EXTINF:0,Une chanson");
		int radioAt = m3u.indexOf("#EXTINF:0,Radio test");
		// The three EXTINF lines, each with duration 0, must appear in the order of the list.
		assertTrue(0 < filmAt && filmAt < musicAt && musicAt < radioAt, m3u);
		assertTrue(m3u.indexOf("#EXTVLCOPT:sub-file=" + srt.getAbsolutePath()) > filmAt, m3u);
		// an AVI without AC3 sound gets a52, as the dolby options want it
		assertTrue(m3u.indexOf("#EXTVLCOPT:sout-transcode-acodec=a52") > filmAt, m3u);
		// Each class's profile text must fall inside its own entry: filmdolby between the film and
		// the music, musicdolby between the music and the radio, and webradiodolby after the
		// radio.
		assertTrue(m3u.indexOf(profile("filmdolby.m3u"), filmAt) < musicAt, m3u);
		assertTrue(m3u.indexOf(profile("musicdolby.m3u"), musicAt) < radioAt, m3u);
		assertTrue(m3u.indexOf(profile("webradiodolby.m3u"), radioAt) > radioAt, m3u);
		// The radio's URL is the entry's last line, followed by a newline.
		assertTrue(m3u.endsWith(webRadio.getPath() + "\n"), m3u);

		// the stand-in fetched freeplayer.m3u through Tomcat and holds its entries
		waitUntil(() -> vlc.getInfo().getCurrentPlayList().size() == 3);
		VLCInfo info = vlc.getInfo();
		assertEquals(Arrays.asList("Un film", "Une chanson", "Radio test"), info.getCurrentPlayList());
		assertEquals("playing", info.getState());
		// The item id is the first node id plus 3, so a first node of 2 gives item=5. The wait
		// that follows expects the radio to play and its ICY title to arrive.
		vlc.action("control=play&item=" + (Integer.parseInt(info.getFirstNodeID()) + 3));
		waitUntil(() -> webRadio.getCurrentMusic() != null);
		Music now = webRadio.getCurrentMusic();
		assertEquals("Artiste", now.getArtist());
		// "Artiste - Titre (live)" is split into the artist "Artiste" and the title "Titre",
		// without "(live)".
		assertEquals("Titre", now.getTitle());

		vlc.kill();
		assertFalse(vlc.isVLCStarted());
		waitUntil(() -> page("info.html") == null);
	}

	@Test
	void aBrowserPlayingGetsTheStreamAndHpM3uWhoseEntriesDriveVLC() throws Exception {
		File folder = Files.createDirectories(home.resolve("web")).toFile();
		for (String name : Arrays.asList("A.avi", "B.avi"))
			Files.write(new File(folder, name).toPath(), avi(0x55));
		Film film = new Film();
		film.setTitle("Au navigateur");
		film.setPath(new File(folder, "A.avi").getAbsolutePath());
		// The film is added to the film manager so that play.jsp can find it by its GUID.
		MultiMediaManager.shareInstance().getFilmManager().addMediaItem(film);
		VLCControl vlc = VLCControl.shareInstance();

		String page = browser("/play.jsp?type=FILM&item=" + WebUtil.urlEncode(film.getGUID()), 200);
		assertTrue(page.contains("<a href=\"/hp.m3u\">"), page);
		String m3u = browser("/hp.m3u", 200);
		assertTrue(m3u.contains(":std{access=http,mux=ts,dst=127.0.0.1:1234}") && m3u.endsWith(film.getPath() + "\n"), m3u);
		assertTrue(Files.readString(VLCControl.getFreePlayerFile().toPath()).contains("dst=127.0.0.1:1234"));

		// a folder: an action.jsp entry per media names the node VLC gives it, after the current
		// list, or from the start of the list when the play restarts VLC
		for (boolean restart : new boolean[] { false, true }) {
			// The loop runs once with AutoRestart in section VLC3 off and once with it on, as the
			// comment above describes.
			UserConfig.shareInstance().set("VLC3", "AutoRestart", restart);
			browser("/freenav.jsp?playall=1&path=" + WebUtil.urlEncode(folder.getAbsolutePath()), 302);
			m3u = browser("/hp.m3u", 200);
			// The pattern picks out B's action.jsp URL in group 1 and its node id in group 2.
			Matcher entry = Pattern.compile("#EXTINF:0,B\nhttp://127.0.0.1:" + HomePlayer.getHttpPort() + "(/skins/hpweb/action.jsp\\?next=http://127.0.0.1:1234&playlist=1&control=play&item=([0-9]+))").matcher(m3u);
			assertTrue(entry.find(), m3u);
			// Following action.jsp redirects to the stream URL given in next.
			assertEquals("http://127.0.0.1:1234", browser(entry.group(1), 302));
			// VLC's status.xml must mark that node id as current, with B.avi's full path as its
			// name.
			waitUntil(() -> page("status.xml").contains("id=\"" + entry.group(2) + "\" type=\"leaf\" current=\"current\" name=\"" + new File(folder, "B.avi") + "\""));
		}

		// the program's next play goes to the TV again
		vlc.playMedia(film);
		// A play started by the program no longer writes the HTTP stream output into the
		// freeplayer file.
		assertFalse(Files.readString(VLCControl.getFreePlayerFile().toPath()).contains("access=http"));
		vlc.kill();
	}

	@Test
	void aDevicePlayReachesVLC() throws Exception {
		// playDevice names VLC's default port
		HPConf.set(HPConf.VLC_HTTP_PORT, 8081);
		VLCControl vlc = VLCControl.shareInstance();
		try {
			vlc.playDevice("/dev/dsp", "/dev/video0");
			String status = page("status.xml");
			// The status must show the v4l entry built from the two device paths.
			assertTrue(status.contains("name=\"v4l:/dev/video0:norm=secam:frequency=543250:size=320x240:channel=0:adev=/dev/dsp:audio=0\""), status);
		} finally {
			vlc.kill();
			HPConf.set(HPConf.VLC_HTTP_PORT, freePort());
		}
	}

	/** The page's text (or, for a redirect, where it sends to) as a web browser gets it. */
	static String browser(String path, int status) throws Exception {
		// Redirects are not followed, so a 302 can return its Location. A Firefox User-Agent makes
		// the request look like a browser's. The status is asserted before any body is read, and
		// the body is decoded as ISO-8859-1.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + HomePlayer.getHttpPort() + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0");
		assertEquals(status, conn.getResponseCode());
		if (status == 302)
			return conn.getHeaderField("Location");
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** A RIFF AVI header whose audio stream has this format tag. */
	static byte[] avi(int formatTag) {
		// Builds nested RIFF chunks: strl holds strh "auds" and strf, hdrl holds a 56-byte zero
		// avih and the strl LIST, and RIFF "AVI " holds the hdrl LIST and an 8-byte movi LIST. The
		// sizes work out to strl LIST 36, hdrl LIST 112, movi LIST 20 and a 144-byte file.
		ByteArrayOutputStream strl = new ByteArrayOutputStream();
		chunk(strl, "strh", "auds".getBytes(StandardCharsets.ISO_8859_1));
		// The format tag is written as its low byte, then its high byte.
		chunk(strl, "strf", new byte[] { (byte) formatTag, (byte) (formatTag >> 8), 2, 0 });
		ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
		chunk(hdrl, "avih", new byte[56]);
		chunk(hdrl, "LIST", concat("strl", strl.toByteArray()));
		ByteArrayOutputStream riff = new ByteArrayOutputStream();
		chunk(riff, "LIST", concat("hdrl", hdrl.toByteArray()));
		chunk(riff, "LIST", concat("movi", new byte[8]));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		chunk(file, "RIFF", concat("AVI ", riff.toByteArray()));
		return file.toByteArray();
	}

	private static byte[] concat(String fourCC, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(fourCC.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		return out.toByteArray();
	}

	/**
	 * Writes the id, the data length as four little-endian bytes, and the data. No pad byte is
	 * added; every length here is even. A length of 56 becomes 38 00 00 00.
	 */
	private static void chunk(ByteArrayOutputStream out, String id, byte[] data) {
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		int n = data.length;
		out.writeBytes(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
		out.writeBytes(data);
	}

	static String profile(String name) throws Exception {
		// The whole profile file from /vlc-profil/v4/ is read as ISO-8859-1 text, so it can be
		// found as-is in the m3u.
		String options = Files.readString(new File(IOUtil.getRessourceFilePath("/vlc-profil/v4/" + name)).toPath(),
				StandardCharsets.ISO_8859_1);
		assertNotNull(options);
		return options;
	}

	static String page(String name) {
		// Loads a page from VLC's HTTP port. The tests treat a null result as VLC having ended.
		return IOUtil.loadURLPage("http://127.0.0.1:" + VLCControl.getPort() + "/" + name);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * The timeout is fixed at 15 s and the check is polled every 200 ms, about 75 tries, before
	 * failing with "timed out".
	 */
	static void waitUntil(Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
		}
	}

	static int freePort() throws Exception {
		// Opens a server socket on port 0 and closes it again, handing back a port number that was
		// free a moment ago.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
