/*
 * Builds a database in a temp home, fills it with three tracks, marks two of them played, and
 * saves three dynamic music playlists to files named by their ids. The music manager is then
 * released and asked for its playlists, and the titles each one selects are compared. The helpers
 * divide the work: music inserts a track, save builds a playlist and writes it to disk, and titles
 * reduces the result to a set. The home must be set and the database migrated before any insert,
 * and the playlists are all saved before the manager reads them.
 */
package org.galbetec.playlist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.playlist.operators.Less;
import org.galbetec.playlist.operators.More;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicPlaylistTest {

	@TempDir
	Path home;

	/**
	 * Each track's path is derived from its title, so "Red Sun" gets "/musique/Red Sun.mp3". The
	 * track number is passed as a string, e.g. "12".
	 */
	private static Music music(String title, String number) throws Exception {
		Music music = new Music();
		music.setTitle(title);
		music.setNumber(number);
		music.setPath("/musique/" + title + ".mp3");
		HPDB.insertMedia(music);
		return music;
	}

	private static void save(String id, String aggregate, Operation... operations) throws Exception {
		DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setId(id);
		playlist.setTypeMedia("MUSIC");
		playlist.setAggregate(aggregate);
		for (Operation op : operations)
			playlist.addOperation(op);
		// The playlist is written to the file that getFileFromId gives for its id, and the manager
		// later looks it up by that same id.
		playlist.saveToDisk(DynamicPlaylist.getFileFromId(id));
	}

	/**
	 * A set is used, so the assertions ignore the order of items and any duplicates.
	 */
	private static Set<String> titles(Vector<MediaItem> items) {
		Set<String> titles = new HashSet<String>();
		for (MediaItem item : items)
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	void savedPlaylistsSelectWithAndAndOr() throws Exception {
		// The temp home is set first, then the database is migrated from the version it is found
		// at.
		IOUtil.setHPUserHome(home.toString());
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		Music blueMoon = music("Blue Moon", "3");
		music("Blue Sky", "12");
		Music redSun = music("Red Sun", "7");
		// Red Sun is played before Blue Moon, and the 5 ms pause gives the two plays distinct
		// times. Blue Moon is therefore the single last played track that the "or" playlist picks
		// up.
		LastPlayed.addFileToLastPlayed(redSun);
		Thread.sleep(5);
		LastPlayed.addFileToLastPlayed(blueMoon);

		// blue, track above 5 (12 > 5 as numbers), never played
		save("and", "AND", Operation.build(DynaParam.TITLE, Contains.class, "BLUE"),
				Operation.build(DynaParam.TRACK, More.class, "5"),
				Operation.build(DynaParam.PLAYED, Less.class, "1"));
		// "sky" in the title, or the last one played
		Operation last = Operation.build(DynaParam.LAST_PLAYED, LastPlayed.class, "1");
		// The media type is set on this LastPlayed operation itself, because save sets it only on
		// the playlist.
		last.setTypeMedia("MUSIC");
		save("or", "OR", Operation.build(DynaParam.TITLE, Contains.class, "sky"), last);
		// blue and green: no title has both
		save("none", "AND", Operation.build(DynaParam.TITLE, Contains.class, "BLUE"),
				Operation.build(DynaParam.TITLE, Contains.class, "green"));

		MediaManager mgr = MultiMediaManager.shareInstance().getMusicManager();
		// The manager is released before the playlists are read. The test then expects exactly the
		// three saved ones.
		mgr.release();
		Vector playlists = mgr.getDynamicPlaylistManager().getPlaylists();
		assertEquals(3, playlists.size());
		DynamicPlaylist and = mgr.getDynamicPlaylistManager().getMediaPlayList("and");
		DynamicPlaylist or = mgr.getDynamicPlaylistManager().getMediaPlayList("or");
		// Blue Moon has been played and Red Sun has no "blue" in its title, which leaves Blue Sky
		// with track 12 > 5. The "or" list is Blue Sky for "sky" plus Blue Moon as the last one
		// played.
		assertEquals(Set.of("Blue Sky"), titles(and.getMediaItems()));
		assertEquals(Set.of("Blue Sky", "Blue Moon"), titles(or.getMediaItems()));
		assertEquals(Set.of(), titles(mgr.getDynamicPlaylistManager().getMediaPlayList("none").getMediaItems()));
	}
}
