package org.galbetec.cache;

/**
 * Rescans the synchronised folders ([Services] VideoDirs, MusicDirs, ImageDirs) and adds the new
 * files to the database. Run periodically when [Services] UpdateTime is not 0, or by hand.
 */
public class MediaPCUpdateTask extends UpdateTask {

	public MediaPCUpdateTask() {
	}

	public boolean isToUpdateOnStratup() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void update() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
