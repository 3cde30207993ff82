package org.galbetec.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;

/**
 * Access to the SQLite database: one table per media class, named after the class, one column per
 * stored field, plus the playlist tables.
 */
public class HPDB {

	/**
	 * Locks a side file of the database for the life of the process. Returns false when another
	 * process holds it.
	 */
	public static boolean lockDB(String dbPath) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void openDB(String path) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static boolean isOpened() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Returns null on an SQL error, for example a missing table.
	 */
	public static ResultSet executeQuery(String sql) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static int executeUpdate(String sql) throws SQLException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Closes the database and deletes its files.
	 */
	public static void destroyDB(String path) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Creates the table of a media class and its playlist storage. Existing tables are kept.
	 */
	public static void createTables(Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void createTVProgramTable() throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Creates the table if missing and adds a column for each stored field that has none.
	 */
	public static void verifyAndRepair(Class<?> itemClass) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void insertMedia(MediaItem item) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void updateMedia(MediaItem item) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @param refs GUIDs or media items
	 */
	public static void deleteMedias(Class<?> itemClass, Vector refs) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Deletes each item from the table of its own class.
	 */
	public static void deleteMedias(Vector items) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void deleteAllMedias(Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * GUID to GUID of every stored item of the class.
	 */
	public static Hashtable<String, String> readKeyMedias(Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static Vector readMedias(Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Returns null when no playlist has this name. The playlist's items are GUIDs.
	 */
	public static MediaPlayList readPlaylist(Class<?> itemClass, String name) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The full items of a playlist, in playlist order.
	 */
	public static Vector readMediasFormPlaylist(Class<?> itemClass, String name) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Inserts the playlist or replaces the stored one.
	 */
	public static void updatePlaylist(MediaPlayList playlist, Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void deletePlaylist(MediaPlayList playlist, Class<?> itemClass) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Replaces the items and playlists of the manager with the stored ones.
	 */
	public static void loadManager(MediaManager manager) throws Exception {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
