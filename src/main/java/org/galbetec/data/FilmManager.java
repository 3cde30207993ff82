/*
 * Sets up the film manager: its items are Film objects, grouped by genre or director, with
 * film-typed dynamic playlists.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for Film items.
 */
public class FilmManager extends MediaManager {

	public FilmManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(Film.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		// MediaItemFilter turns "BY_DIRECTOR" into a call to getDirector on each item.
		filters.addElement(new MediaItemFilter("BY_DIRECTOR"));
		setFilters(filters);

		getDynamicPlaylistManager().setType(Film.nomType);
	}
}
