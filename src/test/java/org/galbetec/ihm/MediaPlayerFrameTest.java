/*
 * Plays a generated tone through the player window and checks several things: which mode each kind
 * of item opens, that playback reaches two seconds of a total of eight, what happens when an item
 * ends, how next and previous walk the playlist, and how clip playlists are grouped by genre.
 * Setup mirrors the program's start under a temporary home, writes the tone, and starts a local
 * HTTP server. Its port is written into HomePlayer's private httpPort, so web clips and tune-in
 * playlists lead back to the tone. The frame is shared across the tests; after all of them it is
 * hidden and the server is stopped.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import org.galbetec.HomePlayer;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.MigrateDB;
import org.galbetec.ihm.mediaplayer.PlayerScreen;
import org.galbetec.ihm.mediaplayer.PlaylistPanel;
import org.galbetec.ihm.univers.ClipMode;
import org.galbetec.ihm.univers.CommandPanel;
import org.galbetec.ihm.univers.PlayerMode;
import org.galbetec.ihm.univers.WEBStreamMode;
import org.galbetec.ihm.univers.WEBTVMode;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The media player window playing through jlibvlc and libvlc, on a short tone made here.
 */
class MediaPlayerFrameTest {

	/**
	 * JUnit creates this folder once for the class, and setup makes it the user home.
	 */
	@TempDir
	static Path home;

	static File tone;

	static HttpServer server;

