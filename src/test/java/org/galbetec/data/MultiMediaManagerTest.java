/*
 * Stores, reads, updates and deletes media items through HPDB, and drives MultiMediaManager's
 * playlist and XML import and export, each test on a fresh database. Setup works as in
 * CacheUpdaterTest: the user home moves to a temporary directory, the database there is migrated,
 * and every manager of the shared MultiMediaManager is released. Tests check results by reading
 * the database back rather than trusting the objects they passed in; the one exception is the
 * playlist test, which loads the radio manager from the database to see the stored playlist.
 */
package org.galbetec.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiMediaManagerTest {

	@TempDir
	Path home;

	/**
	 * The shared MultiMediaManager instance, fetched again before each test rather than created
	 * anew.
	 */
	MultiMediaManager mm;

	@BeforeEach
	void freshDatabase() throws Exception {
		IOUtil.setHPUserHome(home.toString());
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		mm = MultiMediaManager.shareInstance();
		MediaManager.setCurrentMediaManager(null);
		for (MediaManager mgr : mm.getMediaManagers())
			mgr.release();
	}

	/**
	 * Builds a radio with only a title and a path set.
	 */
	private static WEBRadio radio(String title, String path) {
		WEBRadio radio = new WEBRadio();
		radio.setTitle(title);
		radio.setPath(path);
		return radio;
	}

	private static Vector<String> titles(Vector<? extends MediaItem> items) {
		Vector<String> titles = new Vector<String>();
		for (MediaItem item : items)
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	void itemsOfSeveralKindsAreStoredUpdatedReadAndDeleted() throws Exception {
		Film film = new Film();
		film.setPath("/films/a.avi");
		film.setDirector("Moi");
		film.setBAID("123");
		WEBClip clip = new WEBClip();
		clip.setPath("42");
		clip.setTopPosition(3);
		HPDB.insertMedia(film);
		HPDB.insertMedia(clip);
		// Three kinds of item in one database, each read back from its own table below.
		HPDB.insertMedia(radio("R", "http://r.example/1"));

		film.setTitle("Titre");
		// The update keeps the GUID assigned on insert, so the row read back is the same item,
		// with its title changed and its director and BAID kept.
		HPDB.updateMedia(film);
		Film read = (Film) HPDB.readMedias(Film.class).get(0);
		assertEquals("Titre", read.getTitle());
		assertEquals("Moi", read.getDirector());
		assertEquals("123", read.getBAID());
		assertEquals(film.getGUID(), read.getGUID());
		assertEquals(3, ((WEBClip) HPDB.readMedias(WEBClip.class).get(0)).getTopPosition());

		// Both delete forms: one takes the item objects, the other takes a class and the keys
		// readKeyMedias returns for it.
		HPDB.deleteMedias(new Vector<MediaItem>(Arrays.asList(film, clip)));
		HPDB.deleteMedias(WEBRadio.class, new Vector<String>(HPDB.readKeyMedias(WEBRadio.class).keySet()));
		assertTrue(HPDB.readMedias(Film.class).isEmpty());
		assertTrue(HPDB.readMedias(WEBClip.class).isEmpty());
		assertTrue(HPDB.readMedias(WEBRadio.class).isEmpty());
	}

	@Test
	void externalPlaylistIsStoredInOrderAndLoadedOnce() throws Exception {
		PlaylistUpdateTask.ExternPlaylist extern = new PlaylistUpdateTask.ExternPlaylist();
		extern.name = "Rock";
		extern.mediaType = "WEBRADIO";
		// The autolist flag is what makes the stored playlist report isAutomatic below.
		extern.autolist = true;
		Vector<MediaItem> medias = new Vector<MediaItem>();
		medias.add(radio("Zeta", "http://r.example/z"));
		medias.add(radio("Alpha", "http://r.example/a"));
		medias.add(radio("Mu", "http://r.example/m"));
		assertTrue(PlaylistUpdateTask.update(extern, medias, true));

		// a new version of the list: one radio gone, one renamed
		medias.remove(2);
		medias.get(0).setTitle("Zeta FM");
		assertTrue(PlaylistUpdateTask.update(extern, medias, true));

		MediaManager mgr = mm.getWebRadioManager();
		MediaManager.setCurrentMediaManager(mgr);
		// Fills the radio manager and its playlists from the database; it was released in setup.
		HPDB.loadManager(mgr);
		assertEquals(2, mgr.getMediaItems().size());
		MediaPlayList rock = mgr.getPlayListManager().getMediaPlayList("Rock");
		// Still one playlist after two updates: the second one replaces "Rock" instead of adding
		// another.
		assertEquals(1, mgr.getPlayListManager().getPlaylists().size());
		// Order follows the list as given, not the titles: "Zeta FM" comes before "Alpha".
		assertEquals(Arrays.asList("Zeta FM", "Alpha"), titles(rock.getFullMediaItems(mgr)));
		assertTrue(rock.isAutomatic());
	}

	@Test
	void importInsertsNewItemsUpdatesKnownOnesAndExportReadsBack() throws Exception {
		WEBTV known = new WEBTV();
		known.setPath("http://tv.example/known");
		known.setTitle("Ancien");
		HPDB.insertMedia(known);

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Medias>"
				+ "<WEBTV><title>Nouveau titre</title><path>http://tv.example/known</path></WEBTV>"
				+ "<WEBTV><title>Télé</title><path>http://tv.example/new</path><country>France</country></WEBTV>"
				+ "<WEBVideoStream><title>V</title><path>http://v.example/1</path></WEBVideoStream></Medias>";
		// Of the 3 entries, the first matches the stored item by path and only updates its title,
		// so the count of 2 covers the new WEBTV and the WEBVideoStream.
		assertEquals(2, mm.importMediaList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));

		Vector tvs = HPDB.readMedias(WEBTV.class);
		// The read order is not relied on; sorting by title puts "Nouveau titre" before "Télé".
		MediaItemSorter.sort(tvs, "getTitle");
		assertEquals(Arrays.asList("Nouveau titre", "Télé"), titles(tvs));
		WEBVideoStream stream = (WEBVideoStream) HPDB.readMedias(WEBVideoStream.class).get(0);
		// A stream imported without a channel gets "Inconnu".
		assertEquals("Inconnu", stream.getChannel());

		File export = new File(home.toFile(), "export.xml");
		IOUtil.saveXML(MultiMediaManager.getExternalXMLFormatter(), export, tvs);
		Vector back = (Vector) MultiMediaManager.getExternalXMLFormatter().fromXML(new FileInputStream(export));
		// Index 1 after the sort is "Télé", whose country survives the trip through the export
		// file.
		assertEquals("France", ((WEBTV) back.get(1)).getCountry());
		// Every item read back is already stored, so importing them again adds none.
		assertEquals(0, mm.importMediaList(back));
	}
}
