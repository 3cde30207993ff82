package org.galbetec.data;

public class Music extends MediaItem {

	public static final String nomType = "MUSIC";

	private String artist = "";

	private String album = "";

	private String time = "";

	private String number = "";

	private String icon = "";

	public Music() {
		super();
		setTypeMedia(nomType);
	}

	public String getArtist() {
		return artist == null || artist.equals("") ? "Inconnu" : artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album == null || album.equals("") ? "Inconnu" : album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getTime() {
		return time == null ? "" : time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTime(int time) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getNumber() {
		return number == null ? "" : number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String getIcon() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getPlayPath() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean updateInfoFromID3() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
