/*
 * Stand-in for org.jdesktop.jdic.tray.SystemTray of the JDIC tray library (no registry serves
 * it): the members SystrayMenu calls. Hands over to java.awt.SystemTray.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

/**
 * The desktop's notification area.
 */
public class SystemTray {

	private static SystemTray defaultTray;

	private final java.awt.SystemTray tray;

	private SystemTray(java.awt.SystemTray tray) {
		this.tray = tray;
	}

	/**
	 * @throws UnsupportedOperationException when the desktop has no notification area
	 * @throws java.awt.HeadlessException without a display
	 */
	public static synchronized SystemTray getDefaultSystemTray() {
		if (defaultTray == null) {
			defaultTray = new SystemTray(java.awt.SystemTray.getSystemTray());
		}
		return defaultTray;
	}

	/**
	 * Shows the icon in the notification area.
	 * 
	 * @throws IllegalStateException when the desktop refuses the icon
	 */
	public void addTrayIcon(TrayIcon trayIcon) {
		try {
			tray.add(trayIcon.getAWTTrayIcon());
		} catch (AWTException e) {
			throw new IllegalStateException("Unable to add the tray icon", e);
		}
	}
}
