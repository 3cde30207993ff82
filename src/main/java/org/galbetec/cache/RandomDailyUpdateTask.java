package org.galbetec.cache;

import java.util.Random;

/**
 * A daily task whose hour is drawn at random between getMinPreferedHourOfDay (included) and
 * getMaxPreferedHourOfDay (excluded), so that clients do not all hit the servers at once.
 */
public abstract class RandomDailyUpdateTask extends DailyUpdateTask {

	private static final Random random = new Random();

	/**
	 * Drawn once, at the first call, then kept.
	 */
	private int hour = -1;

	public abstract int getMinPreferedHourOfDay();

	public abstract int getMaxPreferedHourOfDay();

	@Override
	public synchronized int getPreferedHourOfDay() {
		if (hour < 0) {
			int min = getMinPreferedHourOfDay();
			int max = getMaxPreferedHourOfDay();
			hour = (max > min) ? min + random.nextInt(max - min) : min;
		}
		return hour;
	}
}
