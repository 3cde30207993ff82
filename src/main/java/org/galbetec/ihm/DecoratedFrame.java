package org.galbetec.ihm;

import javax.swing.JFrame;

/**
 * Undecorated frame drawn by the program: a DecoratedPanel as content pane, with a header, a
 * close button and the viewport that subclasses fill. The constructor builds the inner panel, then
 * calls initComponents().
 */
public abstract class DecoratedFrame extends JFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * The content pane of the frame.
	 */
	protected DecoratedPanel innerPanel;

	public DecoratedFrame() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Builds the content of the frame; called once by the constructor.
	 */
	protected abstract void initComponents();

	public DecoratedPanel getInnerPanel() {
		return innerPanel;
	}

	/**
	 * Hides the frame. Called by the header close button and the "Fermer" menu items.
	 */
	public void close() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
