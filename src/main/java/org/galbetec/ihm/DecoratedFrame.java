package org.galbetec.ihm;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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
		setUndecorated(true);
		innerPanel = new DecoratedPanel();
		setContentPane(innerPanel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// The header and the border move the frame; the bottom-right corner resizes it.
		new FrameDragDrop(this).addSite(innerPanel);
		initComponents();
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
		setVisible(false);
	}

	/**
	 * The inner panel's minimum size once it is set, which FrameDragDrop keeps when resizing.
	 */
	public Dimension getMinimumSize() {
		if (innerPanel != null && innerPanel.isMinimumSizeSet())
			return DecoratedPanel.addInsets(innerPanel.getMinimumSize(), getInsets());
		return super.getMinimumSize();
	}

	/**
	 * The inner panel's maximum size once it is set.
	 */
	public Dimension getMaximumSize() {
		if (innerPanel != null && innerPanel.isMaximumSizeSet())
			return DecoratedPanel.addInsets(innerPanel.getMaximumSize(), getInsets());
		return super.getMaximumSize();
	}
}
