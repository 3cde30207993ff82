/*
 * The constructor's initFilters call binds the manager to PodcastChannel items and offers genre
 * and broadcast filters; it sets no dynamic playlist type here.
 */
package org.galbetec.data;

import java.util.Vector;

/**
 * Manager for PodcastChannel items.
 */
public class PodcastChannelManager extends MediaManager {

	public PodcastChannelManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(PodcastChannel.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_BROADCAST"));
		setFilters(filters);
	}
}
