package org.galbetec.ihm.mediaplayer;

import java.awt.Component;

/**
 * A component VLC draws its video into, with the player that drives it.
 */
public interface IVLCComponent {

	public boolean isValid();

	public Component getComponent();

	public PlayerInterface getPlayer();
}
