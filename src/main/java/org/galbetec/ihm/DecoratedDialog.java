package org.galbetec.ihm;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Undecorated dialog drawn by the program, with the same inner panel as DecoratedFrame. The
 * constructor builds the inner panel, then calls initComponents().
 */
public abstract class DecoratedDialog extends JDialog {

	public static final long serialVersionUID = 1L;

	/**
	 * @param owner the parent frame, may be null
	 */
	public DecoratedDialog(Frame owner) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Builds the content of the dialog; called once by the constructor.
	 */
	protected abstract void initComponents();

	public DecoratedPanel getInnerPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
