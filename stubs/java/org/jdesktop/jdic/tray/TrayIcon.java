/*
 * Stand-in for org.jdesktop.jdic.tray.TrayIcon of the JDIC tray library (no registry serves it):
 * the members SystrayMenu calls. Hands over to java.awt.TrayIcon: the Swing popup menu is shown
 * by hand on right click, a left click on the icon fires the action listeners, a click on a
 * balloon fires the balloon listeners.
 */
package org.jdesktop.jdic.tray;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * An icon of the notification area, with a tooltip, a popup menu and balloon messages.
 */
public class TrayIcon {

	/** Message types of displayMessage. */
	public static final int INFO_MESSAGE_TYPE = 0;
	public static final int ERROR_MESSAGE_TYPE = 1;
	public static final int WARNING_MESSAGE_TYPE = 2;
	public static final int NONE_MESSAGE_TYPE = 3;

	/**
	 * An action event closer than this to a mouse event on the icon comes from the icon, not
	 * from a balloon.
	 */
	private static final long ICON_EVENT_DELAY = 1000L;

	private final java.awt.TrayIcon awtIcon;

	private final JPopupMenu popup;

	private JDialog popupHost;

	private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();

	private final List<ActionListener> balloonListeners = new CopyOnWriteArrayList<ActionListener>();

	private volatile boolean balloonShown = false;

	private volatile long lastIconMouseEvent = 0L;

	/**
	 * @param icon the image of the icon, an animated gif is animated
	 * @param caption the tooltip
	 * @param popup the menu shown on right click, may be null
	 * @throws UnsupportedOperationException when the desktop has no notification area
	 * @throws java.awt.HeadlessException without a display
	 */
	public TrayIcon(Icon icon, String caption, JPopupMenu popup) {
		this.popup = popup;
		awtIcon = new java.awt.TrayIcon(toImage(icon), caption);
		awtIcon.setImageAutoSize(true);
		awtIcon.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				lastIconMouseEvent = e.getWhen();
				if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				lastIconMouseEvent = e.getWhen();
				if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
			}

			public void mouseClicked(MouseEvent e) {
				lastIconMouseEvent = e.getWhen();
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && !e.isPopupTrigger()) {
					// A click on the icon hides a shown balloon.
					balloonShown = false;
					fire(actionListeners);
				}
			}
		});
		// AWT fires action events for a click on the icon (single or double, depending on the
		// platform) and for a click on a balloon. Those of the icon come with mouse events, which
		// the toolkit queues just after, so the check runs once they are dispatched.
		awtIcon.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (Math.abs(ae.getWhen() - lastIconMouseEvent) < ICON_EVENT_DELAY) return;
						if (balloonShown) {
							balloonShown = false;
							fire(balloonListeners);
						} else {
							// A platform that reports no mouse event for the icon.
							fire(actionListeners);
						}
					}
				});
			}
		});
	}

	java.awt.TrayIcon getAWTTrayIcon() {
		return awtIcon;
	}

	/**
	 * Listener of a left click on the icon.
	 */
	public void addActionListener(ActionListener listener) {
		if (listener != null) actionListeners.add(listener);
	}

	/**
	 * Listener of a click on a balloon message.
	 */
	public void addBalloonActionListener(ActionListener listener) {
		if (listener != null) balloonListeners.add(listener);
	}

	public void removeBalloonActionListener(ActionListener listener) {
		balloonListeners.remove(listener);
	}

	/**
	 * Shows a balloon message next to the icon.
	 * 
	 * @param type INFO_MESSAGE_TYPE, ERROR_MESSAGE_TYPE, WARNING_MESSAGE_TYPE or NONE_MESSAGE_TYPE
	 */
	public void displayMessage(String caption, String text, int type) {
		java.awt.TrayIcon.MessageType messageType;
		switch (type) {
		case INFO_MESSAGE_TYPE:
			messageType = java.awt.TrayIcon.MessageType.INFO;
			break;
		case ERROR_MESSAGE_TYPE:
			messageType = java.awt.TrayIcon.MessageType.ERROR;
			break;
		case WARNING_MESSAGE_TYPE:
			messageType = java.awt.TrayIcon.MessageType.WARNING;
			break;
		default:
			messageType = java.awt.TrayIcon.MessageType.NONE;
		}
		balloonShown = true;
		awtIcon.displayMessage(caption, text, messageType);
	}

	public void setIcon(Icon icon) {
		awtIcon.setImage(toImage(icon));
	}

	public void setToolTip(String tooltip) {
		awtIcon.setToolTip(tooltip);
	}

	private void fire(List<ActionListener> listeners) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (ActionListener listener : listeners) {
			listener.actionPerformed(event);
		}
	}

	/**
	 * The image of an ImageIcon is kept as is, so that an animated gif stays animated.
	 */
	private static Image toImage(Icon icon) {
		if (icon instanceof ImageIcon && ((ImageIcon) icon).getImage() != null) {
			return ((ImageIcon) icon).getImage();
		}
		int width = icon != null ? Math.max(icon.getIconWidth(), 1) : 1;
		int height = icon != null ? Math.max(icon.getIconHeight(), 1) : 1;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		if (icon != null) {
			Graphics g = image.createGraphics();
			try {
				icon.paintIcon(null, g, 0, 0);
			} finally {
				g.dispose();
			}
		}
		return image;
	}

	/**
	 * Shows the popup menu at the given screen point, kept inside the screen. The menu needs a
	 * focused window as invoker to close when the user clicks elsewhere, so a tiny undecorated
	 * dialog is shown under it while it is open.
	 */
	private void showPopup(int x, int y) {
		if (popup == null) return;
		if (popupHost == null) {
			popupHost = new JDialog((Frame) null);
			popupHost.setUndecorated(true);
			popupHost.setAlwaysOnTop(true);
			popupHost.setSize(1, 1);
			popup.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					popupHost.setVisible(false);
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
					popupHost.setVisible(false);
				}
			});
		}
		Rectangle screen = getScreenBounds(x, y);
		Dimension size = popup.getPreferredSize();
		int px = x;
		int py = y;
		if (px + size.width > screen.x + screen.width) px = x - size.width;
		if (py + size.height > screen.y + screen.height) py = y - size.height;
		px = Math.max(screen.x, px);
		py = Math.max(screen.y, py);
		popupHost.setLocation(px, py);
		popupHost.setVisible(true);
		popupHost.toFront();
		popup.show(popupHost, 0, 0);
	}

	/**
	 * The usable area of the screen holding the point, without the desktop's panels.
	 */
	private static Rectangle getScreenBounds(int x, int y) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();
		for (GraphicsDevice device : ge.getScreenDevices()) {
			GraphicsConfiguration conf = device.getDefaultConfiguration();
			if (conf.getBounds().contains(x, y)) {
				gc = conf;
				break;
			}
		}
		Rectangle bounds = new Rectangle(gc.getBounds());
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		bounds.x += insets.left;
		bounds.y += insets.top;
		bounds.width -= insets.left + insets.right;
		bounds.height -= insets.top + insets.bottom;
		return bounds;
	}
}
