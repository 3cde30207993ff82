package org.galbetec.recorder;

/**
 * Records a channel to a file through a second VLC, now or in timeshift.
 */
public class VLCRecorder {

	static VLCRecorder instance = new VLCRecorder();

	boolean recording = false;

	boolean timeShiftMode = false;

	public static VLCRecorder shareInstance() {
		return instance;
	}

	private VLCRecorder() {
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isTimeShiftMode() {
		return timeShiftMode;
	}

	public void stopRecord() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
