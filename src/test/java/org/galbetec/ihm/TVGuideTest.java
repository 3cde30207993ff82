/*
 * Tests the TV guide window and the recorder window on data imported once. Setup sets the default
 * time zone and paths, migrates the database and stores one channel. It imports a guide from the
 * test resources, checks that a truncated guide throws IOException, then opens the guide frame and
 * keeps its panel in guide. The tests share that panel, the database and the RecorderManager and
 * VLCRecorder singletons, so each test sets the selections it relies on. Swing reads and clicks go
 * through edt, which runs code on the event thread and rethrows its failure on the test thread.
 * Work done in the background is polled with waitUntil.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBTV;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.recorder.Record;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.XMLTV;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The TV guide window on a small imported XMLTV guide, scheduling from it into the PVR, and the
 * PVR's record now through the VLC stand-in (stubs/vlc/vlc).
 */
class TVGuideTest {

	/**
	 * The user home for the run; the tests look for records.xml and the recordings folder in it.
	 */
	@TempDir
	static Path home;

	/**
	 * The stored channel; a scheduled recording is expected to carry its title and path.
	 */
	static FreeBoxTV tf1;

	/**
	 * Set once in setup, from the event thread.
	 */
	static ProgTVPanel guide;

	@BeforeAll
	static void importGuide() throws Throwable {
		// the guide's times are French ones
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		// Paths, arguments and theme are set before the database and windows are used.
		IOUtil.setHPWEBRoot(new File(HomePlayer.class.getResource("/settings.html").toURI()).getParent());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[0]);
		HPSkinTheme.setCurrentTheme("default");
		// Brings the database from its detected version up to the current one before media are
		// inserted.
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		tf1 = new FreeBoxTV();
		tf1.setChannel("001");
		tf1.setTitle("TF1");
		tf1.setPath("rtsp://mafreebox.freebox.fr/fbxtv_pub/stream?namespace=1&service=201");
		HPDB.insertMedia(tf1);
		// A successful import; the broken one below must throw without changing it.
		XMLTV.update(new File(TVGuideTest.class.getResource("guide.xml").toURI()), true);
		// a broken guide changes nothing
		File broken = home.resolve("broken.xml").toFile();
		Files.writeString(broken.toPath(), "<tv><programme");
		assertThrows(IOException.class, () -> XMLTV.update(broken, true));
		// The frame is built on the event thread and its panel kept for every test.
		edt(() -> {
			ProgTVFrame.showFrame();
			guide = ProgTVFrame.getFrame().provTVPanel;
		});
	}

	@AfterAll
	static void stopRecording() {
		// Stops any recording the tests leave running.
		VLCRecorder.shareInstance().stopRecord();
	}

	@Test
	void guideShowsAChannelsProgrammesInOrderWhatIsOnAtAnHourAndTheBouquet() throws Throwable {
		edt(() -> {
			// the first day to come, every guide channel
			assertEquals("20990110", guide.dayCombo.getSelectedItem());
			assertEquals("[TF 1, Télé Locale]", guide.channels.toString());
			guide.channelList.setSelectedIndex(0);
			// Column 1 holds the titles, in time order.
			assertEquals("[Bonjour la France, Le journal de 13 heures, Le grand film]", column(guide.channelTable, 1).toString());
			assertEquals("06:30 - 09:00", guide.channelTable.getValueAt(0, 0));
			// Changing the day refills the channel table; the first day is selected again for the
			// hour view.
			guide.dayCombo.setSelectedItem("20990111");
			assertEquals("[Le journal du lendemain]", column(guide.channelTable, 1).toString());
			guide.dayCombo.setSelectedItem("20990110");

			// The hour table lists what each channel shows at 20:50, title in column 2.
			guide.hourCombo.setSelectedItem("20:50");
			assertEquals("[Le grand film, La soirée locale]", column(guide.hourTable, 2).toString());

			// only the channels the Freebox has; kept by the window
			guide.bouquetCheck.doClick();
			assertEquals("[TF 1]", guide.channels.toString());
			assertEquals("[TF 1]", column(guide.hourTable, 0).toString());
			// saveContext stores the box as Bouquet under ProgTVFrame in UserConfig.
			ProgTVFrame.saveContext();
			assertTrue(UserConfig.shareInstance().get("ProgTVFrame", "Bouquet", false));
			// The filter is turned off again for the other tests.
			guide.setBouquetProgram(false);
		});
	}

	@Test
	void schedulingFromTheGuideAddsTheRecordingOfTheMappedFreeboxChannel() throws Throwable {
		edt(() -> {
			// Sets every selection again, since test order is not fixed.
			guide.setBouquetProgram(false);
			guide.tabs.setSelectedIndex(0);
			guide.dayCombo.setSelectedItem("20990110");
			guide.channelList.setSelectedIndex(0);
			// Row 2 is the third programme of that day, Le grand film.
			guide.channelTable.setRowSelectionInterval(2, 2);
			guide.recordBtn.doClick();
		});
		// The recording is added in the background; polled for up to 15 s.
		waitUntil(() -> RecorderManager.shareInstance().getRecords().size() == 1);
		Record record = RecorderManager.shareInstance().getRecords().get(0);
		// The pattern has a zone offset, so the parsed instants do not depend on the default zone.
		SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z");
		assertEquals("TF1", record.getChannel());
		assertEquals(tf1.getPath(), record.getMrl());
		assertEquals(xmltv.parse("20990110205000 +0100"), record.getStart());
		assertEquals(xmltv.parse("20990110224000 +0100"), record.getStop());
		assertEquals(Record.SCHEDULED, record.getState());
		// The new recording is saved to records.xml in the user home.
		assertTrue(Files.readString(home.resolve("records.xml")).contains("<channel>TF1</channel>"));
		// the PVR, hidden before, is hidden again and lists it
		edt(() -> {
			// RecorderFrame is created to hold the record but stays hidden.
			assertFalse(RecorderFrame.getFrame().isVisible());
			JTable table = RecorderFrame.getFrame().getRecPanel().recordTable;
			assertEquals("[TF1]", column(table, 0).toString());
			// Column 4 shows the state as a French label.
			assertEquals("Programmé", table.getValueAt(0, 4));
		});

		// a guide channel the Freebox does not have: a message, nothing scheduled
		edt(() -> {
			guide.channelList.setSelectedIndex(1);
			guide.channelTable.setRowSelectionInterval(0, 0);
			guide.recordBtn.doClick();
		});
		// A one-element array so the lambda can store the pane it finds.
		JOptionPane[] pane = new JOptionPane[1];
		waitUntil(() -> (pane[0] = findOptionPane()) != null);
		assertTrue(pane[0].getMessage().toString().startsWith("La chaîne Télé Locale n'est pas"));
		// Setting the value closes the dialog as an OK press would.
		edt(() -> pane[0].setValue(JOptionPane.OK_OPTION));
		// The rejected channel added no second recording.
		assertEquals(1, RecorderManager.shareInstance().getRecords().size());
	}

	@Test
	void recordNowThenStopFromThePVR() throws Throwable {
		// 50000 bytes counting 0 to 255 and wrapping, so a comparison catches lost, reordered or
		// truncated data.
		byte[] programme = new byte[50000];
		for (int i = 0; i < programme.length; i++)
			programme[i] = (byte) i;
		// Port 0 picks a free port; /tv answers with the whole programme and its exact length.
		HttpServer channel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		channel.createContext("/tv", exchange -> {
			exchange.sendResponseHeaders(200, programme.length);
			exchange.getResponseBody().write(programme);
			exchange.close();
		});
		channel.start();
		try {
			// The recorder program is the executable at stubs/vlc/vlc.
			HPConf.set(HPConf.VLC_EXE, new File("stubs/vlc/vlc").getAbsolutePath());
			// Opening and closing a ServerSocket on port 0 yields a free port for the recorder's
			// HTTP output.
			try (ServerSocket s = new ServerSocket(0)) {
				HPConf.set(HPConf.VLC_REC_HTTP_PORT, s.getLocalPort());
			}
			WEBTV tv = new WEBTV();
			tv.setTitle("Télé du net");
			tv.setPath("http://127.0.0.1:" + channel.getAddress().getPort() + "/tv");
			HPDB.insertMedia(tv);
			RecorderPanel[] pvr = new RecorderPanel[1];
			edt(() -> {
				RecorderFrame.showFrame();
				pvr[0] = RecorderFrame.getFrame().getRecPanel();
				// Picks the new channel by title; its index in the combo is not fixed.
				for (int i = 0; i < pvr[0].channelCombo.getItemCount(); i++) {
					if (((MediaItem) pvr[0].channelCombo.getItemAt(i)).getTitle().equals("Télé du net"))
						pvr[0].channelCombo.setSelectedIndex(i);
				}
				// Stop is disabled while nothing records.
				assertFalse(pvr[0].stopBtn.isEnabled());
				pvr[0].recordNowBtn.doClick();
			});
			VLCRecorder recorder = VLCRecorder.shareInstance();
			waitUntil(() -> recorder.isRecording());
			File file = recorder.getRecordFile();
			assertEquals(new File(home.toFile(), "recordings"), file.getParentFile());
			// The file name comes from the title with accented letters and spaces turned to
			// underscores, so Télé du net gives T_l__du_net_, plus .mpg.
			assertTrue(file.getName().startsWith("T_l__du_net_") && file.getName().endsWith(".mpg"));
			// Waits for the full length before comparing bytes, since the file grows while
			// recording.
			waitUntil(() -> file.length() == programme.length);
			assertArrayEquals(programme, Files.readAllBytes(file.toPath()));
			waitUntil(() -> pvr[0].stopBtn.isEnabled());
			edt(() -> {
				assertTrue(pvr[0].statusLabel.getText().contains(file.getName()));
				// one recording at a time
				assertFalse(pvr[0].recordNowBtn.isEnabled());
				assertFalse(pvr[0].timeShiftBtn.isEnabled());
			});

			edt(() -> pvr[0].stopBtn.doClick());
			waitUntil(() -> !recorder.isRecording());
			waitUntil(() -> pvr[0].statusLabel.getText().startsWith("Aucun enregistrement"));
		} finally {
			// Runs even when an assertion fails, so the server and the recorder window do not
			// outlive the test.
			channel.stop(0);
			SwingUtilities.invokeAndWait(RecorderFrame::hideFrame);
		}
	}

	/**
	 * Values of one column, top row first.
	 */
	static List<Object> column(JTable table, int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++)
			values.add(table.getValueAt(row, column));
		return values;
	}

	/**
	 * Returns the first showing JDialog whose content pane starts with a JOptionPane, else null;
	 * it is polled from the test thread.
	 */
	static JOptionPane findOptionPane() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponentCount() > 0
					&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
				return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
		}
		return null;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls check every 100 ms and fails with timed out after 15 s; an exception from check fails
	 * at once.
	 */
	static void waitUntil(Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	interface EDTCode {
		void run() throws Exception;
	}

	/**
	 * Checked exceptions are wrapped in RuntimeException inside the task; invokeAndWait wraps any
	 * failure in InvocationTargetException, whose cause is rethrown so assertion errors surface
	 * unchanged.
	 */
	static void edt(EDTCode code) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					code.run();
				} catch (RuntimeException | Error e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
