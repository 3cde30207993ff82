/*
 * The constructor's initFilters call binds the manager to TeleSite items with one genre filter,
 * setting no dynamic playlist type.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for TeleSite items.
 */
public class TeleSiteManager extends MediaManager {

	public TeleSiteManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(TeleSite.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
	}
}
