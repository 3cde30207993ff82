/*
 * The constructor's initFilters call binds the manager to WEBTV items, filtered by genre or by
 * country, and sets no dynamic playlist type.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for WEBTV items.
 */
public class WEBTVManager extends MediaManager {

	public WEBTVManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(WEBTV.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_COUNTRY"));
		setFilters(filters);
	}
}
