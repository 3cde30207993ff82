package org.galbetec.ihm.mediaplayer;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints the on-screen display of one player mode into the OSD panel.
 */
public abstract class OSDRenderer {

	public abstract void paintOSD(OSDPanel panel, Graphics g, Rectangle rect);

	/**
	 * Draws a text with a shadow, at a baseline position.
	 */
	protected void drawString3D(Graphics g, String text, int x, int y) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
