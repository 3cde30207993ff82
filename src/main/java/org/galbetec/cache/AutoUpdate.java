package org.galbetec.cache;

/**
 * Runs the registered tasks: on start-up for those asking for it, then each at its next due time.
 */
public class AutoUpdate {

	public AutoUpdate() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void add(UpdateTask task) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void remove(UpdateTask task) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Cancels every scheduled task.
	 */
	public void stop() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
