/*
 * Keeps a single FTP browser window. The window is created on the first request and reused after
 * that, and it shows an FTPBrowserPanel under a header image from the current theme. The static
 * showFrame, hideFrame, loadContext and saveContext methods act on that shared instance. The
 * instance loadContext and saveContext read and write its bounds in the "FTPBrowser" section of a
 * Config. A popup menu opens other application windows or closes this one; the platform popup
 * gesture on the inner panel shows it, and so does a small button kept near the top-right corner.
 */
package org.galbetec.ihm;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.galbetec.ihm.ftp.FTPBrowserPanel;
import org.galbetec.util.Config;
import org.galbetec.util.UserConfig;

public class FTPFreeboxFrame extends DecoratedFrame {
	
	
	public static final long serialVersionUID = 1L;
	/**
	 * Empêche la création simultanée de plusieurs occurrences
	 */
	static boolean locked = false;
	
	/**
	 * The one instance, set by the first showFrame call; it stays null until then, so the static
	 * helpers check it before use.
	 */
	static FTPFreeboxFrame instance = null;
	
	FTPBrowserPanel ftpPanel;
	
	/**
	 * Récupère l'occurrence
	 */
	public static FTPFreeboxFrame getFrame() {
		return instance;
		
	}
	
	/**
	 * Affiche la fenêtre
	 */
	public static void showFrame() {
		if (instance == null) {
			// A nested call made while the instance is still being built finds locked set and
			// returns early, before the instance exists.
			if (locked) return;
			locked = true;
			try {
				instance = new FTPFreeboxFrame();
				instance.loadContext(UserConfig.shareInstance());
				
			} catch (Exception e) {
				System.out.println("Unable to launch FTPFreeboxFrame");
				e.printStackTrace();
				// If building or sizing the window fails, the whole process ends with status -1.
				System.exit(-1);
			}
			locked = false;
		}
		
		// This runs on every call, including for an existing window, so each showing
		// re-initialises the FTP connection before the window appears.
		instance.ftpPanel.initFTPConnection();
		instance.setVisible(true);
		instance.toFront();
		
	}
	
	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}
	
	public FTPFreeboxFrame() {
		super();
		pack();
		
	}
	
	@Override
	protected void initComponents() {
		setIconImage(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("FTP Freebox HD");
		
		ftpPanel = new FTPBrowserPanel();
		getInnerPanel().setViewPort(ftpPanel);
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("ftptitle.png"));
		initPopupMenu();
	}
	
	void initPopupMenu() {
		final JPopupMenu popupmenu = new JPopupMenu();
		
		// Playlist Manager
		JMenuItem showMgrWindow = new JMenuItem();
		showMgrWindow.setMnemonic('P');
		showMgrWindow.setText("Playlist Manager...");
		showMgrWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				MultiMediaManagerFrame.showFrame();
				
			}
		});
		popupmenu.add(showMgrWindow);
		popupmenu.addSeparator();
		
		// PVR
		JMenuItem showRecorderWindow = new JMenuItem();
		showRecorderWindow.setMnemonic('V');
		showRecorderWindow.setText("PVR...");
		showRecorderWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				RecorderFrame.showFrame();
				
			}
		});
		
		JMenuItem showGuideTVWindow = new JMenuItem();
		showGuideTVWindow.setMnemonic('G');
		showGuideTVWindow.setText("Guide TV...");
		showGuideTVWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ProgTVFrame.showFrame();
				
			}
		});
		
		popupmenu.add(showRecorderWindow);
		popupmenu.add(showGuideTVWindow);
		
		// Préférences
		popupmenu.addSeparator();
		JMenuItem showConfigWindow = new JMenuItem();
		showConfigWindow.setMnemonic('P');
		showConfigWindow.setText("Préférences...");
		showConfigWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ConfigFrame.showFrame();
			}
		});
		popupmenu.add(showConfigWindow);
		
		// Fermeture
		popupmenu.addSeparator();
		JMenuItem closeItem = new JMenuItem();
		closeItem.setMnemonic('F');
		closeItem.setText("Fermer");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		popupmenu.add(closeItem);
		
		getInnerPanel().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because the platform decides which of the two
				// events is the popup trigger.
				if (e.isPopupTrigger()) {
					showPopup(popupmenu, e.getX(), e.getY());
				}
			}
			
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(popupmenu, e.getX(), e.getY());
				}
			}
		});
		
		final JButton menuBtn = new JButton();
		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Places the menu just below the 20-pixel-high button, in inner panel coordinates,
				// which is what showPopup expects.
				showPopup(popupmenu, menuBtn.getX(), menuBtn.getY() + 20);
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Keeps the button 54 pixels from the right edge, so an 800-wide frame puts it at
				// x 746; until the first resize it stays at the fixed x of 680.
				menuBtn.setBounds(getBounds().width - 32 - 22, 10, 20, 20);
			}
		});
		innerPanel.add(menuBtn);
	}
	
	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(), x, y);
	}
	
	public void loadContext(Config config) {
		// Passes an 800x600 rectangle at 0,0 as the default value for the stored bounds.
		setBounds(config.get("FTPBrowser", "Bounds", new Rectangle(800, 600)));
	}
	
	public void saveContext(Config config) {
		config.set("FTPBrowser", "Bounds", getBounds());
		
	}
	
	public static void saveContext() {
		// Stores whether the window is showing, or false if it was never created, so that
		// loadContext can reopen it; bounds are written only when the window exists.
		UserConfig.shareInstance().set("FTPBrowser", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		
		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}
	
	public static void loadContext() {
		// The default is false, so the window opens only when it was visible at the last save.
		if (UserConfig.shareInstance().get("FTPBrowser", "Visible", false)) {
			showFrame();
		}
	}
}
