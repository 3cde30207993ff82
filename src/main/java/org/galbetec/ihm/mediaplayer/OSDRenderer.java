package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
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
		if (text == null)
			return;
		// The shadow is drawn in black, one pixel down and right, then the text in the current
		// colour.
		Color color = g.getColor();
		g.setColor(Color.black);
		g.drawString(text, x + 1, y + 1);
		g.setColor(color);
		g.drawString(text, x, y);
	}
}
