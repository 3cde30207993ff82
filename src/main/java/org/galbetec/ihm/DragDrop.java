package org.galbetec.ihm;

import java.awt.Component;

/**
 * Watches the mouse on components and reports their drags to a DragDropListener.
 */
public class DragDrop {

	public DragDrop(DragDropListener listener) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Starts watching the drags on the component.
	 */
	public void startDragDrop(Component c) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
