/*
 * Puts the application's icon and popup menu in the system tray and lets the rest of the program
 * change that icon, its tooltip and its balloons through static methods. initialize creates the
 * single instance; if that fails, instance stays null and every static method does nothing. The
 * icon starts as the loading image, and the icon click and every menu action except the messages
 * item are ignored until activate sets activated. activate and showHasErrors share hasErrors, so
 * the error balloon appears once and the error icon survives a later activate. showBallon and
 * showHasErrors share lastBalloonListener, so at most one balloon callback is registered.
 */
package org.galbetec.ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.galbetec.HomePlayer;
import org.galbetec.errors.ErreursManager;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.java.JavaUtils;
import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class SystrayMenu {

	/**
	 * These icons are loaded from the classpath when the class is first used.
	 */
	public static final ImageIcon SYSTRAY_ACTIVATED_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/homeplayer.gif"));
	public static final ImageIcon SYSTRAY_ERROR_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/errorsPresent.gif"));
	public static final ImageIcon SYSTRAY_LOADING_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/loading.gif"));
	public static final String SYSTRAY_ACTIVATED_MESSAGE = "HomePlayer";
	public static final String SYSTRAY_ERROR_MESSAGE = "HomePlayer - Des erreurs sont survenues.";

	/**
	 * The sole instance, set only by initialize; null means no tray is in use.
	 */
	static SystrayMenu instance;
	TrayIcon trayIcon;
	boolean activated = false;
	boolean hasErrors = false;
	/**
	 * Callback of the last balloon, kept so that the next balloon can unregister it.
	 */
	static ActionListener lastBalloonListener;

	public static void initialize() {
		try {
			// Any Exception or Error from building the tray is printed and swallowed, so a first
			// failed call leaves instance null and isActif false.
			instance = new SystrayMenu();
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
	}

	public static boolean isActif() {
		if (instance != null)
			return true;
		else
			return false;
	}

	private SystrayMenu() {
		if (JavaUtils.isJavaVersionOK())
			System.setProperty("javax.swing.adjustPopupLocationToFit", "false");
		// Instance field initializers have already run at this point, so the menu item fields
		// exist when getSysTrayMenu builds the menu.
		trayIcon = new TrayIcon(SYSTRAY_LOADING_ICON, "HomePlayer", getSysTrayMenu());
		trayIcon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Before activation the click is ignored. After it, the click shows the media
				// player if that frame is null or hidden, or the playlist manager when the player
				// is not allowed.
				if (activated) {
					if (MediaPlayerFrame.isAllowed()) {
						if (MediaPlayerFrame.getFrame() == null || !MediaPlayerFrame.getFrame().isVisible())
							MediaPlayerFrame.showFrame();
					} else
						MultiMediaManagerFrame.showFrame();
				}
			}
		});
		SystemTray.getDefaultSystemTray().addTrayIcon(trayIcon);
	}

	public static void activate() {
		if (instance != null) {
			instance.activated = true;
			// If hasErrors is already set, showHasErrors skips its balloon and only puts back the
			// error icon and tooltip.
			if (instance.hasErrors && HomePlayer.earlyAccessAvailable) {
				showHasErrors();
			} else
				instance.trayIcon.setIcon(SYSTRAY_ACTIVATED_ICON);
		}
	}

	public static void showBallon(String msg, ActionListener listener) {
		// Nothing is shown when there is no tray or when IOUtil.isMac() is true.
		if (instance != null && !IOUtil.isMac()) {
			// At most one balloon callback stays registered: the previous one is removed first,
			// and a null listener leaves none at all.
			if (lastBalloonListener != null) {
				instance.trayIcon.removeBalloonActionListener(lastBalloonListener);
				lastBalloonListener = null;
			}
			if (listener != null) {
				instance.trayIcon.addBalloonActionListener(listener);
				lastBalloonListener = listener;
			}
			instance.trayIcon.displayMessage("HomePlayer", msg, TrayIcon.INFO_MESSAGE_TYPE);
		}
	}

	public static void setToolTip(String txt) {
		if (instance != null)
			instance.trayIcon.setToolTip(txt);
	}

	public static void updateFreePlayerText(String txt) {
		// Changes the label of the FreePlayer start/stop menu item.
		if (instance != null)
			instance.startStopFreePlayer.setText(txt);
	}

	/**
	 * The balloon appears only once, on the first call made while activated. The tooltip is set on
	 * every call, the error icon on every call made while activated.
	 */
	public static void showHasErrors() {
		if (instance != null && HomePlayer.earlyAccessAvailable) {
			if (!instance.hasErrors && instance.activated) {
				// a click on this balloon runs no earlier balloon's callback
				if (lastBalloonListener != null) {
					instance.trayIcon.removeBalloonActionListener(lastBalloonListener);
					lastBalloonListener = null;
				}
				instance.trayIcon.displayMessage("HomePlayer", "Une ou plusieurs erreurs sont survenues", TrayIcon.ERROR_MESSAGE_TYPE);
				instance.hasErrors = true;
			}
			// Before activate, only the tooltip changes; hasErrors stays false, so a later
			// activate shows the normal icon.
			if (instance.activated)
				instance.trayIcon.setIcon(SYSTRAY_ERROR_ICON);
			setToolTip(SYSTRAY_ERROR_MESSAGE);
		}
	}

	static {
		// On Windows the jawt library is loaded when the class is loaded, and any failure is
		// ignored.
		if (IOUtil.isWin()) {
			try {
				System.loadLibrary("jawt");
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
	}

	// ---------------------------------------------------------------------------
	//  Menu Systray
	// ---------------------------------------------------------------------------
	JPopupMenu sysTrayMenu = new JPopupMenu();
	/**
	 * The menu items are fields so that the listeners and updateFreePlayerText can reach them
	 * after the menu is built.
	 */
	JMenuItem showWindow = new JMenuItem();
	JMenuItem showMgrWindow = new JMenuItem();
	JMenuItem showRecorderWindow = new JMenuItem();
	JMenuItem showGuideTVWindow = new JMenuItem();
	JMenuItem showConfigWindow = new JMenuItem();
	JMenuItem showSkinWindow = new JMenuItem();
	JMenuItem showFTPWindow = new JMenuItem();
	JMenuItem startStopFreePlayer = new JMenuItem();
	JMenuItem stopVLC = new JMenuItem();
	JMenuItem quitItem = new JMenuItem();
	JMenuItem aboutItem = new JMenuItem();
	JMenuItem errors = new JMenuItem();

	/**
	 * Runs from the constructor to build the popup; a further call would register another listener
	 * on every item. Addons are initialized first so that their submenu is available below.
	 */
	public JPopupMenu getSysTrayMenu() {
		AddonManager.shareInstance().initialize();
		showWindow.setMnemonic('M');
		showWindow.setText("Media Player...");
		showWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated && MediaPlayerFrame.isAllowed())
					MediaPlayerFrame.showFrame();
			}
		});
		// This item is disabled when IOUtil.isMac() is true.
		showWindow.setEnabled(!IOUtil.isMac());
		sysTrayMenu.add(showWindow);

		showMgrWindow.setMnemonic('P');
		showMgrWindow.setText("Playlist Manager...");
		showMgrWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					MultiMediaManagerFrame.showFrame();
			}
		});
		sysTrayMenu.add(showMgrWindow);

		sysTrayMenu.addSeparator();

		showRecorderWindow.setMnemonic('V');
		showRecorderWindow.setText("PVR...");
		showRecorderWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					RecorderFrame.showFrame();
			}
		});
		sysTrayMenu.add(showRecorderWindow);

		showGuideTVWindow.setMnemonic('G');
		showGuideTVWindow.setText("Guide TV...");
		showGuideTVWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					ProgTVFrame.showFrame();
			}
		});
		sysTrayMenu.add(showGuideTVWindow);
		
		sysTrayMenu.addSeparator();
		
		showFTPWindow.setMnemonic('F');
		showFTPWindow.setText("FTP Freebox HD...");
		showFTPWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Opens the FTP window only when FTP_ACTIVATED is set in the configuration, and
				// otherwise shows a hint balloon. It reads instance, which initialize has set by
				// the time any click arrives.
				if (activated)
					if (HPConf.getBool(HPConf.FTP_ACTIVATED))
						FTPFreeboxFrame.showFrame();
					else 
						instance.trayIcon.displayMessage("HomePlayer", 
								"Activez le FTP dans les Préférences.",
								 TrayIcon.INFO_MESSAGE_TYPE);
			}
		});
		sysTrayMenu.add(showFTPWindow);

		// The addon submenu and its separator are added only when the addon manager returns a
		// submenu.
		JMenu extrasMenu = AddonManager.shareInstance().getJMenu();
		if (extrasMenu != null) {
			sysTrayMenu.addSeparator();
			sysTrayMenu.add(extrasMenu);
		}

		sysTrayMenu.addSeparator();

		showConfigWindow.setMnemonic('P');
		showConfigWindow.setText("Préférences...");
		showConfigWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					ConfigFrame.showFrame();
			}
		});

		showSkinWindow.setMnemonic('A');
		showSkinWindow.setText("Gestionnaire d'apparences...");
		showSkinWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					SkinSelectFrame.showFrame();
			}
		});

		sysTrayMenu.add(showConfigWindow);
		sysTrayMenu.add(showSkinWindow);

		sysTrayMenu.addSeparator();

		startStopFreePlayer.setMnemonic('D');
		// This is only the starting label; updateFreePlayerText changes it later.
		startStopFreePlayer.setText("Démarrer FreePlayer");
		startStopFreePlayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					HomePlayer.stopStartTomcat();
			}
		});
		sysTrayMenu.add(startStopFreePlayer);

		stopVLC.setMnemonic('V');
		stopVLC.setText("Arrêter VLC");
		stopVLC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					HomePlayer.stopVLC();
			}
		});
		sysTrayMenu.add(stopVLC);

		sysTrayMenu.add(aboutItem);

		errors.setMnemonic('E');
		errors.setText("Afficher les messages...");
		errors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Unlike the other items, this one does not check activated, so messages can be
				// shown while the application is still loading.
				if (errors.isEnabled()) {
					ErreursManager.shareInstance().showErrorsForUser();
					// Resets the tooltip and icon after the messages are shown. hasErrors stays set,
					// so the error balloon is not shown again.
					setToolTip(SYSTRAY_ACTIVATED_MESSAGE);
					trayIcon.setIcon(SYSTRAY_ACTIVATED_ICON);
				}
			}
		});

		errors.setEnabled(true);

		// The messages item appears only when earlyAccessAvailable is set, the same flag that
		// gates the error display in showHasErrors and activate.
		if (HomePlayer.earlyAccessAvailable) {
			sysTrayMenu.addSeparator();
			sysTrayMenu.add(errors);
		}

		sysTrayMenu.addSeparator();

		aboutItem.setMnemonic('R');
		aboutItem.setText("A propos de HomePlayer...");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					new AboutDialog(null);
			}
		});
		sysTrayMenu.add(aboutItem);

		sysTrayMenu.addSeparator();

		quitItem.setMnemonic('Q');
		quitItem.setText("Quitter");
		quitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Quitting from the menu is also ignored until activation.
				if (activated)
					HomePlayer.quit();
			}
		});
		sysTrayMenu.add(quitItem);

		return sysTrayMenu;
	}
}
