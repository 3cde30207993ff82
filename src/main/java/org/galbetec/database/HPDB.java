package org.galbetec.database;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetFactory;
import javax.sql.rowset.RowSetProvider;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.IOUtil;

/**
 * Access to the SQLite database: one table per media class, named after the class, one column per
 * stored field, plus the playlist tables.
 * <p>
 * A media table holds one column per non-static, non-transient field of the class and its
 * superclasses, named after the field (String as TEXT, whole numbers and booleans as INTEGER,
 * decimals as REAL); the fields are read and written directly, not through the getters, which give
 * defaults for empty values. The playlists of a class C are in C_Playlist (id, name, automatic) and
 * their GUIDs, in order, in C_PlaylistItem (playlistId, pos, guid). Film's trailer id, a transient
 * field, is kept in FilmBA. The TV guide is in TVChannel (id, name) and TVProgram (channel, start,
 * stop, title, description, category), with start and stop as XMLTV writes them ("yyyyMMddHHmmss
 * +zzzz").
 * <p>
 * There is one connection; every method holds the class lock while it uses it.
 */
public class HPDB {

	private static Connection connection;

	private static String openedPath;

	/**
	 * Tables known to exist, by lower-case name, with their lower-case column names.
	 */
	private static Hashtable<String, Set<String>> tableColumns = new Hashtable<String, Set<String>>();

	private static RowSetFactory rowSetFactory;

	private static Hashtable<String, FileLock> locks = new Hashtable<String, FileLock>();

