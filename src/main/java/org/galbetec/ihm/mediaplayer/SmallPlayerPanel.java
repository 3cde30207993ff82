package org.galbetec.ihm.mediaplayer;

import javax.swing.JPanel;

import org.galbetec.data.Music;

/**
 * Small audio player to listen to one music.
 */
public class SmallPlayerPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public SmallPlayerPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void setCurrentMusic(Music music) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void play() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void stop() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
