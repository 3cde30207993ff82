package org.galbetec.cache;

import java.util.Calendar;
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

	/**
	 * True when lastModified is not before the latest expiry (dayOfWeek at hour:00) that has come.
	 */
	public boolean isUpToDate(Date lastModified) {
		Calendar now = Calendar.getInstance();
		Calendar expiry = (Calendar) now.clone();
		expiry.set(Calendar.HOUR_OF_DAY, hour);
		expiry.set(Calendar.MINUTE, 0);
		expiry.set(Calendar.SECOND, 0);
		expiry.set(Calendar.MILLISECOND, 0);
		expiry.add(Calendar.DATE, -((expiry.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7));
		if (expiry.after(now))
			expiry.add(Calendar.DATE, -7);
		return !lastModified.before(expiry.getTime());
	}
}
