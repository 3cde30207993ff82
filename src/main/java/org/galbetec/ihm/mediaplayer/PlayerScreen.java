package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import org.galbetec.ihm.mediaplayer.WVLC.WVLCComponent;

/**
 * Video area of the player: holds the IVLCComponent and gives its player.
 */
public class PlayerScreen extends JPanel {

	public static final long serialVersionUID = 1L;

	IVLCComponent vlc;

	/**
	 * Throws the Error of the native library when it cannot be loaded.
	 */
	public PlayerScreen() {
		super(new BorderLayout());
		setBackground(Color.black);
		vlc = new WVLCComponent();
		add(vlc.getComponent(), BorderLayout.CENTER);
	}

	public IVLCComponent getVLCComponent() {
		return vlc;
	}

	public PlayerInterface getPlayer() {
		return vlc.getPlayer();
	}

	public boolean isPlaying() {
		return vlc.isValid() && getPlayer().isPlaying();
	}

	public void stop() {
		if (vlc.isValid())
			getPlayer().stop();
	}
}
