package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.util.ImageUtil;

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

	private static final Font TITLE_FONT = new Font("Arial", Font.BOLD, 18);

	private static final Font INFO_FONT = new Font("Arial", Font.PLAIN, 12);

	/**
	 * The icon of a media, its local web server address read as a web root path.
	 */
	protected static Image loadIcon(String icon) {
		return ImageUtil.loadImage(ImageUtil.toUrl(icon.replaceAll("http://127.0.0.1:8080/", "./")));
	}

	/**
	 * The clip OSD's layout for another media: its icon (none on a panel narrower than OSDWIDTH), a
	 * title and two lines of information, between two white rules.
	 */
	protected void paintMedia(OSDPanel panel, Graphics g, Rectangle rect, Image icon, String title, String line1, String line2) {
		int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
		if (xbase == 80) {
			if (icon != null)
				g.drawImage(icon, 6, 6, 65, 65, panel);
			g.setColor(Color.gray);
			g.draw3DRect(5, 5, 66, 66, false);
		}
		FontMetrics fm = panel.getFontMetrics(TITLE_FONT);
		g.setFont(TITLE_FONT);
		g.setColor(Color.white);
		drawString3D(g, title, xbase, 5 + fm.getAscent());
		fm = panel.getFontMetrics(INFO_FONT);
		g.setFont(INFO_FONT);
		drawString3D(g, line1, xbase, 30 + fm.getAscent());
		drawString3D(g, line2, xbase, 50 + fm.getAscent());
		g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
		g.fillRect(rect.x + 1, rect.y + rect.height - 3, rect.width - 2, 2);
	}
}
