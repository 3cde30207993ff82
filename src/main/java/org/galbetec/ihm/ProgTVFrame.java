/*
 * Manages one TV-guide window built around a ProgTVPanel. showFrame creates it lazily, and the
 * static instance is used after that. The static loadContext reopens it when UserConfig recorded
 * it as visible. The static saveContext writes that visibility, then the frame's bounds and
 * bouquet setting, under the "ProgTVFrame" section. A popup menu opens other application windows
 * or closes this one; it appears on a popup trigger over the inner panel or from a small button
 * kept near the top-right corner.
 */
package org.galbetec.ihm;

import java.awt.Dimension;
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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.UserConfig;

/**
 * Fenetre du guide TV.
 */
public class ProgTVFrame extends DecoratedFrame {
	public static final long serialVersionUID = 1;
	/**
	 * Set during construction so that a showFrame call made while the instance is still being
	 * built returns instead of creating a second frame.
	 */
	static boolean locked = false;
	static ProgTVFrame instance = null;
	ProgTVPanel provTVPanel;
	JButton closeBtn;

	public static ProgTVFrame getFrame() {
		return instance;
	}

	public static void showFrame() {
		if (instance == null) {
			if (locked) {
				return;
			}
			locked = true;
			try {
				instance = new ProgTVFrame();
				// loadContext reads provTVPanel and the inner panel's preferred size, both set up
				// in initComponents, so it runs only after construction.
				instance.loadContext(UserConfig.shareInstance());
			} catch (Exception e) {
				System.out.println("Unable to launch ProgTVFrame");
				e.printStackTrace();
				// A failure while creating the frame ends the whole process with status -1.
				System.exit(-1);
			}
			locked = false;
		}
		// Also reached when the frame already exists, which then is only shown and raised.
		instance.setVisible(true);
		instance.toFront();
	}

	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	/** Crée la fenetre du guide TV */
	public ProgTVFrame() {
		pack();
	}

	protected void initComponents() {
		provTVPanel = new ProgTVPanel();
		getInnerPanel().setViewPort(provTVPanel);
		// The viewport prefers 680x600. Minimum and maximum widths are then both pinned to the
		// inner panel's preferred width, while the height may range from 300 upward.
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(680, 600));
		getInnerPanel().setMinimumSize(new Dimension(getInnerPanel().getPreferredSize().width, 300));
		getInnerPanel().setMaximumSize(new Dimension(getInnerPanel().getPreferredSize().width, Integer.MAX_VALUE));
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Guide TV");
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("guidetvtitle.png"));

		initPopupMenu();
	}

	void initPopupMenu() {

		// Contruit le menu

		// create popup menu
		final JPopupMenu popupmenu = new JPopupMenu();

		// add playlist manager
		JMenuItem showMgrWindow = new JMenuItem();
		showMgrWindow.setMnemonic('P');
		showMgrWindow.setText("Playlist Manager...");
		showMgrWindow.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				MultiMediaManagerFrame.showFrame();
			}
		});
		popupmenu.add(showMgrWindow);

		popupmenu.addSeparator();

		// add open recorder
		JMenuItem showRecorderWindow = new JMenuItem();
		showRecorderWindow.setMnemonic('V');
		showRecorderWindow.setText("PVR...");
		showRecorderWindow.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				RecorderFrame.showFrame();
			}
		});
		popupmenu.add(showRecorderWindow);

		popupmenu.addSeparator();

		// add open FTP
		JMenuItem showFTPWindow = new JMenuItem();
		showFTPWindow.setMnemonic('F');
		showFTPWindow.setText("FTP Freebox HD...");
		showFTPWindow.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (HPConf.getBool(HPConf.FTP_ACTIVATED)) {
					FTPFreeboxFrame.showFrame();
				} else {
					JOptionPane.showMessageDialog(innerPanel, "Activez le FTP dans les Préférences.");
				}
			}
		});
		popupmenu.add(showFTPWindow);

		popupmenu.addSeparator();

		// add open setup window
		JMenuItem showConfigWindow = new JMenuItem();
		showConfigWindow.setMnemonic('P');
		showConfigWindow.setText("Préférences...");
		showConfigWindow.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				ConfigFrame.showFrame();
			}
		});
		popupmenu.add(showConfigWindow);

		popupmenu.addSeparator();

		// add close
		JMenuItem closeItem = new JMenuItem();
		closeItem.setMnemonic('F');
		closeItem.setText("Fermer");
		closeItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		popupmenu.add(closeItem);

		// show root menu
		getInnerPanel().addMouseListener(new MouseAdapter() {

			// Both press and release are checked because platforms differ on which mouse event
			// carries the popup trigger.
			public void mousePressed(MouseEvent e) {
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
		// Starting position only; the resize listener below replaces it.
		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The popup opens just under the button, 20 pixels being the button's height.
				showPopup(popupmenu, menuBtn.getX(), menuBtn.getY() + 20);
			}
		});
		addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {
				// Keeps the button 54 pixels left of the frame's right edge: a frame 700 wide puts
				// it at x 646.
				menuBtn.setBounds(getBounds().width - 32 - 22, 10, 20, 20);
			}
		});
		innerPanel.add(menuBtn);

	}

	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(), x, y);
	}

	public void loadContext(Config config) {
		// With no saved bounds, the frame sits at 0,0 with the inner panel's preferred width and a
		// height of 600.
		setBounds(config.get("ProgTVFrame", "Bounds", new Rectangle(getInnerPanel().getPreferredSize().width, 600)));
		provTVPanel.setBouquetProgram(config.get("ProgTVFrame", "Bouquet", false));
	}

	public void saveContext(Config config) {
		//Sauvegarde des dimensions de la fenetre
		config.set("ProgTVFrame", "Bounds", this.getBounds());
		config.set("ProgTVFrame", "Bouquet", provTVPanel.isBouquetProgram());
	}

	public static void saveContext() {
		// Written as false when no frame was ever created, so the next loadContext will not open
		// it.
		UserConfig.shareInstance().set("ProgTVFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}

	public static void loadContext() {
		// Reopens the frame only when the saved Visible flag is true.
		if (UserConfig.shareInstance().get("ProgTVFrame", "Visible", false)) {
			showFrame();
		}
	}

}
