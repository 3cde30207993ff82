package org.galbetec.recorder;

/**
 * Scheduler of the recordings: starts and stops each one at its time.
 */
public class RecorderManager {

	static RecorderManager instance = new RecorderManager();

	public static RecorderManager shareInstance() {
		return instance;
	}

	private RecorderManager() {
	}
}
