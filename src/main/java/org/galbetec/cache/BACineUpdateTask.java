package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.galbetec.util.BACine;
import org.galbetec.util.BACineImpl;
import org.galbetec.util.BaCineWithCache;

/**
 * Fills the trailer cache (the lists of films now showing and of the week).
 */
public class BACineUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;

	public BACineUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}
	/**
	 * 
	 * Indique si cette tache doit etre lancee au demarrage
	 * 
	 */
	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 0;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 24;
	}

	/**
	 * Asks the cached trailer site for its lists: the ones missing or out of date in the cache are
	 * fetched and written there.
	 */
	public void update() {
		System.out.println("[AUTO_UPDATE] update trailers cache "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		try {
			BACine bacine = new BaCineWithCache(new BACineImpl());
			bacine.parseActually();
			bacine.parseWeek(Calendar.getInstance());
		} catch (Throwable e) {
			System.out.println("Error refreshing the trailers cache :" + e);
			e.printStackTrace();
		}
	}
}
