package org.galbetec.ihm.mediaplayer;

import javax.swing.JPanel;

/**
 * Video area of the player: holds the IVLCComponent and gives its player.
 */
public class PlayerScreen extends JPanel {

	public static final long serialVersionUID = 1L;

	public PlayerInterface getPlayer() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean isPlaying() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void stop() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
