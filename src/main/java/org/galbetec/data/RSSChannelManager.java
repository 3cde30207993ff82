/*
 * The constructor's initFilters call binds the manager to RSSChannel items and offers genre and
 * broadcast filters, setting no dynamic playlist type here.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for RSSChannel items.
 */
public class RSSChannelManager extends MediaManager {

	public RSSChannelManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(RSSChannel.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_BROADCAST"));
		setFilters(filters);
	}
}
