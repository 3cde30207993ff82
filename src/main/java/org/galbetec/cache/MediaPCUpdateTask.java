package org.galbetec.cache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.util.HPConf;

/**
 * Rescans the synchronised folders ([Services] VideoDirs, MusicDirs, ImageDirs) and adds the new
 * files to the database. Run periodically when [Services] UpdateTime is not 0, or by hand.
 */
public class MediaPCUpdateTask extends UpdateTask {

	public MediaPCUpdateTask() {
	}

	public boolean isToUpdateOnStratup() {
		return true;
	}

	/**
	 * [Services] UpdateTime minutes after now; -1 when it is 0 (no synchronisation).
	 */
	public long getNextUpdateTime(long now) {
		int minutes = HPConf.getInt(HPConf.SERVICES_UPDATE_TIME);
		if (minutes <= 0)
			return -1;
		return now + minutes * 60000L;
	}

	public void update() {
		System.out.println("[AUTO_UPDATE] scan synchronised folders "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		int count = 0;
		count += scan(HPConf.getString(HPConf.SERVICES_VIDEO_DIRS), false, true, false);
		count += scan(HPConf.getString(HPConf.SERVICES_MUSIC_DIRS), true, false, false);
		count += scan(HPConf.getString(HPConf.SERVICES_IMAGE_DIRS), false, false, true);
		System.out.println("[AUTO_UPDATE] " + count + " new media(s) found in the synchronised folders");
	}

	/**
	 * Scans each folder of a ',' list for the given kinds; returns the number of items added.
	 */
	private int scan(String dirs, boolean music, boolean video, boolean image) {
		int count = 0;
		if (dirs == null)
			return 0;
		String[] list = dirs.split(",");
		for (int i = 0; i < list.length; i++) {
			String name = list[i].trim();
			if (name.equals(""))
				continue;
			File dir = new File(name);
			if (!dir.isDirectory()) {
				System.out.println("Synchronised folder not found: " + dir);
				continue;
			}
			try {
				count += MultiMediaManager.shareInstance().scanLocalDisk(dir, music, video, image);
			} catch (Throwable e) {
				System.out.println("Error scanning " + dir + " : " + e);
				e.printStackTrace();
			}
		}
		return count;
	}
}
