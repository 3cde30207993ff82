/*
 * Photo item tagged "PHOTO" by its constructor; its album and icon start as empty strings.
 */
package org.galbetec.data;

public class Photo extends MediaItem {

	public static final String nomType = "PHOTO";

	private String album = "";

	private String icon = "";

	public Photo() {
		super();
		setTypeMedia(nomType);
	}

	public String getAlbum() {
		// A null album, which setAlbum accepts, reads back as an empty string.
		return album == null ? "" : album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * Without an icon the picture itself is shown.
	 */
	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? getPath() : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