	/**
	 * Locks a side file of the database for the life of the process. Returns false when another
	 * process holds it.
	 */
	public static synchronized boolean lockDB(String dbPath) {
		File lockFile = new File(dbPath + ".lock");
		String key = lockFile.getAbsolutePath();
		if (locks.containsKey(key))
			return true;
		try {
			if (lockFile.getParentFile() != null)
				lockFile.getParentFile().mkdirs();
			FileChannel channel = new RandomAccessFile(lockFile, "rw").getChannel();
			FileLock lock = channel.tryLock();
			if (lock == null) {
				channel.close();
				return false;
			}
			locks.put(key, lock);
			return true;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (Exception e) {
			System.out.println("Unable to lock " + lockFile + ": " + e);
			return false;
		}
	}

	/**
	 * Opens the database file, creating it if needed. Opening the file already open does nothing.
	 */
	public static synchronized void openDB(String path) throws Exception {
		String absolute = new File(path).getAbsolutePath();
		if (connection != null && absolute.equals(openedPath))
			return;
		closeDB();
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:" + absolute);
		Statement st = connection.createStatement();
		st.executeUpdate("PRAGMA busy_timeout = 30000");
		st.close();
		openedPath = absolute;
	}

	public static synchronized boolean isOpened() {
		return connection != null;
	}

	private static void closeDB() {
		tableColumns.clear();
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				System.out.println("Error closing the database: " + e.getMessage());
			}
		}
		connection = null;
		openedPath = null;
	}

	/**
	 * The connection, opening &lt;user home&gt;/hp_db when nothing is open.
	 */
	private static Connection getConnection() throws SQLException {
		if (connection == null) {
			try {
				openDB(new File(IOUtil.getHPUserHome(), "hp_db").getAbsolutePath());
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException("Unable to open the database", e);
			}
		}
		return connection;
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	/**
	 * Runs a query, the values of its "?" given in order, and returns the rows already read, so
	 * the caller need not close anything. Returns null on an SQL error, for example a missing
	 * table.
	 */
	public static synchronized ResultSet executeQuery(String sql, Object... params) {
		try {
			PreparedStatement ps = prepare(sql, params);
			try {
				ResultSet rs = ps.executeQuery();
				if (rowSetFactory == null)
					rowSetFactory = RowSetProvider.newFactory();
				CachedRowSet rows = rowSetFactory.createCachedRowSet();
				rows.populate(rs);
				rs.close();
				return rows;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			System.out.println("SQL error: " + e.getMessage() + " (" + sql + ")");
			return null;
		}
	}

	/**
	 * Runs an update, the values of its "?" given in order; returns the number of rows changed.
	 */
	public static synchronized int executeUpdate(String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
			if (sql.trim().toUpperCase().matches("^(CREATE|ALTER|DROP)\\s.*"))
				tableColumns.clear();
		}
	}

	/**
	 * Closes the database and deletes its files.
	 */
	public static synchronized void destroyDB(String path) throws Exception {
		String absolute = new File(path).getAbsolutePath();
		if (connection != null && absolute.equals(openedPath))
			closeDB();
		String[] suffixes = { "", "-journal", "-wal", "-shm" };
		for (String suffix : suffixes) {
			File f = new File(absolute + suffix);
			if (f.exists() && !f.delete())
				throw new Exception("Unable to delete " + f);
		}
	}

	/* ---------------------------------------------------------------- mapping */

	/**
	 * The stored fields of the class and its superclasses, the subclass's first when a name
	 * repeats.
	 */
	private static List<Field> getStoredFields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic())
					continue;
				if (sqlType(f.getType()) == null)
					continue;
				if (names.add(f.getName().toLowerCase())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/**
	 * Column type of a field type, null for types that are not stored.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class)
			return "INTEGER";
		if (t == float.class || t == double.class || t == Float.class || t == Double.class)
			return "REAL";
		return null;
	}

	private static Object fieldValue(Field f, Object item) throws IllegalAccessException {
		Object value = f.get(item);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		return value;
	}

	private static void setField(Field f, Object item, ResultSet rs, String column) throws Exception {
		Class<?> t = f.getType();
		Object value = rs.getObject(column);
		// an empty column keeps the value the constructor gave
		if (value == null)
			return;
		if (t == String.class)
			f.set(item, rs.getString(column));
		else if (t == int.class || t == Integer.class)
			f.set(item, rs.getInt(column));
		else if (t == long.class || t == Long.class)
			f.set(item, rs.getLong(column));
		else if (t == short.class || t == Short.class)
			f.set(item, rs.getShort(column));
		else if (t == byte.class || t == Byte.class)
			f.set(item, rs.getByte(column));
		else if (t == boolean.class || t == Boolean.class)
			f.set(item, rs.getInt(column) != 0);
		else if (t == float.class || t == Float.class)
			f.set(item, rs.getFloat(column));
		else if (t == double.class || t == Double.class)
			f.set(item, rs.getDouble(column));
	}

	/**
	 * Lower-case column names of the table, null when the table does not exist.
	 */
	private static Set<String> getColumns(String table) throws SQLException {
		String key = table.toLowerCase();
		Set<String> columns = tableColumns.get(key);
		if (columns != null)
			return columns;
		Statement st = getConnection().createStatement();
		try {
			ResultSet rs = st.executeQuery("PRAGMA table_info(\"" + table + "\")");
			columns = new HashSet<String>();
			while (rs.next())
				columns.add(rs.getString("name").toLowerCase());
			rs.close();
		} finally {
			st.close();
		}
		if (columns.isEmpty())
			return null;
		tableColumns.put(key, columns);
		return columns;
	}

	/**
	 * The class whose table stores the items of c: c or its nearest superclass having a table.
	 */
	private static Class<?> getTableClass(Class<?> c) throws SQLException {
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			if (getColumns(k.getSimpleName()) != null)
				return k;
		}
		throw new SQLException("No table for " + (c == null ? null : c.getName()));
	}

	private static String playlistTable(Class<?> tableClass) {
		return tableClass.getSimpleName() + "_Playlist";
	}

	private static String playlistItemTable(Class<?> tableClass) {
		return tableClass.getSimpleName() + "_PlaylistItem";
	}

	/**
	 * Creates the table of a media class and its playlist storage. Existing tables are kept. The
	 * columns that MigrateDB's later steps add (WEBVideoStream.lastDate, step 7) are left to them.
	 */
	public static synchronized void createTables(Class<?> itemClass) throws Exception {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(itemClass.getSimpleName()).append(" (");
		List<Field> fields = getStoredFields(itemClass);
		if (itemClass == WEBVideoStream.class)
			fields.removeIf(f -> f.getName().equals("lastDate"));
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0)
				sql.append(", ");
			sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
		}
		sql.append(")");
		executeUpdate(sql.toString());
		executeUpdate("CREATE TABLE IF NOT EXISTS " + playlistTable(itemClass)
				+ " (id INTEGER PRIMARY KEY, name TEXT, automatic INTEGER)");
		executeUpdate("CREATE TABLE IF NOT EXISTS " + playlistItemTable(itemClass)
				+ " (playlistId INTEGER, pos INTEGER, guid TEXT)");
	}

	/**
	 * Creates the tables of the TV guide, TVChannel and TVProgram, if missing.
	 */
	public static synchronized void createTVProgramTable() throws Exception {
		executeUpdate("CREATE TABLE IF NOT EXISTS TVChannel (id varchar(255), name varchar(255))");
		executeUpdate("CREATE TABLE IF NOT EXISTS TVProgram (channel varchar(255), start varchar(32), stop varchar(32), "
				+ "title varchar(65535), description varchar(65535), category varchar(255))");
	}

	/**
	 * Creates the table if missing and adds a column for each stored field that has none.
	 */
	public static synchronized void verifyAndRepair(Class<?> itemClass) {
		try {
			Set<String> columns = getColumns(itemClass.getSimpleName());
			if (columns == null) {
				createTables(itemClass);
				return;
			}
			for (Field f : getStoredFields(itemClass)) {
				if (!columns.contains(f.getName().toLowerCase()))
					executeUpdate("ALTER TABLE " + itemClass.getSimpleName() + " ADD " + f.getName() + " " + sqlType(f.getType()));
			}
			createTables(itemClass);
		} catch (Exception e) {
			System.out.println("Unable to repair the table of " + itemClass.getSimpleName() + ": " + e.getMessage());
		}
	}

	/* ---------------------------------------------------------------- media */

	/**
	 * The fields of the table class that have a column in its table.
	 */
	private static List<Field> getColumnFields(Class<?> tableClass) throws SQLException {
		Set<String> columns = getColumns(tableClass.getSimpleName());
		List<Field> fields = new ArrayList<Field>();
		for (Field f : getStoredFields(tableClass)) {
			if (columns.contains(f.getName().toLowerCase()))
				fields.add(f);
		}
		return fields;
	}

	/**
	 * Into the table of the item's class, or of its nearest superclass having one.
	 */
	public static synchronized void insertMedia(MediaItem item) throws Exception {
		// computes the GUID from the path when it is empty
		item.getGUID();
		Class<?> tableClass = getTableClass(item.getClass());
		List<Field> fields = getColumnFields(tableClass);
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableClass.getSimpleName()).append(" (");
		StringBuilder marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sql.append(", ");
				marks.append(", ");
			}
			sql.append(fields.get(i).getName());
			marks.append('?');
			values[i] = fieldValue(fields.get(i), item);
		}
		sql.append(") VALUES (").append(marks).append(')');
		executeUpdate(sql.toString(), values);
		// a new film has no trailer id row to replace
		if (item instanceof Film && hasBAID((Film) item))
			saveBAID((Film) item);
	}

	/**
	 * Every column of the rows having the item's GUID.
	 */
	public static synchronized void updateMedia(MediaItem item) throws Exception {
		String guid = item.getGUID();
		Class<?> tableClass = getTableClass(item.getClass());
		List<Field> fields = getColumnFields(tableClass);
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableClass.getSimpleName()).append(" SET ");
		Object[] values = new Object[fields.size() + 1];
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(fields.get(i).getName()).append(" = ?");
			values[i] = fieldValue(fields.get(i), item);
		}
		sql.append(" WHERE GUID = ?");
		values[fields.size()] = guid;
		executeUpdate(sql.toString(), values);
		if (item instanceof Film)
			saveBAID((Film) item);
	}

	private static boolean hasBAID(Film film) {
		return film.getBAID() != null && !film.getBAID().equals("");
	}

	private static void saveBAID(Film film) {
		try {
			executeUpdate("DELETE FROM FilmBA WHERE GUID = ?", film.getGUID());
			if (hasBAID(film))
				executeUpdate("INSERT INTO FilmBA (GUID, BAID) VALUES (?, ?)", film.getGUID(), film.getBAID());
		} catch (SQLException e) {
			// a database older than version 6 has no FilmBA table
			System.out.println("Unable to save the trailer id of " + film.getTitle() + ": " + e.getMessage());
		}
	}

	/**
	 * @param refs GUIDs or media items
	 */
	public static synchronized void deleteMedias(Class<?> itemClass, Vector refs) throws Exception {
		String table = getTableClass(itemClass).getSimpleName();
		for (int i = 0; i < refs.size(); i++) {
			Object ref = refs.get(i);
			String guid = ref instanceof MediaItem ? ((MediaItem) ref).getGUID() : ref.toString();
			executeUpdate("DELETE FROM " + table + " WHERE GUID = ?", guid);
		}
	}

	/**
	 * Deletes each item from the table of its own class. The playlists keep their references.
	 */
	public static synchronized void deleteMedias(Vector items) throws Exception {
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = (MediaItem) items.get(i);
			executeUpdate("DELETE FROM " + getTableClass(item.getClass()).getSimpleName() + " WHERE GUID = ?", item.getGUID());
		}
	}

	public static synchronized void deleteAllMedias(Class<?> itemClass) throws Exception {
		executeUpdate("DELETE FROM " + getTableClass(itemClass).getSimpleName());
	}

	/**
	 * GUID to GUID of every stored item of the class.
	 */
	public static synchronized Hashtable<String, String> readKeyMedias(Class<?> itemClass) throws Exception {
		Hashtable<String, String> keys = new Hashtable<String, String>();
		Statement st = getConnection().createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT GUID FROM " + getTableClass(itemClass).getSimpleName());
			while (rs.next()) {
				String guid = rs.getString(1);
				if (guid != null)
					keys.put(guid, guid);
			}
			rs.close();
		} finally {
			st.close();
		}
		return keys;
	}

	/**
	 * Every stored item of the class, built by its no-argument constructor.
	 */
	public static synchronized Vector readMedias(Class<?> itemClass) throws Exception {
		Class<?> tableClass = getTableClass(itemClass);
		List<Field> fields = getColumnFields(tableClass);
		Constructor<?> ctor = itemClass.getDeclaredConstructor();
		ctor.setAccessible(true);

		Hashtable<String, String> baids = new Hashtable<String, String>();
		if (Film.class.isAssignableFrom(itemClass)) {
			ResultSet rs = executeQuery("SELECT GUID, BAID FROM FilmBA");
			while (rs != null && rs.next()) {
				if (rs.getString(1) != null && rs.getString(2) != null)
					baids.put(rs.getString(1), rs.getString(2));
			}
		}

		Vector<MediaItem> items = new Vector<MediaItem>();
		Statement st = getConnection().createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT * FROM " + tableClass.getSimpleName());
			while (rs.next()) {
				MediaItem item = (MediaItem) ctor.newInstance();
				for (Field f : fields)
					setField(f, item, rs, f.getName());
				if (item instanceof Film && baids.containsKey(item.getGUID()))
					((Film) item).setBAID(baids.get(item.getGUID()));
				items.add(item);
			}
			rs.close();
		} finally {
			st.close();
		}
		return items;
	}

	/* ---------------------------------------------------------------- playlists */

	private static Vector<String> readPlaylistItems(Class<?> tableClass, int id) throws SQLException {
		Vector<String> guids = new Vector<String>();
		PreparedStatement ps = prepare("SELECT guid FROM " + playlistItemTable(tableClass) + " WHERE playlistId = ? ORDER BY pos", id);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				guids.add(rs.getString(1));
			rs.close();
		} finally {
			ps.close();
		}
		return guids;
	}

	/**
	 * The stored playlists of the class, ordered by id, their items as GUIDs.
	 */
	private static Vector<MediaPlayList> readPlaylists(Class<?> itemClass, String name) throws SQLException {
		Class<?> tableClass = getTableClass(itemClass);
		Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();
		String sql = "SELECT id, name, automatic FROM " + playlistTable(tableClass);
		PreparedStatement ps = name == null ? prepare(sql + " ORDER BY id") : prepare(sql + " WHERE name = ? ORDER BY id", name);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				MediaPlayList playlist = new MediaPlayList();
				playlist.setId(rs.getInt(1));
				playlist.setName(rs.getString(2));
				playlist.setAutomatic(rs.getInt(3) != 0);
				playlists.add(playlist);
			}
			rs.close();
		} finally {
			ps.close();
		}
		for (MediaPlayList playlist : playlists)
			playlist.getMediaItems().addAll(readPlaylistItems(tableClass, playlist.getId()));
		return playlists;
	}

	/**
	 * Returns null when no playlist has this name. The playlist's items are GUIDs.
	 */
	public static synchronized MediaPlayList readPlaylist(Class<?> itemClass, String name) throws Exception {
		Vector<MediaPlayList> playlists = readPlaylists(itemClass, name);
		return playlists.isEmpty() ? null : playlists.get(0);
	}

	/**
	 * The full items of a playlist, in playlist order; empty when there is no such playlist.
	 */
	public static synchronized Vector readMediasFormPlaylist(Class<?> itemClass, String name) throws Exception {
		Vector<MediaItem> items = new Vector<MediaItem>();
		MediaPlayList playlist = readPlaylist(itemClass, name);
		if (playlist == null)
			return items;
		Hashtable<String, MediaItem> byGuid = new Hashtable<String, MediaItem>();
		Vector medias = readMedias(itemClass);
		for (int i = 0; i < medias.size(); i++) {
			MediaItem item = (MediaItem) medias.get(i);
			byGuid.put(item.getGUID(), item);
		}
		for (String guid : playlist.getMediaItems()) {
			MediaItem item = byGuid.get(guid);
			if (item != null)
				items.add(item);
		}
		return items;
	}

	/**
	 * Inserts the playlist or replaces the stored one. A playlist without id gets the new one; an
	 * id that is not stored yet is kept.
	 */
	public static synchronized void updatePlaylist(MediaPlayList playlist, Class<?> itemClass) throws Exception {
		Class<?> tableClass = getTableClass(itemClass);
		String table = playlistTable(tableClass);
		boolean exists = false;
		if (playlist.getId() > 0) {
			ResultSet rs = executeQuery("SELECT id FROM " + table + " WHERE id = ?", playlist.getId());
			exists = rs != null && rs.next();
		}
		boolean autoCommit = getConnection().getAutoCommit();
		getConnection().setAutoCommit(false);
		try {
			if (exists) {
				executeUpdate("UPDATE " + table + " SET name = ?, automatic = ? WHERE id = ?", playlist.getName(),
						playlist.isAutomatic() ? 1 : 0, playlist.getId());
			} else if (playlist.getId() > 0) {
				executeUpdate("INSERT INTO " + table + " (id, name, automatic) VALUES (?, ?, ?)", playlist.getId(),
						playlist.getName(), playlist.isAutomatic() ? 1 : 0);
			} else {
				executeUpdate("INSERT INTO " + table + " (name, automatic) VALUES (?, ?)", playlist.getName(),
						playlist.isAutomatic() ? 1 : 0);
				Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT last_insert_rowid()");
				rs.next();
				playlist.setId(rs.getInt(1));
				st.close();
			}
			String itemTable = playlistItemTable(tableClass);
			executeUpdate("DELETE FROM " + itemTable + " WHERE playlistId = ?", playlist.getId());
			Vector refs = playlist.getMediaItems();
			for (int i = 0; i < refs.size(); i++) {
				Object ref = refs.get(i);
				String guid = ref instanceof MediaItem ? ((MediaItem) ref).getGUID() : ref.toString();
				executeUpdate("INSERT INTO " + itemTable + " (playlistId, pos, guid) VALUES (?, ?, ?)", playlist.getId(), i, guid);
			}
			getConnection().commit();
		} catch (Exception e) {
			getConnection().rollback();
			throw e;
		} finally {
			getConnection().setAutoCommit(autoCommit);
		}
	}

	/**
	 * Deletes the playlist (by id, or by name when it has none) and its references.
	 */
	public static synchronized void deletePlaylist(MediaPlayList playlist, Class<?> itemClass) throws Exception {
		Class<?> tableClass = getTableClass(itemClass);
		Vector<Integer> ids = new Vector<Integer>();
		if (playlist.getId() > 0) {
			ids.add(playlist.getId());
		} else {
			for (MediaPlayList stored : readPlaylists(itemClass, playlist.getName()))
				ids.add(stored.getId());
		}
		for (Integer id : ids) {
			executeUpdate("DELETE FROM " + playlistItemTable(tableClass) + " WHERE playlistId = ?", id);
			executeUpdate("DELETE FROM " + playlistTable(tableClass) + " WHERE id = ?", id);
		}
	}

	/**
	 * Replaces the items and playlists of the manager with the stored ones. A playlist of the
	 * manager that is not stored (no id, no stored playlist of that name) is kept.
	 */
	public static synchronized void loadManager(MediaManager manager) throws Exception {
		if (manager.getMediaItemClass() == null)
			manager.initFilters();
		Class<?> itemClass = manager.getMediaItemClass();

		Vector medias = readMedias(itemClass);
		manager.getMediaItems().clear();
		for (int i = 0; i < medias.size(); i++)
			manager.getMediaItems().add((MediaItem) medias.get(i));

		Vector<MediaPlayList> stored = readPlaylists(itemClass, null);
		Set<String> storedNames = new HashSet<String>();
		for (MediaPlayList playlist : stored)
			storedNames.add(playlist.getName());
		Vector<MediaPlayList> playlists = manager.getPlayListManager().getPlaylists();
		for (int i = playlists.size() - 1; i >= 0; i--) {
			MediaPlayList playlist = playlists.get(i);
			if (playlist.getId() > 0 || storedNames.contains(playlist.getName()))
				playlists.remove(i);
		}
		playlists.addAll(stored);

		manager.rehashBook();
	}
}
