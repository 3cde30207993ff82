package org.galbetec.ihm;

import java.awt.event.MouseEvent;

/**
 * Receives the mouse drags that a DragDrop watches.
 */
public interface DragDropListener {

	/**
	 * Called on a left button press.
	 * 
	 * @return true to follow the drag with drag and stopDrag
	 */
	boolean startDrag(MouseEvent e);

	void drag(MouseEvent e);

	void stopDrag(MouseEvent e);
}
