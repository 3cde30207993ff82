package org.galbetec.data;

import java.lang.reflect.Field;
import java.sql.ResultSet;

import org.galbetec.database.HPDB;
import org.galbetec.util.GUIDGenerator;

/**
 * Base of every media item. The field names are the XML element names and the database columns.
 */
public class MediaItem {

	private String GUID = "";

	private String title = "";

	private String path = "";

	private String genre = "";

	private String typeMedia;

	public MediaItem() {
	}

	/**
	 * An empty GUID is computed from the path, so items that only had setPath still have one.
	 */
	public String getGUID() {
		if (GUID == null || GUID.equals(""))
			GUID = GUIDGenerator.makeGUID(getPath() == null ? "" : getPath());
		return GUID;
	}

	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPlayPath() {
		return getPath();
	}

	public String getGenre() {
		return genre == null ? "" : genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	/**
	 * Items with a picture keep it in a field of their own class; the others have none.
	 */
	public String getIcon() {
		return "";
	}

	public void setIcon(String icon) {
	}

	/**
	 * Without a stored type (an item built without its constructor), the nomType of its class.
	 */
	public String getTypeMedia() {
		if (typeMedia == null) {
			for (Class<?> c = getClass(); c != null && typeMedia == null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField("nomType");
					typeMedia = (String) f.get(null);
				} catch (Exception e) {
					// no nomType in this class
				}
			}
		}
		return typeMedia;
	}

	public void setTypeMedia(String typeMedia) {
		this.typeMedia = typeMedia;
	}

	public String getDisplayTitle() {
		return getTitle();
	}

	public boolean updateInfo() {
		return false;
	}

	/**
	 * Number of plays recorded in the history, 0 when never played.
	 */
	public int getPlayCount() {
		try {
			ResultSet rs = HPDB.executeQuery("SELECT playCount FROM MediaHistory WHERE guid = ?", getGUID());
			if (rs != null && rs.next())
				return rs.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Whole days since the last play, null when the item was never played.
	 */
	public Integer getDaysNumberSinceLastPlayed() {
		try {
			ResultSet rs = HPDB.executeQuery("SELECT lastAccess FROM MediaHistory WHERE guid = ?", getGUID());
			if (rs != null && rs.next()) {
				long lastAccess = rs.getLong(1);
				return Integer.valueOf((int) ((System.currentTimeMillis() - lastAccess) / (24L * 3600 * 1000)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String toString() {
		return getTitle();
	}
}
