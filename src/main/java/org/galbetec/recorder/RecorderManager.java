package org.galbetec.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;

import com.thoughtworks.xstream.XStream;

/**
 * Scheduler of the recordings: starts and stops each one at its time.
 * <p>
 * The schedule is kept in records.xml of the user home. Every second a timer starts, through
 * VLCRecorder, the scheduled record whose time has come ([VLC3] recPreTime minutes before its
 * start) and stops it recPostTime minutes after its end. A recording started by hand (record now,
 * timeshift) is left alone; a record due while it runs is missed.
 */
public class RecorderManager {

	static RecorderManager instance = new RecorderManager();

	private Vector<Record> records = new Vector<Record>();

	/** The record this manager started and has not stopped yet. */
	private Record current = null;

	private Timer timer;

	public static RecorderManager shareInstance() {
		return instance;
	}

	private RecorderManager() {
		load();
		timer = new Timer("RecorderManager", true);
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					check();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000, 1000);
	}

	public synchronized Vector<Record> getRecords() {
		return new Vector<Record>(records);
	}

	/**
	 * Schedules the recording of an item (a FreeBoxTV channel, a web TV or a radio) into a file of
	 * the recordings folder named after the channel and the start.
	 */
	public Record addRecord(String channel, MediaItem item, Date start, Date stop) {
		Record record = new Record(channel, item.getPlayPath(), start, stop,
				getRecordFile(channel, item, start).getAbsolutePath(), isAudio(item));
		addRecord(record);
		return record;
	}

	/** Radios and musics are recorded as mp3, the rest as MPEG. */
	public static boolean isAudio(MediaItem item) {
		return item instanceof WEBRadio || item instanceof Music;
	}

	/**
	 * The file of the recordings folder for a recording of the item, named after the channel and
	 * the start.
	 */
	public static File getRecordFile(String channel, MediaItem item, Date start) {
		return new File(getRecordDirectory(), channel.replaceAll("[^A-Za-z0-9_-]", "_") + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmm").format(start) + (isAudio(item) ? ".mp3" : ".mpg"));
	}

	public synchronized void addRecord(Record record) {
		records.add(record);
		save();
	}

	/**
	 * Removes a record; if it is being recorded, the recording stops.
	 */
	public synchronized void removeRecord(Record record) {
		if (record == current) {
			VLCRecorder.shareInstance().stopRecord();
			current = null;
		}
		records.remove(record);
		save();
	}

	/**
	 * recordings/ of the user home.
	 */
	public static File getRecordDirectory() {
		File dir = new File(IOUtil.getHPUserHome(), "recordings");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Runs on the timer thread; VLC is started and stopped outside the lock, so that the schedule
	 * stays usable meanwhile.
	 */
	void check() {
		long now = System.currentTimeMillis();
		long pre = HPConf.getInt(HPConf.VLC_REC_PRETIME) * 60000L;
		long post = HPConf.getInt(HPConf.VLC_REC_POSTTIME) * 60000L;
		VLCRecorder recorder = VLCRecorder.shareInstance();
		Record toStop = null;
		Record toStart = null;
		synchronized (this) {
			if (current != null && (!recorder.isRecording() || now >= current.getStop().getTime() + post)) {
				// at its end, or stopped from elsewhere (stop VLC, quit)
				toStop = current;
				current = null;
			}
			for (Record record : records) {
				if (!record.getState().equals(Record.SCHEDULED)) {
					continue;
				}
				if (now >= record.getStop().getTime() + post) {
					record.setState(Record.MISSED);
					save();
				} else if (toStart == null && current == null && now >= record.getStart().getTime() - pre
						&& (toStop != null || !recorder.isRecording())) {
					toStart = record;
					current = record;
				}
			}
		}
		if (toStop != null) {
			if (recorder.isRecording()) {
				recorder.stopRecord();
			}
			synchronized (this) {
				toStop.setState(Record.DONE);
				save();
			}
		}
		if (toStart != null) {
			String state;
			try {
				recorder.startRecord(toStart.getMrl(), new File(toStart.getFile()), toStart.isAudio());
				state = Record.RECORDING;
			} catch (Exception e) {
				System.out.println("Unable to record " + toStart);
				e.printStackTrace();
				state = Record.FAILED;
			}
			synchronized (this) {
				toStart.setState(state);
				if (state.equals(Record.FAILED) && current == toStart) {
					current = null;
				}
				save();
			}
		}
	}

	private File getRecordsFile() {
		return new File(IOUtil.getHPUserHome(), "records.xml");
	}

	private void load() {
		File file = getRecordsFile();
		if (!file.exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				Vector<Record> loaded = (Vector<Record>) getXstream().fromXML(in);
				if (loaded != null) {
					records = loaded;
				}
			} finally {
				in.close();
			}
			// a recording cut by the end of the program is over
			for (Record record : records) {
				if (record.getState().equals(Record.RECORDING)) {
					record.setState(Record.DONE);
				}
			}
		} catch (Exception e) {
			System.out.println("The records file is not readable (" + e.getMessage() + ") => no records.");
		}
	}

	/**
	 * Writes the schedule, e.g. after a record was edited.
	 */
	public synchronized void save() {
		try {
			IOUtil.saveXML(getXstream(), getRecordsFile(), records);
		} catch (IOException e) {
			System.out.println("Unable to save the records.");
			e.printStackTrace();
		}
	}

	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("records", Vector.class);
		xstream.alias("record", Record.class);
		return xstream;
	}
}
