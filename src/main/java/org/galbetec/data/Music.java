package org.galbetec.data;

import java.io.File;

import org.galbetec.HomePlayer;
import org.galbetec.util.ID3TagAccessor;
import org.galbetec.util.WebUtil;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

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

	/**
	 * Duration in seconds.
	 */
	public void setTime(int time) {
		this.time = Integer.toString(time);
	}

	public String getNumber() {
		return number == null ? "" : number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The cover, or the default image, whose path starts with "./".
	 */
	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? "./media/images/defaultmusic.gif" : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * "http://homeplayer" paths point at the local web server; ftp paths are relayed by it.
	 */
	@Override
	public String getPlayPath() {
		String path = getPath();
		if (path.startsWith("http://homeplayer")) {
			return path.replaceAll("http://homeplayer", "http://127.0.0.1:" + HomePlayer.getHttpPort());
		}
		if (path.startsWith("ftp:")) {
			return "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getstream?stream=" + WebUtil.urlEncode(path);
		}
		return path;
	}

	/**
	 * Fills the fields from the tag of the file (a local file, or an http mp3). Returns false when
	 * no tag could be read or it gave no value; empty tag values leave the fields unchanged.
	 */
	public boolean updateInfoFromID3() {
		String path = getPath();
		if (path.toLowerCase().startsWith("http:")) {
			ID3TagAccessor tag = ID3TagAccessor.loadFromURL(getPlayPath());
			return tag != null && fill(tag.getArtiste(), tag.getTitle(), tag.getAlbum(), "", "");
		}
		try {
			AudioFile file = AudioFileIO.read(new File(path));
			if (file.getAudioHeader() != null)
				setTime(file.getAudioHeader().getTrackLength());
			Tag tag = file.getTag();
			if (tag == null)
				return false;
			return fill(tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ALBUM),
					tag.getFirst(FieldKey.TRACK), tag.getFirst(FieldKey.GENRE));
		} catch (Exception e) {
			System.out.println("No tag for " + path + ": " + e.getMessage());
			return false;
		}
	}

	/** Sets each value that is not empty; true when one was. */
	private boolean fill(String artist, String title, String album, String number, String genre) {
		if (!artist.equals(""))
			setArtist(artist);
		if (!title.equals(""))
			setTitle(title);
		if (!album.equals(""))
			setAlbum(album);
		if (!number.equals(""))
			setNumber(number);
		if (!genre.equals(""))
			setGenre(genre);
		return !(artist + title + album + number + genre).equals("");
	}
}
