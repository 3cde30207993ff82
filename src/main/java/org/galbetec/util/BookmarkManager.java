/*
 * Keeps one process-wide map from canonical media file paths to their Bookmarks. The map is loaded
 * once from bookmarks.xml in the user directory and written again through XStream after every set
 * or remove. getInstance creates the instance lazily. Without a user directory the instance works
 * in memory only, since load and save return at once when the save file is null. Paths are
 * canonicalized on each call, so different spellings of one file reach the same entry.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

/**
 * This class manages bookmarks for media files (position of the stop)
 *
 */
public class BookmarkManager  {

	/**
	 * Created only inside the synchronized getInstance.
	 */
	private static BookmarkManager INSTANCE = null;
	
	private Map<File, Bookmarks> bookmarksDB = new HashMap<File, Bookmarks>();
	
	private final File saveFile;

	public static synchronized BookmarkManager getInstance() {
		if (INSTANCE == null) {
			File hpdir = IOUtil.getHPUserHome();
			if (hpdir == null) {
				System.out.println("HomePlayer user directory is unavailable. Bookmarks won't be saved");
				INSTANCE = new BookmarkManager(null);
			} else {
				INSTANCE = new BookmarkManager(new File(hpdir, "bookmarks.xml"));
			}
		}
		return INSTANCE;
	}
	
	/**
	 * A load failure is reported, and the manager then keeps whatever map it holds, which starts
	 * empty.
	 */
	private BookmarkManager(File saveFile) {
		this.saveFile = saveFile;
		try {
			load();
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement des favoris.", e, Cause.UNKOWN, 4, true);
			System.out.println("Impossible to load the bookmarks from " + this.saveFile);
			e.printStackTrace();
		}
	}
	
	/**
	 * When there is no entry, a new empty Bookmarks is returned without being stored; changes
	 * reach the map only through setBookmarks. If canonicalization fails, the lookup uses the path
	 * as given.
	 */
	public Bookmarks getBookmarks(File file) {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement du favori " + file.getAbsolutePath(), e, Cause.UNKOWN, 4, true);
			System.out.println("BookmarkManager.getBookmarks(File) impossible to get the canonical form of " + file);
		}
		Bookmarks bm = bookmarksDB.get(file);
		if (bm == null)
			bm = new Bookmarks();
		return bm;
	}
	
	/**
	 * The whole map is written on every change, and an IOException from save reaches the caller.
	 */
	public void setBookmarks(File file, Bookmarks bookmarks) throws IOException {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement du favori " + file.getAbsolutePath(), e, Cause.UNKOWN, 4, true);
			System.out.println("BookmarkManager.setBookmarks(File) impossible to get the canonical form of " + file);
		}		
		this.bookmarksDB.put(file, bookmarks);
		save();
	}
	
	public void removeBookmarks(File file) throws IOException {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement du favori " + file.getAbsolutePath(), e, Cause.UNKOWN, 4, true);
			System.out.println("BookmarkManager.removeBookmarks(File) impossible to get the canonical form of " + file);
		}		
		this.bookmarksDB.remove(file);
		save();
	}

	/**
	 * The file is parsed first from the byte stream. On a StreamException it is read again through
	 * a FileReader, which uses the platform default charset. If both attempts fail, the map stays
	 * as it was.
	 */
	private synchronized void load() throws IOException {
		if (this.saveFile == null) return;
		if (!saveFile.exists()) return;
		XStream xstream = getXstream();
		FileInputStream instream = new FileInputStream(saveFile);
		try {
			this.bookmarksDB = (Map<File, Bookmarks>) xstream.fromXML(instream);
		} catch (StreamException e) {
			Reader reader = new FileReader(saveFile);
			try {
				this.bookmarksDB = (Map<File, Bookmarks>) xstream.fromXML(reader);
			} catch (StreamException e2) {
				System.out.println("The bookmark file is not readable ("+e2.getMessage()+") => load an empty bookmark manager.");
				e.printStackTrace();
			} finally {
				reader.close();
			}			
		} finally {
			instream.close();	
		}
		// This covers an XML document that decodes to null.
		if (this.bookmarksDB == null)
			this.bookmarksDB = new HashMap<File, Bookmarks>();
	}
	
	private synchronized void save() throws IOException {
		if (this.saveFile == null) return;
		IOUtil.saveXML(getXstream(), saveFile, this.bookmarksDB);
	}

	
	/**
	 * load and save must use the same aliases and implicit collection, or existing files will not
	 * parse. Each Item is written directly inside its bookmarks element, with no wrapper for the
	 * items list.
	 */
	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("bookmarks-database", Map.class);
		xstream.alias("file-bookmarks", Map.Entry.class);
		xstream.alias("bookmarks", Bookmarks.class);
		xstream.alias("bookmark", Bookmarks.Item.class);
		xstream.addImplicitCollection(Bookmarks.class, "items", Bookmarks.Item.class);
		return xstream;
	}
	
}
