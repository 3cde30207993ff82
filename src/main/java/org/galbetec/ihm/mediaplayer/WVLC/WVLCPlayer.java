package org.galbetec.ihm.mediaplayer.WVLC;

import java.util.HashSet;
import java.util.Set;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

/**
 * Player over one VLCWrapper: playlist, playback and key actions.
 */
public class WVLCPlayer implements PlayerInterface {

	/**
	 * Position meaning the end of the playlist.
	 */
	static final int PLAYLIST_END = -666;

	VLCWrapper wvlc;

	public WVLCPlayer(VLCWrapper wvlc) {
		this.wvlc = wvlc;
	}

	public boolean isPlaying() {
		return wvlc.isPlaying();
	}

	public int getTotalTime() {
		return wvlc.getTotalTime();
	}

	public int getTime() {
		return wvlc.getTime();
	}

	public void setPosition(float pos) {
		wvlc.setPosition(pos);
	}

	public void stop() {
		wvlc.stop();
	}

	/**
	 * Wrappers whose instance was made with options given for one launch only.
	 */
	static Set<VLCWrapper> volatileInstances = new HashSet<VLCWrapper>();

	/**
	 * Options waiting for the next instance (VLCWrapper.setVolatilleInitOptions, e.g. WEB TV's
	 * "--repeat") only apply to a new one, and only for what is added next: the instance is then
	 * made again, drawing into the same window.
	 */
	public void clearPlaylist() {
		boolean pending = VLCWrapper.volatilleInitOptions != null;
		if ((pending || volatileInstances.contains(wvlc)) && wvlc.getId() != -1) {
			int drawable = wvlc.getVariable("drawable");
			int width = wvlc.getVariable("conf::width");
			int height = wvlc.getVariable("conf::height");
			wvlc.cleanUpVLC();
			wvlc.setDrawable(drawable, width, height);
		}
		if (pending)
			volatileInstances.add(wvlc);
		else
			volatileInstances.remove(wvlc);
		wvlc.playlistClear();
	}

	/**
	 * Appends an MRL with its item options (":name=value") to the playlist.
	 */
	public void add(String mrl, String[] options) {
		wvlc.addTarget(mrl, options, VLCWrapper.PLAYLIST_APPEND | VLCWrapper.PLAYLIST_GO, PLAYLIST_END);
	}

	public void play() {
		wvlc.play();
	}

	/**
	 * Sends the hotkey bound to a VLC key option, e.g. "key-fullscreen".
	 */
	public void sendKeyAction(String key) {
		wvlc.setVariable("key-pressed", wvlc.getVariable("conf::" + key));
	}
}
