package org.galbetec.data;

import java.util.Vector;

/**
 * Named list of item GUIDs belonging to one manager.
 */
public class MediaPlayList {

	private int id;

	private String name = "";

	private boolean automatic = false;

	private Vector<String> mediaItems = new Vector<String>();

	public MediaPlayList() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAutomatic() {
		return automatic;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	/**
	 * The live vector of GUIDs.
	 */
	public Vector<String> getMediaItems() {
		return mediaItems;
	}

	public void addMediaItem(MediaItem item) {
		mediaItems.addElement(item.getGUID());
	}

	public void addMediaItems(Vector<String> refs) {
		mediaItems.addAll(refs);
	}

	/**
	 * Removes every occurrence of the item's GUID.
	 */
	public void removeMediaItem(MediaItem item) {
		String guid = item.getGUID();
		while (mediaItems.removeElement(guid))
			;
	}

	/**
	 * The items of the manager that the list names, in list order; unknown GUIDs are skipped.
	 */
	public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
		return mm.getMediaItems(getMediaItems());
	}

	public String toString() {
		return getName();
	}
}
