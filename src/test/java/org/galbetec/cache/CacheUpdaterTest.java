/*
 * Runs HomePlayer's background updates against the SitesStub proxy that SitesTest starts, then
 * checks what each job left in the database and the cache directory. Before each test the user
 * home moves to a fresh temporary directory, the database there is migrated, and every media
 * manager of the shared MultiMediaManager is released, so no items loaded by an earlier test
 * linger in memory. The first test starts the whole updater and waits for the web clip marker
 * file. The other two call single jobs directly: the Freebox channel update with a trimmed
 * catalogue, and the playlist task's freshness check.
 */
package org.galbetec.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.sql.ResultSet;
import java.util.Vector;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SitesTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sitesstub.SitesStub;

/**
 * The background updates as HomePlayer starts them, each answered by the sites stand-in.
 */
class CacheUpdaterTest extends SitesTest {

	/**
	 * A home of each test's own, apart from the class-wide home that SitesTest sets in startSites;
	 * freshDatabase switches to it before every test.
	 */
	@TempDir
	Path userHome;

	@BeforeEach
	void freshDatabase() throws Exception {
		IOUtil.setHPUserHome(userHome.toString());
		// Migrates from whatever version the new home reports, which is 0 for an empty directory,
		// as MigrateDBTest checks.
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		// Clears the current manager and releases each one, because MultiMediaManager is a shared
		// instance that keeps its managers from one test to the next.
		MediaManager.setCurrentMediaManager(null);
		for (MediaManager mgr : MultiMediaManager.shareInstance().getMediaManagers())
			mgr.release();
	}

	/**
	 * Casts each element to MediaItem, so a vector holding anything else raises
	 * ClassCastException.
	 */
	private static Vector<String> titles(Vector<?> items) {
		Vector<String> titles = new Vector<String>();
		for (Object item : items)
			titles.add(((MediaItem) item).getTitle());
		return titles;
	}

	/**
	 * Reads every stored item of the class on each call and returns the first whose title matches
	 * exactly, or null when none does.
	 */
	private static MediaItem find(Class<?> c, String title) throws Exception {
		for (Object item : HPDB.readMedias(c)) {
			if (((MediaItem) item).getTitle().equals(title))
				return (MediaItem) item;
		}
		return null;
	}

	private static int count(String table) throws Exception {
		// COUNT(*) yields a single row, and next() must move onto it before getInt can read its
		// first column.
		ResultSet rs = HPDB.executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void everyJobRunsFromTheStart() throws Exception {
		File videos = new File(userHome.toFile(), "videos");
		videos.mkdirs();
		// One empty file in the configured video folder is enough for the film scan to store
		// exactly one Film, whose path is checked below.
		new File(videos, "vacances.avi").createNewFile();
		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, videos.getAbsolutePath());
		HPConf.set(HPConf.SERVICES_UPDATE_TIME, 60);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Console output is captured because, with no tray, the new-version notice is printed
		// there; autoflush makes each line visible in the buffer at once.
		System.setOut(new PrintStream(out, true));
		try {
			HomePlayer.hpArgs = new HPArgs(new String[0]);
			HomePlayer.startCacheUpdater();
			// the web clips come last on the one worker
			File clipsDone = new File(IOUtil.getCachePath(), ".webclipupdate");
			// Polls up to 600 times at 100 ms, about 60 s; if the marker never appears the loop
			// just ends, and the assertions below fail instead of the test hanging.
			for (int i = 0; i < 600 && !clipsDone.exists(); i++)
				Thread.sleep(100);
			// Stops the updater so that its worker does not keep running into the next test.
			HomePlayer.hpCacheUpdater.stop();
		} finally {
			// Restores the console and resets both settings even when the wait fails, so later
			// tests start from the defaults.
			System.setOut(console);
			HPConf.set(HPConf.SERVICES_VIDEO_DIRS, "");
			HPConf.set(HPConf.SERVICES_UPDATE_TIME, 0);
		}
		// no tray: the new version is told on the console
		assertTrue(out.toString().contains("Une nouvelle version de HomePlayer est disponible."));
		// The expected counts follow the catalogue that SitesStub serves from
		// stubs/sites/catalogue.
		assertEquals(4, HPDB.readPlaylist(WEBRadio.class, "Radios du monde").getMediaItems().size());
		assertEquals(3, HPDB.readPlaylist(WEBTV.class, "Télés du net").getMediaItems().size());
		assertEquals(6, count("TVChannel"));
		assertTrue(count("TVProgram") > 30);
		assertEquals(5, HPDB.readMedias(WEBClip.class).size());
		assertEquals(titles(HPDB.readMediasFormPlaylist(WEBClip.class, "Le Top 100")).toString(), "[Around the World, Je veux, La Boulette]");
		assertTrue(new File(IOUtil.getCachePath(), "bacine2_actualy.ser").isFile());
		assertEquals(new File(videos, "vacances.avi").getAbsolutePath(), ((Film) HPDB.readMedias(Film.class).get(0)).getPath());

		FreeBoxTV euronews = (FreeBoxTV) find(FreeBoxTV.class, "Euronews (bas debit)");
		assertEquals("475", euronews.getChannel());
		assertEquals("http://adsl.free.fr/tv/chaines/logos/euronews.gif", euronews.getIcon());
		assertEquals("Généraliste", ((FreeBoxTV) find(FreeBoxTV.class, "France 2")).getGenre());
		assertTrue(find(WEBRadio.class, "France Inter").getPath().endsWith("service=1001&audio-track-id=1"));
		// the guide's channel names lead to the Freebox channels
		FreeBoxTVManager channels = MultiMediaManager.shareInstance().getFBTVManager();
		// The managers were released in freshDatabase, so this one must be reloaded from the
		// database before its channels can be looked up.
		HPDB.loadManager(channels);
		// The guide's channel name "TF 1" resolves to the Freebox channel titled "TF1".
		assertEquals("TF1", channels.getFreeBoxTV("TF 1").getTitle());
	}

