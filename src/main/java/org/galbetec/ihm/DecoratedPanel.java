package org.galbetec.ihm;

import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Inner panel of DecoratedFrame and DecoratedDialog: a header showing an image (or the window
 * title), a close button, and the viewport holding the window's content.
 */
public class DecoratedPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * Puts the given component in the viewport, replacing the previous one.
	 */
	public void setViewPort(JComponent viewPort) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public JComponent getViewPort() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Image drawn in the header; null shows the window title instead.
	 */
	public void setHeaderImage(Image image) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Lays the header and the viewport out again once the content is set.
	 */
	public void recomputeLayout() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
