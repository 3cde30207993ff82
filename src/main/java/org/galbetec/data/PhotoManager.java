/*
 * The constructor's initFilters call binds the manager to Photo items, offers one album filter and
 * tags its dynamic playlist manager with the PHOTO type.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for Photo items.
 */
public class PhotoManager extends MediaManager {

	public PhotoManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(Photo.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_ALBUM"));
		setFilters(filters);

		getDynamicPlaylistManager().setType(Photo.nomType);
	}
}
