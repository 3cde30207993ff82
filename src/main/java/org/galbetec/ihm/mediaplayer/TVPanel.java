package org.galbetec.ihm.mediaplayer;

import javax.swing.JPanel;

/**
 * Content of the player frame: the title panel holding the mode's command panel, the player
 * screen, the playlist panel and the OSD.
 */
public class TVPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public PlayerScreen getPlayerScreen() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public JPanel getTitlePanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public PlaylistPanel getPlaylistPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public OSDPanel getOsdPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * In audio mode the player shows no video area.
	 */
	public void setAudioMode(boolean audio) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Replaces what plays by one MRL with its item options (":name=value").
	 */
	public void play(String mrl, Object[] options) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
