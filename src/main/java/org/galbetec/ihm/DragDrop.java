package org.galbetec.ihm;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Watches the mouse on components and reports their drags to a DragDropListener.
 */
public class DragDrop extends MouseAdapter {

	DragDropListener listener;

	boolean dragging = false;

	public DragDrop(DragDropListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts watching the drags on the component.
	 */
	public void startDragDrop(Component c) {
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	public void mousePressed(MouseEvent e) {
		// Only a left press that does not open a popup menu starts a drag.
		if (SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger())
			dragging = listener.startDrag(e);
	}

	public void mouseDragged(MouseEvent e) {
		if (dragging)
			listener.drag(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (dragging) {
			dragging = false;
			listener.stopDrag(e);
		}
	}
}