	@Test
	void aRegionalFrance3IsStoredWhenThePlaylistHasNoChannel003() throws Exception {
		File catalogue = userHome.resolve("catalogue").toFile();
		catalogue.mkdirs();
		List<String> lines = Files.readAllLines(new File("stubs/sites/catalogue/freebox.txt").toPath());
		// Drops every line starting with "tv|003|" from the served Freebox catalogue, so the
		// playlist written here has no channel 003.
		lines.removeIf(line -> line.startsWith("tv|003|"));
		Files.write(new File(catalogue, "freebox.txt").toPath(), lines);
		String proxyPort = System.getProperty("http.proxyPort");
		// startAsProxy points http.proxyPort at a second SitesStub serving the trimmed catalogue;
		// the saved port is put back in finally so that later tests reach the shared one again.
		SitesStub.startAsProxy(catalogue, 0);
		try {
			MultiMediaManager.shareInstance().getFBTVManager().updateFreeBoxTV();
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		// Even without channel 003 a regional France 3 is stored, and the other channels still
		// come through.
		assertNotNull(find(FreeBoxTV.class, "France 3 Alpes"));
		assertNotNull(find(FreeBoxTV.class, "Euronews (bas debit)"));
	}

	@Test
	void playlistRefreshedOnlyWhenNewerThanItsCachedCopy() throws Exception {
		PlaylistUpdateTask task = new PlaylistUpdateTask(false);
		// The first run stores the 4 radios of the served list.
		task.update();
		assertEquals(4, HPDB.readKeyMedias(WEBRadio.class).size());
		HPDB.deleteAllMedias(WEBRadio.class);

		// The deleted radios stay gone: the served list is no newer than its cached copy, so this
		// run stores nothing.
		task.update();
		assertEquals(0, HPDB.readKeyMedias(WEBRadio.class).size());

		File cached = new File(IOUtil.getCachePath(), ".radiosdumondewebradioupdate");
		// Goes through the proxy to read the list's Last-Modified; getLastModified returns 0 when
		// the header is missing, hence the check that follows.
		long published = new URL("http://updates.example/playlist/radios.xml").openConnection().getLastModified();
		assertTrue(published > 0);
		// Dating the cached marker one minute before the published time makes the served list
		// newer, so the third run reloads all 4 radios.
		cached.setLastModified(published - 60000);
		task.update();
		assertEquals(4, HPDB.readKeyMedias(WEBRadio.class).size());
		assertNotNull(find(WEBRadio.class, "Rock Montréal"));
	}
}
