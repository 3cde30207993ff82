package org.galbetec.cache;

/**
 * Common type of every task that AutoUpdate schedules.
 */
public abstract class UpdateTask {

	/**
	 * Runs the task once. Must not throw checked exceptions.
	 */
	public abstract void update();

	/**
	 * Indique si cette tache doit etre lancee au demarrage
	 */
	public abstract boolean isToUpdateOnStratup();

	/**
	 * Time (ms) of the next run after now, or -1 when the task is not to run again.
	 */
	public abstract long getNextUpdateTime(long now);
}
