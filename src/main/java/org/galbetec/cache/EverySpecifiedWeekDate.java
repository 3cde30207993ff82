package org.galbetec.cache;

import java.util.Date;

/**
 * Cached data expires every week on the given day (a Calendar day-of-week constant) at the given
 * hour.
 */
public class EverySpecifiedWeekDate implements CacheValidity {

	private int dayOfWeek;
	private int hour;

	public EverySpecifiedWeekDate(int dayOfWeek, int hour) {
		this.dayOfWeek = dayOfWeek;
		this.hour = hour;
	}

	public boolean isUpToDate(Date lastModified) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
