package org.galbetec.cache;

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

	public void update() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
