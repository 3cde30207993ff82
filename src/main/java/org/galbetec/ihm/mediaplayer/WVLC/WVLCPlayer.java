package org.galbetec.ihm.mediaplayer.WVLC;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

/**
 * Player over one VLCWrapper: playlist, playback and key actions.
 */
public class WVLCPlayer implements PlayerInterface {

	VLCWrapper wvlc;

	public WVLCPlayer(VLCWrapper wvlc) {
		this.wvlc = wvlc;
	}

	public boolean isPlaying() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getTotalTime() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getTime() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void setPosition(float pos) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void stop() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void clearPlaylist() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Appends an MRL with its item options (":name=value") to the playlist.
	 */
	public void add(String mrl, String[] options) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void play() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Sends the hotkey bound to a VLC key option, e.g. "key-fullscreen".
	 */
	public void sendKeyAction(String key) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
