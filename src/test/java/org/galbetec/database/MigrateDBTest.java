/*
 * Migrates databases to version 7 from three starting points: an empty home, a version 7 database
 * cut back to version 3, and a home holding only an old multimedia.xml catalogue. The migrate
 * helper checks the version before and after, scans the console for SQLite errors and queries
 * every table the final schema must have. Each migration works on the home set by
 * IOUtil.setHPUserHome, so that call must come first.
 */
package org.galbetec.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrateDBTest {

	@TempDir
	Path home;

	/**
	 * The tables a version 7 database must have; migrate queries each of them.
	 */
	private static final String[] TABLES = { "Music", "Film", "Photo", "WEBClip", "WEBRadio", "WEBTV", "FreeBoxTV",
			"WEBVideoStream", "RSSChannel", "PodcastChannel", "TeleSite", "HPDB_VERSION", "MediaAccessHistory",
			"MediaHistory", "FilmBA" };

	/**
	 * The expected start is what determineHPDBCurrentVersion must report before migrating;
	 * migrateHPDB must then return 7.
	 */
	private void migrate(int expectedStart) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Console output is captured because SQL errors are printed there, and the helper looks
		// for lines mentioning SQLITE.
		System.setOut(new PrintStream(log, true));
		try {
			assertEquals(expectedStart, MigrateDB.determineHPDBCurrentVersion());
			assertEquals(7, MigrateDB.migrateHPDB(expectedStart));
		} finally {
			System.setOut(out);
		}
		// no SQL error but the probe of a database that has no version yet
		assertEquals(List.of(), log.toString().lines().filter(l -> l.contains("SQLITE") && !l.contains("no such table: HPDB_VERSION")).toList());
		assertEquals(7, MigrateDB.determineHPDBCurrentVersion());
		for (String table : TABLES)
			assertNotNull(HPDB.executeQuery("SELECT * FROM " + table), table);
		// Queried by name because the version 3 form below lacks this column.
		assertNotNull(HPDB.executeQuery("SELECT lastDate FROM WEBVideoStream"));
	}

	@Test
	void freshHomeAndVersion3DatabaseReachVersion7() throws Exception {
		IOUtil.setHPUserHome(home.toString());
		migrate(0);
		ResultSet rs = HPDB.executeQuery("SELECT COUNT(*) FROM HPDB_VERSION");
		rs.next();
		// A fresh migration leaves a single version row.
		assertEquals(1, rs.getInt(1));

		// back to what version 3 had
		HPDB.executeUpdate("DROP TABLE MediaHistory");
		HPDB.executeUpdate("DROP TABLE TeleSite");
		HPDB.executeUpdate("DROP TABLE FilmBA");
		HPDB.executeUpdate("ALTER TABLE WEBVideoStream DROP COLUMN lastDate");
		HPDB.executeUpdate("UPDATE HPDB_VERSION SET version_number = 3");
		migrate(3);
	}

	@Test
	void oldCatalogueIsConverted() throws Exception {
		IOUtil.setHPUserHome(home.toString());
		// The old catalogue: two musics, a "Soirée" playlist listing their paths with deux first,
		// and one film.
		String xml = "<MultiMediaManager><musicManager class=\"MusicManager\"><mediaItems>"
				+ "<Music><title>Un</title><path>/m/un.mp3</path><artist>A</artist></Music>"
				+ "<Music><title>Deux</title><path>/m/deux.mp3</path></Music></mediaItems>"
				+ "<playListManager><playlists><MediaPlayList><name>Soirée</name><mediaItems>"
				+ "<string>/m/deux.mp3</string><string>/m/un.mp3</string></mediaItems></MediaPlayList>"
				+ "</playlists></playListManager></musicManager><filmManager class=\"FilmManager\"><mediaItems>"
				+ "<Film><title>Film</title><path>/f/film.avi</path></Film></mediaItems></filmManager></MultiMediaManager>";
		Files.write(new File(home.toFile(), "multimedia.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));

		migrate(0);
		Vector musics = HPDB.readMedias(Music.class);
		assertEquals(2, musics.size());
		MediaPlayList playlist = HPDB.readPlaylist(Music.class, "Soirée");
		// Playlist entries are stored as the GUID made from each item's path, in the catalogue's
		// order.
		assertEquals(GUIDGenerator.makeGUID("/m/deux.mp3"), playlist.getMediaItems().get(0));
		// Items read through the playlist keep its order, so index 1 is "Un".
		assertEquals("Un", ((Music) HPDB.readMediasFormPlaylist(Music.class, "Soirée").get(1)).getTitle());
		// the shipped lists
		assertTrue(HPDB.readMedias(WEBTV.class).size() > 0);
		assertTrue(HPDB.readMedias(WEBVideoStream.class).size() > 0);
	}
}
