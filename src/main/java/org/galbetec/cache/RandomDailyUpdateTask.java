package org.galbetec.cache;

/**
 * A daily task whose hour is drawn at random between getMinPreferedHourOfDay (included) and
 * getMaxPreferedHourOfDay (excluded), so that clients do not all hit the servers at once.
 */
public abstract class RandomDailyUpdateTask extends DailyUpdateTask {

	public abstract int getMinPreferedHourOfDay();

	public abstract int getMaxPreferedHourOfDay();

	@Override
	public int getPreferedHourOfDay() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
