/*
 * Lets a window be moved or resized by dragging on registered components, acting as the listener
 * of the DragDrop built in the constructor. startDrag uses the press point to choose between
 * resize (the bottom-right 35-pixel square, never for dialogs) and move. It then saves the
 * starting screen point along with the window location or size. drag applies the screen-space
 * offset from that point, and stopDrag restores the default cursor.
 */
package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class FrameDragDrop implements DragDropListener {
	DragDrop 	dragdrop;
	Window 		window;

	boolean		startMove = false;
	boolean		startResize = false;
	Point		origin;
	Dimension	size;
	Point		dragorigin;
			
	
	public FrameDragDrop(Window window) {
		this.window = window;
		dragdrop = new DragDrop(this);
		
	}
	
	public void addSite(Component c) {
		dragdrop.startDragDrop(c);
	}
	
	public void drag(MouseEvent e) {
		Point point = e.getPoint();
		// Screen coordinates keep the offset stable while the window moves under the pointer; a
		// start at (500,400) and a pointer now at (530,390) give dx 30 and dy -10.
		SwingUtilities.convertPointToScreen(point, e.getComponent());
		int dx = point.x - dragorigin.x;
		int dy = point.y - dragorigin.y;
		if (startMove) {
			window.setBounds(origin.x + dx, origin.y + dy, window.getBounds().width, window.getBounds().height);
			
		} else if (startResize) {
			Dimension minSize = window.getMinimumSize();
			Dimension maxSize = window.getMaximumSize();
			// Clamps each side between the minimum and maximum sizes: a width of 400 with dx 30
			// asks for 430, which is kept only if it lies within those limits.
			Dimension newSize = new Dimension(Math.min(Math.max(size.width + dx, minSize.width), maxSize.width), Math
					.min(Math.max(size.height + dy, minSize.height), maxSize.height));
			window.setSize(newSize);
			window.validate();
		}
	}
	
	public boolean startDrag(MouseEvent e) {
		if (window instanceof JFrame) {
			JFrame frame = (JFrame) window;
			// Any extended state other than normal, such as maximised, refuses the drag.
			if (frame.getExtendedState() != 0)
				return false;			
			
		}
		
		// Détermine si l'on est dans la bordure droite en bas de la fenêtre
		int bsize = 35;
		// For a 400x300 window the square covers x 365-400 and y 265-300. It is tested against the
		// press point in the event component's own coordinates.
		Rectangle bounds = new Rectangle(window.getBounds().width - bsize, window.getBounds().height - bsize, bsize, bsize);
		
		startResize = !(window instanceof JDialog) && bounds.contains(e.getPoint());
		// One of the two flags is always set, so startDrag returns true whenever the window is in
		// its normal state.
		startMove = !startResize;
		
		if (startMove) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			origin = window.getLocationOnScreen();
			dragorigin = e.getPoint();
			SwingUtilities.convertPointToScreen(dragorigin, e.getComponent());
			
		} else if (startResize) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			size = window.getSize();
			dragorigin = e.getPoint();
			SwingUtilities.convertPointToScreen(dragorigin, e.getComponent());
			
		}
		
		if (startMove || startResize) {
			return true;
		} else {
			return false;
		}
	}

	public void stopDrag(MouseEvent e) {
		window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		startMove = false;
		origin 	= null;
	}
}
