/*
 * Brings the on-disk media database under the user's home folder to schema version 7, whether it
 * is missing, at an older schema, or damaged. determineHPDBCurrentVersion reads the stored
 * version, migrateHPDB steps it forward, and each convertToVersionN adds one table or column and
 * then records its number in HPDB_VERSION. A first build either imports the older XML catalog plus
 * the bundled web TV and web video lists, or creates empty tables. All methods are static and use
 * the connection that HPDB.openDB leaves open, so openDB must run before any query or update.
 */
package org.galbetec.database;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.RSSChannel;
import org.galbetec.data.TeleSite;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;

public class MigrateDB {
	
	/**
	 * Deletes any existing database file and builds a new one, returning false and printing the
	 * exception if any step throws. The version createHPDB returns is discarded, so the schema may
	 * still be below version 7 afterwards.
	 */
	public static boolean recreateHPDB(){
		try{
			File dbFile = new File(IOUtil.getHPUserHome(),"hp_db");
			if (dbFile.exists()){
				HPDB.destroyDB(dbFile.getAbsolutePath());
			}
			createHPDB();
			return true;
		} catch (Exception exc) {
			System.out.println(exc);
			return false;
		}
	}

	
	/**
	 * Returns 0 when no file exists, 1 when the version table cannot be read (a null result or any
	 * exception), and otherwise the last version_number row read. It returns -1 if the database
	 * does not open or the table has no rows. The database is left open for the migration that
	 * follows.
	 */
	public static int determineHPDBCurrentVersion(){
		int retour=-1;
		File dbFile = new File(IOUtil.getHPUserHome(),"hp_db");
		if (!dbFile.exists()) {
			retour= 0; //NEW DB
		} else {
			try{
				
				HPDB.openDB(dbFile.getAbsolutePath());
				if (HPDB.isOpened()) {
					String query = "SELECT version_number FROM HPDB_VERSION";
					ResultSet rs = HPDB.executeQuery(query);
					if (rs != null) {
						while (rs.next()) {
							retour = rs.getInt(1);
						}
					} else {
						retour = 1; // OLD DB
					}
				}
			}catch (Exception exc) {
				retour=1;
				System.out.println(exc);
			}
		
		}
		System.out.println("Version courante de la base de données : "+retour);
		return retour;
	}

	public static void repairHPDB() {
		HPDB.verifyAndRepair(Music.class);
		HPDB.verifyAndRepair(Film.class);
		HPDB.verifyAndRepair(Photo.class);
		HPDB.verifyAndRepair(WEBClip.class);
		HPDB.verifyAndRepair(WEBRadio.class);
		HPDB.verifyAndRepair(WEBTV.class);
		HPDB.verifyAndRepair(FreeBoxTV.class);
		HPDB.verifyAndRepair(WEBVideoStream.class);
		HPDB.verifyAndRepair(RSSChannel.class);
		HPDB.verifyAndRepair(PodcastChannel.class);
		HPDB.verifyAndRepair(TeleSite.class);
	}

	public static int migrateHPDB(int currentVersion) throws Exception {
		System.out.println("Migration de la base de la version "+currentVersion + " vers la version "+7);
		while (currentVersion<7){
			// Cases 1 to 6 have no break, so starting at 3 runs convertToVersion4, 5, 6 and 7 in
			// one pass and leaves 7, which ends the loop. Cases -1 and 0 take the version
			// createHPDB reports and continue, so a database built from the XML catalog, reported
			// as 1, goes through every upgrade from 2 on.
			switch (currentVersion){
			case -1:
			case 0:
				currentVersion=createHPDB();
				continue;
			case 1:
				convertToVersion2();
				currentVersion=2;
			case 2:
				convertToVersion3();
				currentVersion=3;	
			case 3:
				convertToVersion4();
				currentVersion=4;	
			case 4:
				convertToVersion5();
				currentVersion=5;	
			case 5:
				convertToVersion6();
				currentVersion=6;	
			case 6:
				convertToVersion7();
				currentVersion = 7;
						
			}
		}
		System.out.println("Base de données migrée en version "+currentVersion);
		return currentVersion;
	}
	
	
	/**
	 * Returns 1 after an XML import, so every upgrade step still runs on the imported schema.
	 * Without the catalog it creates empty tables and asks determineHPDBCurrentVersion for the
	 * version.
	 */
	private static int createHPDB() throws Exception {
		System.out.println("Creation de la base de données ...");
		if (MultiMediaManager.getUserCatalogFile().exists()) {
			System.out
					.println("Migration des données des fichiers XML vers la base de données ...");
			File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
			HPDB.openDB(dbFile.getAbsolutePath());
			convertMultiMediaManager();
			System.out
			.println("Migration webtv XML vers la base de données ...");

			FileInputStream webstream = new FileInputStream(IOUtil
					.filePath(MigrateDB.class.getResource("/bases/webtv.xml")
							.getPath()));

			MultiMediaManager.shareInstance().importMediaList(webstream);
			webstream.close();

			System.out
					.println("Migration webvideo XML vers la base de données ...");

			webstream = new FileInputStream(IOUtil.filePath(MigrateDB.class
					.getResource("/bases/webvideo.xml").getPath()));

			MultiMediaManager.shareInstance().importMediaList(webstream);
			webstream.close();
			
			return 1;
		} else {
			System.out.println("Creation de la base de données initiale (pas de migration)");
			File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
			HPDB.openDB(dbFile.getAbsolutePath());
			createDefaultDB();

			return determineHPDBCurrentVersion();
		}
	}

