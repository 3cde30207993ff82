package org.galbetec.data;

/**
 * Manager for RSSChannel items.
 */
public class RSSChannelManager extends MediaManager {

	@Override
	public void initFilters() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
