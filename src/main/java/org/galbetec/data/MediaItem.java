package org.galbetec.data;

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
			GUID = GUIDGenerator.makeGUID(getPath());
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

	public String getIcon() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void setIcon(String icon) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getTypeMedia() {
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

	public int getPlayCount() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getDaysNumberSinceLastPlayed() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String toString() {
		return getTitle();
	}
}