	private static void createDefaultDB() throws Exception {
		HPDB.createTables(Music.class);
		HPDB.createTables(Film.class);
		HPDB.createTables(Photo.class);
		HPDB.createTables(WEBClip.class);
		HPDB.createTables(WEBRadio.class);
		HPDB.createTables(WEBTV.class);
		HPDB.createTables(FreeBoxTV.class);
		HPDB.createTables(WEBVideoStream.class);
		HPDB.createTables(RSSChannel.class);
		HPDB.createTables(PodcastChannel.class);
		PlaylistUpdateTask.cleanCacheFiles(); // remove existing playlist in the
												// cache (should not exist)
	}

	private static void convertMultiMediaManager() throws Exception {
		long time = System.currentTimeMillis();
		MultiMediaManager mm = MultiMediaManager.loadOld();
		
		convertManager(mm.getMusicManager());
		convertManager(mm.getFilmManager());
		convertManager(mm.getPhotoManager());
		convertManager(mm.getWebClipManager());
		convertManager(mm.getWebRadioManager());
		convertManager(mm.getWebTVManager());
		convertManager(mm.getFBTVManager());
		convertManager(mm.getRSSManager());
		convertManager(mm.getPodcastManager());
		convertManager(mm.getWebVideoStreamManager());

		System.out.println("convertMultiMediaManager in " + (System.currentTimeMillis() - time) + " ms");
		HPDB.createTVProgramTable();
		}

	/**
	 * Creates the tables for one media type, stores each item under a GUID built from its path,
	 * then rewrites each playlist. initFilters runs only when no item class is set yet, ahead of
	 * createTables, which uses that class.
	 */
	private static void convertManager(MediaManager mgr) throws Exception {
		if (mgr.getMediaItemClass() == null) {
			mgr.initFilters();
		}
		HPDB.createTables(mgr.getMediaItemClass());

		Vector medias = mgr.getMediaItems();
		for (int i = 0; i < medias.size(); i++) {
			MediaItem item = (MediaItem) medias.get(i);
			item.setGUID(GUIDGenerator.makeGUID(item.getPath()));
			HPDB.insertMedia(item);
		}
		Vector playlists = mgr.getPlayListManager().getPlaylists();
		for (int i = 0; i < playlists.size(); i++) {
			MediaPlayList pl = (MediaPlayList) playlists.get(i);
			// Playlist ids are 1-based positions in the manager's list, so the first playlist gets
			// id 1.
			pl.setId(i + 1);
			// The old references are copied before the list is cleared. Each copy then goes
			// through the same makeGUID call used for the items, so a reference to a path matches
			// the GUID stored for that path.
			Vector itemrefs = (Vector) pl.getMediaItems().clone();
			pl.getMediaItems().clear();
			for (int r = 0; r < itemrefs.size(); r++) {
				String ref = GUIDGenerator.makeGUID(itemrefs.get(r).toString());
				pl.getMediaItems().add(ref);
			}
			HPDB.updatePlaylist(pl, mgr.getMediaItemClass());
		}
	}
	

	/**
	 * Creates the single-row version table and seeds it with 2. Later steps only UPDATE that row,
	 * so this is the one step that inserts it.
	 */
	private static void convertToVersion2() throws SQLException {
		String requete;
		try{
			requete = "CREATE TABLE HPDB_VERSION( version_number INTEGER)";
			HPDB.executeUpdate(requete);
			requete="INSERT INTO HPDB_VERSION VALUES(2)";
			HPDB.executeUpdate(requete);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		System.out.println("Migration de la base a la version 2 (table HPDB_VERSION)");

	}
	
	/**
	 * Table creation
	 * @throws SQLException
	 */
	private static void convertToVersion3() throws SQLException {
		System.out.println("Migration de la base a la version 3 (gestion de l'historique)");
		// Like the other steps, a failed CREATE or ALTER, such as one on a table that already
		// exists, is printed and ignored. A failure in updateVersionNumber propagates out of
		// migrateHPDB.
		try{
			String request="CREATE TABLE MediaAccessHistory ( id varchar2, firstAccess DATETIME, lastAccess DATETIME)";
			HPDB.executeUpdate(request);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
				
		updateVersionNumber(3);
		
	}
	
	private static void convertToVersion4() throws SQLException {
	
		try{
			String request="CREATE TABLE MediaHistory ( guid varchar(65535), lastAccess DATETIME, playCount INT, typeMedia varchar(64))";
			HPDB.executeUpdate(request);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		updateVersionNumber(4);
	}
	private static void convertToVersion5() throws Exception {
		
		try{
			HPDB.createTables(TeleSite.class);
			System.out.println("Migration telesite XML vers la base de données ...");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		updateVersionNumber(5);
	}
	private static void convertToVersion6() throws Exception {
		
		try{
			String request="CREATE TABLE FilmBA ( GUID varchar(65535), BAID varchar(65535) )";
			HPDB.executeUpdate(request);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println("Ajout de l'ID de BA...");
		
		updateVersionNumber(6);
	}
	
	private static void convertToVersion7() throws Exception {
		
		try{
			String request="ALTER TABLE WEBVideoStream ADD lastDate varchar(255)";
			HPDB.executeUpdate(request);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println("Ajout de date de WEBVideoStream...");
		
		updateVersionNumber(7);
	}


	/**
	 * The UPDATE has no WHERE clause, so it sets version_number on every row of HPDB_VERSION.
	 */
	private static void updateVersionNumber(int version) throws SQLException {
		String requete;
		requete = "UPDATE HPDB_VERSION SET version_number = "+version;
		HPDB.executeUpdate(requete);
	}
}