	@BeforeAll
	static void setUp() throws Exception {
		// As HomePlayer starts: the web root, the user home, the database, the theme.
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath()))
				.getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		HPSkinTheme.setCurrentTheme("default");
		// The tone is 8000 samples a second for 8 seconds: 64000 signed 8-bit mono samples of a
		// 440 Hz sine with amplitude 40, giving the total time of 8 that assertPlays expects.
		tone = home.resolve("tone.wav").toFile();
		byte[] samples = new byte[8000 * 8];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (byte) (40 * Math.sin(2 * Math.PI * 440 * i / 8000));
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples),
				new AudioFormat(8000, 8, 1, true, false), samples.length), AudioFileFormat.Type.WAVE, tone);
		// The player window starts from the VLC executable's folder: any existing file will do.
		UserConfig.shareInstance().set("VLC3", "exe", tone.getPath());
		UserConfig.shareInstance().set("IHM", "ActivePlayer", true);
		// A web clip plays through the web server's /getwebclip, which answers an M3U of the clip; a
		// SHOUTcast TV through a tune-in playlist.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets an answer: /getwebclip an M3U, any path ending in .pls a one-entry
		// playlist, and anything else the WAV bytes.
		server.createContext("/", exchange -> {
			// Both playlists point to /tone.wav on this same server, which is answered with the
			// tone.
			String path = exchange.getRequestURI().getPath(), tune = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav\n";
			byte[] body = path.equals("/getwebclip") ? ("#EXTM3U\n" + tune).getBytes()
					: path.endsWith(".pls") ? ("[playlist]\nnumberofentries=1\nFile1=" + tune).getBytes()
					: Files.readAllBytes(tone.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The private static port is set by reflection, so HomePlayer reports this server's port.
		Field port = HomePlayer.class.getDeclaredField("httpPort");
		port.setAccessible(true);
		port.setInt(null, server.getAddress().getPort());
	}

	@AfterAll
	static void tearDown() throws Exception {
		// The frame is hidden on the event thread before the server it streams from is stopped.
		SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.hideFrame());
		server.stop(0);
	}

	/**
	 * Sets the three fields the tests rely on and returns the same item, for use inline.
	 */
	static <T extends MediaItem> T item(T item, String title, String path, String genre) {
		item.setTitle(title);
		item.setPath(path);
		item.setGenre(genre);
		return item;
	}

	/**
	 * Waits for the player to play and its time to reach two seconds.
	 */
	static void assertPlays() throws Exception {
		PlayerScreen screen = MediaPlayerFrame.getFrame().tvpanel.getPlayerScreen();
		// Polls every 200 ms for up to ten seconds, then asserts, so a slow start fails with the
		// reached time in the message.
		long end = System.currentTimeMillis() + 10000;
		while (!(screen.isPlaying() && screen.getPlayer().getTime() >= 2) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(screen.isPlaying(), "playing");
		assertTrue(screen.getPlayer().getTime() >= 2, "time " + screen.getPlayer().getTime());
		assertEquals(8, screen.getPlayer().getTotalTime());
	}

	@Test
	void playMediaPlaysInTheModeOfTheItem() throws Exception {
		assertTrue(MediaPlayerFrame.isAllowed());
		// Each item is paired by index with the mode class it is expected to open.
		MediaItem[] items = { item(new WEBClip(), "Clip", "42", "Rock"),
				item(new WEBTV(), "TV", tone.getPath(), "Info"),
				item(new WEBVideoStream(), "Vidéo", tone.getPath(), "Docu") };
		Class<?>[] modes = { ClipMode.class, WEBTVMode.class, WEBStreamMode.class };
		for (int i = 0; i < items.length; i++) {
			MediaItem item = items[i];
			SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.playMedia(item, new Vector<MediaItem>(Arrays.asList(item))));
			assertEquals(modes[i], MediaPlayerFrame.getFrame().mode.getClass());
			assertSame(item, MediaPlayerFrame.getFrame().mode.getCurrentMedia());
			assertPlays();
		}
		// A film, which has no mode of its own, plays as a web stream.
		MediaItem film = item(new org.galbetec.data.Film(), "Film", tone.getPath(), "");
		SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.playMedia(film, new Vector<MediaItem>(Arrays.asList(film))));
		assertEquals(WEBStreamMode.class, MediaPlayerFrame.getFrame().mode.getClass());
		assertEquals("Film", MediaPlayerFrame.getFrame().mode.getCurrentMedia().getTitle());
		assertPlays();
	}

	@Test
	void atItsEndTheWebTVPlaysAgainAndAVideoMovesOnToTheNext() throws Exception {
		MediaItem tv = item(new WEBTV(), "TV", tone.getPath(), "");
		MediaItem shoutcast = item(new WEBTV(), "SHOUTcast TV",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/sbin/tunein-tvstation.pls?id=1", "");
		MediaItem video = item(new WEBVideoStream(), "Vidéo", tone.getPath(), "");
		MediaItem next = item(new WEBVideoStream(), "Suivante", tone.getPath(), "");
		for (MediaItem item : Arrays.asList(tv, shoutcast, video)) {
			SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.playMedia(item, new Vector<MediaItem>(Arrays.asList(item, next))));
			assertPlays();
			PlayerScreen screen = MediaPlayerFrame.getFrame().tvpanel.getPlayerScreen();
			// Jumps to 90% of the 8 seconds, about 7.2 s, so the end is reached quickly.
			screen.getPlayer().setPosition(0.9f);
			// The command panel's timer moves on once the time has stood at the length for 3 s.
			Thread.sleep(6500);
			// A web TV, direct or through a tune-in playlist, stays current and restarts; only the
			// video moves on to next.
			assertSame(item == video ? next : item, MediaPlayerFrame.getFrame().mode.getCurrentMedia());
			assertTrue(screen.getPlayer().getTime() < 8, item.getTitle() + " plays from its start again");
		}
	}

	@Test
	void nextAndPreviousWalkTheCurrentPlaylist() throws Exception {
		WEBVideoStream a = item(new WEBVideoStream(), "A", tone.getPath(), "");
		WEBVideoStream b = item(new WEBVideoStream(), "B", tone.getPath(), "");
		WEBVideoStream c = item(new WEBVideoStream(), "C", tone.getPath(), "");
		Vector<MediaItem> list = new Vector<MediaItem>(Arrays.asList(a, b, c));
		SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.playMedia(b, list));
		PlayerMode mode = MediaPlayerFrame.getFrame().mode;
		assertSame(list, mode.getCurrentPlaylist());
		// The command panel's buttons send these actions; they run later on the event thread.
		String[] actions = { CommandPanel.ACTION_NEXT, CommandPanel.ACTION_NEXT, CommandPanel.ACTION_PREV };
		// Starting from B, next gives C, next wraps to A, and previous wraps back to C.
		MediaItem[] expected = { c, a, c };
		for (int i = 0; i < actions.length; i++) {
			ActionEvent event = new ActionEvent(mode.getCommandPanel(), 0, actions[i]);
			SwingUtilities.invokeAndWait(() -> mode.getCommandPanel().getListener().actionPerformed(event));
			// This empty task runs only after the work the action queued, since the event queue
			// runs tasks in order.
			SwingUtilities.invokeAndWait(() -> { });
			assertSame(expected[i], mode.getCurrentMedia());
		}
		assertPlays();
	}

	@Test
	void clipPlaylistsFollowTheGenreFilter() throws Exception {
		MediaManager clips = MultiMediaManager.shareInstance().getWebClipManager();
		WEBClip rock = item(new WEBClip(), "R", "1", "Rock");
		WEBClip both = item(new WEBClip(), "RJ", "2", "Rock, Jazz");
		WEBClip none = item(new WEBClip(), "N", "3", "");
		// The clips go into the shared web clip manager, from which the genre lists are built.
		for (WEBClip clip : Arrays.asList(rock, both, none))
			clips.addMediaItem(clip);
		Vector<MediaItem> current = new Vector<MediaItem>(Arrays.asList(both));
		SwingUtilities.invokeAndWait(() -> {
			MediaPlayerFrame.showFrame();
			PlayerMode mode = MediaPlayerFrame.getFrame().setMode(ClipMode.class);
			mode.setCurrentPlaylist(current);
			mode.initPlaylist();
		});
		PlaylistPanel panel = MediaPlayerFrame.getFrame().tvpanel.getPlaylistPanel();
		// The three fixed lists come first, then one list per genre. RJ's genre is split at the
		// comma, and an empty genre falls under Inconnu.
		assertEquals(Arrays.asList("Lecture en cours", "Tous", "Le Top 100", "Inconnu", "Jazz", "Rock"),
				panel.getPlaylistNames());
		// The playing list is the very vector passed in, not a copy.
		assertSame(current, panel.getPlaylist("Lecture en cours"));
		assertEquals(Arrays.asList(rock, both), panel.getPlaylist("Rock"));
		assertEquals(Arrays.asList(both), panel.getPlaylist("Jazz"));
		assertEquals(Arrays.asList(none), panel.getPlaylist("Inconnu"));
	}
}
