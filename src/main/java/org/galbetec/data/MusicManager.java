package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for Music items.
 */
public class MusicManager extends MediaManager {

	/**
	 * User list of the music to copy to a folder ("Transférer" in the library window).
	 */
	public static final String TRANSFER_PLAYLIST = "A transférer";

	public MusicManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(Music.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_ARTIST"));
		filters.addElement(new MediaItemFilter("BY_ALBUM"));
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);

		getDynamicPlaylistManager().setType(Music.nomType);

		if (getPlayListManager().getMediaPlayList(TRANSFER_PLAYLIST) == null) {
			MediaPlayList transfer = new MediaPlayList();
			transfer.setName(TRANSFER_PLAYLIST);
			getPlayListManager().addPlaylist(transfer);
		}
	}

	/**
	 * The transfer list is there again after a release, until the stored one replaces it.
	 */
	@Override
	public void release() {
		super.release();
		initFilters();
	}
}
