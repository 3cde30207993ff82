package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon showing an image of the current IHM theme, looked up by file name when painted.
 */
public class ThemeIcon implements Icon {

	/**
	 * @param imageName file name of the image in the theme, e.g. "menu.gif"
	 */
	public ThemeIcon(String imageName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getIconWidth() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getIconHeight() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
