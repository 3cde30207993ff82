package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * Icon showing an image of the current IHM theme, looked up by file name when painted.
 */
public class ThemeIcon implements Icon {

	String imageName;

	/**
	 * @param imageName file name of the image in the theme, e.g. "menu.gif"
	 */
	public ThemeIcon(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Looked up on each call, so a change of theme shows at the next paint; null without a theme.
	 */
	Image getImage() {
		HPSkinTheme theme = HPSkinTheme.getCurrentTheme();
		return theme != null ? theme.getImage(imageName) : null;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Image image = getImage();
		if (image != null)
			g.drawImage(image, x, y, c);
	}

	public int getIconWidth() {
		Image image = getImage();
		return image != null ? Math.max(image.getWidth(null), 0) : 0;
	}

	public int getIconHeight() {
		Image image = getImage();
		return image != null ? Math.max(image.getHeight(null), 0) : 0;
	}
}
