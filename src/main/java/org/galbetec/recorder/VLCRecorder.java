package org.galbetec.recorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamCopier;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCControl.VLCConfigException;
import org.galbetec.util.VLCControl.VLCStartException;
import org.galbetec.util.WebUtil;

/**
 * Records a channel to a file through a second VLC, now or in timeshift.
 * <p>
 * The recording VLC is the [VLC3] exe started with [VLC3] recCmdOptionWin or recCmdOptionMacNux
 * (expanded like cmdOption), controlled over HTTP on [VLC3] recHttpPort: the channel is added with
 * a sout option writing the file, with [VLC3] recMux for video, or transcoded to mp3 at
 * recAudioBitrate and written with recAudioMux for radios. One recording at a time.
 */
public class VLCRecorder {

	static VLCRecorder instance = new VLCRecorder();

	boolean recording = false;

	boolean timeShiftMode = false;

	private Process recprocess = null;

	private File recordFile = null;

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

	/**
	 * The file of the current (or last) recording.
	 */
	public File getRecordFile() {
		return recordFile;
	}

	/**
	 * Records the item (a FreeBoxTV channel, a web TV or a radio) into the file. A recording already
	 * running is stopped first.
	 */
	public void startRecord(MediaItem item, File file) throws VLCStartException, VLCConfigException {
		String mrl = item.getPlayPath();
		// the audio track of a Freebox radio is an option, as VLCControl writes it
		if (item instanceof WEBRadio && mrl.startsWith("rtsp://mafreebox") && item.getPath().indexOf("&") != -1) {
			mrl += " :" + item.getPath().substring(item.getPath().indexOf("&") + 1);
		}
		startRecord(mrl, file, RecorderManager.isAudio(item));
	}

	/**
	 * Starts the recording VLC and has it record the MRL into the file; audio recordings are
	 * transcoded to mp3.
	 */
	public synchronized void startRecord(String mrl, File file, boolean audio) throws VLCStartException,
			VLCConfigException {
		if (recording) {
			stopRecord();
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		String sout;
		if (audio) {
			sout = "#transcode{acodec=mp3,ab=" + HPConf.getString(HPConf.VLC_REC_ARATE) + ",channels=2}:std{access=file,mux="
					+ HPConf.getString(HPConf.VLC_REC_AMUX) + ",dst=" + file.getAbsolutePath() + "}";
		} else {
			sout = "#std{access=file,mux=" + HPConf.getString(HPConf.VLC_REC_MUX) + ",dst=" + file.getAbsolutePath() + "}";
		}
		startVLC();
		String added = IOUtil.loadURLPage(getControlURL() + "/add.html?control=add&mrl="
				+ WebUtil.urlEncode(mrl + " :sout=" + sout));
		if (added == null) {
			killVLC();
			throw new VLCStartException("The recording VLC did not take " + mrl);
		}
		recordFile = file;
		recording = true;
		System.out.println("Recording " + mrl + " to " + file);
	}

	/**
	 * Records the channel into timeshift.mpg of the user home and plays that recording on the
	 * Freebox, so that it can be paused and resumed later.
	 */
	public synchronized void startTimeShift(MediaItem item) throws VLCStartException, VLCConfigException,
			VLCControl.VLCException {
		File file = new File(IOUtil.getHPUserHome(), "timeshift.mpg");
		startRecord(item, file);
		timeShiftMode = true;
		Film film = new Film();
		film.setTitle("Timeshift " + item.getTitle());
		film.setPath(file.getAbsolutePath());
		Vector items = new Vector();
		items.add(film);
		VLCControl.shareInstance().playMedias(items);
	}

	/**
	 * Asks the recording VLC to shut down, ending its process if it does not; in timeshift, the
	 * Freebox playback of the recording stops too.
	 */
	public synchronized void stopRecord() {
		if (!recording && recprocess == null) {
			return;
		}
		killVLC();
		if (timeShiftMode) {
			VLCControl.shareInstance().action("control=stop");
		}
		recording = false;
		timeShiftMode = false;
		System.out.println("Recording stopped: " + recordFile);
	}

	private String getControlURL() {
		return "http://127.0.0.1:" + HPConf.getString(HPConf.VLC_REC_HTTP_PORT);
	}

	private void startVLC() throws VLCStartException, VLCConfigException {
		File vlcExeFile = VLCControl.shareInstance().getVLCExeFile();
		String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
		if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) {
			vlcpath = vlcpath + "/Contents/MacOS/VLC";
		}
		String optionsPattern = HPConf.getString(IOUtil.isWin() ? HPConf.VLC_REC_CMD_OPTION_WIN
				: HPConf.VLC_REC_CMD_OPTION_MAC_NUX);
		vlcpath += " " + StringUtil.applyConfig(optionsPattern, "VLC3");
		System.out.println("VLC recorder command line : ");
		System.out.println(vlcpath);
		try {
			recprocess = IOUtil.exec(vlcpath);
			recprocess.getOutputStream().close();
			new Thread(new StreamCopier(new BufferedInputStream(recprocess.getInputStream()), System.out),
					"VLC recorder stdout dumper").start();
			new Thread(new StreamCopier(new BufferedInputStream(recprocess.getErrorStream()), System.out),
					"VLC recorder stderr dumper").start();
		} catch (IOException e) {
			throw new VLCStartException("Error starting the recording VLC", e);
		}
		// about 9 s for the recording VLC to answer
		for (int count = 0; IOUtil.loadURLPage(getControlURL() + "/info.html") == null; count++) {
			if (count >= 30 || !recprocess.isAlive()) {
				killVLC();
				throw new VLCStartException("The recording VLC doesn't answer");
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void killVLC() {
		if (recprocess == null) {
			return;
		}
		IOUtil.loadURLPage(getControlURL() + "/vlccontrol.html?control=shutdown");
		try {
			if (!recprocess.waitFor(2, java.util.concurrent.TimeUnit.SECONDS)) {
				recprocess.destroy();
			}
		} catch (InterruptedException e) {
			recprocess.destroy();
			Thread.currentThread().interrupt();
		}
		recprocess = null;
	}
}
