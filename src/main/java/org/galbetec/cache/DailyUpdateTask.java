package org.galbetec.cache;

import java.util.Calendar;

/**
 * A task run once a day, at the hour given by getPreferedHourOfDay.
 */
public abstract class DailyUpdateTask extends UpdateTask {

	public DailyUpdateTask() {
	}

	/**
	 * Hour of the day (0-23) at which the task runs.
	 */
	public abstract int getPreferedHourOfDay();

	/**
	 * The next getPreferedHourOfDay():00 strictly after now, today or tomorrow.
	 */
	public long getNextUpdateTime(long now) {
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(now);
		next.set(Calendar.HOUR_OF_DAY, getPreferedHourOfDay());
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= now)
			next.add(Calendar.DATE, 1);
		return next.getTimeInMillis();
	}
}
