package org.galbetec.data;

/**
 * Manager for PodcastChannel items.
 */
public class PodcastChannelManager extends MediaManager {

	@Override
	public void initFilters() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
