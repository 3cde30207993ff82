package org.galbetec.util;

import java.util.List;
import java.util.Vector;

/**
 * State of the external VLC read from its HTTP interface: playlist, state, time and length. An
 * instance built by the constructor stands for a VLC that is not running.
 */
public class VLCInfo {

	String firstNodeID = "0";

	List currentPlayList = new Vector();

	String state = "stop";

	int currentPlayLength = 0;

	int currentPlayTime = 0;

	public VLCInfo() {
	}

	public static VLCInfo load() throws VLCControl.VLCException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Node id of the playlist's first item, a number.
	 */
	public String getFirstNodeID() {
		return firstNodeID;
	}

	public List getCurrentPlayList() {
		return currentPlayList;
	}

	/**
	 * "playing" while VLC plays.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Length of the current item in seconds.
	 */
	public int getCurrentPlayLength() {
		return currentPlayLength;
	}

	/**
	 * Elapsed time of the current item in seconds.
	 */
	public int getCurrentPlayTime() {
		return currentPlayTime;
	}
}
