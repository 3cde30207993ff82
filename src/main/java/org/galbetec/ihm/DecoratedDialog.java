package org.galbetec.ihm;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Undecorated dialog drawn by the program, with the same inner panel as DecoratedFrame. The
 * constructor builds the inner panel, then calls initComponents().
 */
public abstract class DecoratedDialog extends JDialog {

	public static final long serialVersionUID = 1L;

	DecoratedPanel innerPanel;

	/**
	 * @param owner the parent frame, may be null
	 */
	public DecoratedDialog(Frame owner) {
		super(owner);
		setUndecorated(true);
		innerPanel = new DecoratedPanel();
		setContentPane(innerPanel);
		// Escape acts as the header's close button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		getRootPane().getActionMap().put("close", new AbstractAction() {
			public static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(DecoratedDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		// Dialogs are only moved, never resized.
		new FrameDragDrop(this).addSite(innerPanel);
		initComponents();
	}

	/**
	 * Builds the content of the dialog; called once by the constructor.
	 */
	protected abstract void initComponents();

	public DecoratedPanel getInnerPanel() {
		return innerPanel;
	}
}
