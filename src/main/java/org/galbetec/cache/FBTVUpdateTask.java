/*
 * Refreshes two lists held by the shared multimedia manager, first the web radios and then the TV
 * channels, once a day with 8 as the preferred hour given to the daily scheduling base class. Each
 * refresh has its own try block that catches Throwable, so an error or exception in the radio step
 * is logged and the TV step still runs.
 */
package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.data.MultiMediaManager;

public class FBTVUpdateTask extends DailyUpdateTask {

	/**
	 * Returned by isToUpdateOnStratup; the no-argument constructor sets it to true.
	 */
	private boolean updateOnStartup;

	public FBTVUpdateTask() {
		this(true);
	}
	
	public FBTVUpdateTask(boolean updateOnStartup) {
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
	public int getPreferedHourOfDay() {
		return 8;
	}

	public void update() {

		try {
			System.out.println("[AUTO_UPDATE] update Freebox Radios. "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));

			MultiMediaManager.shareInstance().getWebRadioManager()
					.updateFreeBoxRadio();
			System.out.println("[AUTO_UPDATE] Freebox Radios updated "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		} catch (Throwable e) {
			System.out.println("Error refreshing Freebox Radios :" + e);
			e.printStackTrace();
		}
		try {
			System.out.println("[AUTO_UPDATE] update Freebox TV. "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
			MultiMediaManager.shareInstance().getFBTVManager()
					.updateFreeBoxTV();
			System.out.println("[AUTO_UPDATE] Freebox TV updated "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		} catch (Throwable e) {
			System.out.println("Error refreshing Freebox TV :" + e);
			e.printStackTrace();
		}

	}

}
