package org.galbetec.cache;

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
}
