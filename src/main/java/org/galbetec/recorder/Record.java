package org.galbetec.recorder;

import java.util.Date;

/**
 * One scheduled recording: what to record (a channel name and its MRL), from when to when (the
 * programme times; RecorderManager adds the [VLC3] recPreTime/recPostTime margins) and into which
 * file. Stored by RecorderManager; the field names are the XML element names.
 */
public class Record {

	public static final String SCHEDULED = "scheduled";

	public static final String RECORDING = "recording";

	public static final String DONE = "done";

	/** Its time passed while the program was not running, or another recording held the VLC. */
	public static final String MISSED = "missed";

	public static final String FAILED = "failed";

	private String channel;

	private String mrl;

	private Date start;

	private Date stop;

	private String file;

	private boolean audio;

	private String state = SCHEDULED;

	public Record() {
	}

	public Record(String channel, String mrl, Date start, Date stop, String file, boolean audio) {
		this.channel = channel;
		this.mrl = mrl;
		this.start = start;
		this.stop = stop;
		this.file = file;
		this.audio = audio;
	}

	public String getChannel() {
		return channel;
	}

	public String getMrl() {
		return mrl;
	}

	public Date getStart() {
		return start;
	}

	public Date getStop() {
		return stop;
	}

	public String getFile() {
		return file;
	}

	/** A radio, recorded as mp3. */
	public boolean isAudio() {
		return audio;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String toString() {
		return channel + " " + start + " - " + stop + " (" + state + ")";
	}
}
