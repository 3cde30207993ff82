package org.galbetec.data;

/**
 * Manager for Photo items.
 */
public class PhotoManager extends MediaManager {

	@Override
	public void initFilters() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
