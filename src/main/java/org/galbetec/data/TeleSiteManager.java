package org.galbetec.data;

/**
 * Manager for TeleSite items.
 */
public class TeleSiteManager extends MediaManager {

	@Override
	public void initFilters() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
