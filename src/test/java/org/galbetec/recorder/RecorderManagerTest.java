package org.galbetec.recorder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.WEBTV;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * A scheduled recording through the recording VLC (the VLC stand-in, stubs/vlc/vlc).
 */
class RecorderManagerTest {

	@TempDir
	static Path home;

	static HttpServer channel;

	static byte[] programme = new byte[100000];

	@BeforeAll
	static void setUp() throws Exception {
		// The web root is the folder that holds the settings.html resource.
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		HPConf.set(HPConf.VLC_EXE, new File("stubs/vlc/vlc").getAbsolutePath());
		HPConf.set(HPConf.VLC_REC_HTTP_PORT, freePort());
		// With pre and post times at zero, the 2 s to 9 s window matches the waits of 10 s for the
		// start and 10 s for the stop.
		HPConf.set(HPConf.VLC_REC_PRETIME, 0);
		HPConf.set(HPConf.VLC_REC_POSTTIME, 0);
		// Each byte holds its index modulo 256, so index 256 holds 0 again and index 128 holds
		// (byte) -128. Comparing the whole array catches shifted or cut data.
		for (int i = 0; i < programme.length; i++) {
			programme[i] = (byte) i;
		}
		// Port 0 lets the system choose a port, which the test reads back through getAddress()
		// when it builds the channel URL.
		channel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		channel.createContext("/tv", exchange -> {
			// The exact length is announced, so each reply is one fixed-size body that ends when
			// the exchange closes.
			exchange.sendResponseHeaders(200, programme.length);
			exchange.getResponseBody().write(programme);
			exchange.close();
		});
		channel.start();
	}

	@AfterAll
	static void tearDown() {
		// The recording is stopped before the server, so no recording outlives the class even when
		// the test fails midway.
		VLCRecorder.shareInstance().stopRecord();
		channel.stop(0);
	}

	@Test
	void aScheduledRecordingStartsWritesItsFileAndStopsAndQuittingMeanwhileAsksFirst() throws Exception {
		WEBTV tv = new WEBTV();
		tv.setTitle("Chaine test");
		tv.setPath("http://127.0.0.1:" + channel.getAddress().getPort() + "/tv");
		long now = System.currentTimeMillis();
		// The record starts 2 s from now and ends 9 s from now. Right after scheduling, the
		// recorder must not be recording yet.
		Record record = RecorderManager.shareInstance().addRecord("Chaine test", tv, new Date(now + 2000),
				new Date(now + 9000));
		VLCRecorder recorder = VLCRecorder.shareInstance();
		assertFalse(recorder.isRecording());

		waitUntil(() -> recorder.isRecording(), 10000);
		assertEquals(Record.RECORDING, record.getState());
		File file = new File(record.getFile());
		// The file may still be growing, so the byte comparison waits until the file is exactly
		// 100000 bytes long.
		waitUntil(() -> file.length() == programme.length, 5000);
		assertArrayEquals(programme, Files.readAllBytes(file.toPath()));

		// quitting while recording asks first; "no" keeps the program and the recording
		Thread quit = new Thread(HomePlayer::quit);
		quit.start();
		// A one-element array lets the lambda keep the pane it found for use after the wait.
		JOptionPane[] pane = new JOptionPane[1];
		waitUntil(() -> (pane[0] = findOptionPane()) != null, 5000);
		// Setting the value on the event thread closes the dialog with the "no" answer, so quit
		// returns without ending the program.
		SwingUtilities.invokeAndWait(() -> pane[0].setValue(JOptionPane.NO_OPTION));
		quit.join(5000);
		// The join is capped at 5 s, and the thread must then have ended, which means quit
		// returned after the "no".
		assertFalse(quit.isAlive());
		assertTrue(recorder.isRecording());

		waitUntil(() -> !recorder.isRecording(), 10000);
		waitUntil(() -> record.getState().equals(Record.DONE), 3000);
		// the schedule kept in the user home says so too
		waitUntil(() -> Files.readString(home.resolve("records.xml")).contains("<state>done</state>"), 3000);
	}

	/**
	 * Scans every window for a showing JDialog whose content pane's first component is a
	 * JOptionPane. It returns null when there is none yet, which makes waitUntil poll again.
	 */
	static JOptionPane findOptionPane() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog
					&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
				return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			}
		}
		return null;
	}

	/**
	 * Unlike BooleanSupplier, this interface lets the lambdas throw checked exceptions such as the
	 * IOException from Files.readString.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 100 ms and fails with "timed out" once the deadline passes while the check is
	 * still false. With a timeout of 3000 that is about 30 tries.
	 */
	static void waitUntil(Check check, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!check.ok()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Opens a server socket on port 0 and closes it again, handing back a port number that was
	 * free a moment ago.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
