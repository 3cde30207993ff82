/*
 * Single window hosting a RecorderPanel, created lazily and reached only through static methods.
 * showFrame builds the instance on first use, restores its bounds from the shared UserConfig, and
 * later simply shows it; hideFrame hides it. addRecord passes a recording to the panel even when
 * the window is hidden, hiding it again afterwards. The static saveContext and loadContext persist
 * a visibility flag and the bounds, and a popup menu, opened by right-click or the menu button,
 * leads to the other frames.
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
import javax.swing.SwingUtilities;

import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.UserConfig;

public class RecorderFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * True only while the instance is being built; a showFrame call arriving during construction
	 * returns at once instead of creating a second frame.
	 */
	static boolean locked = false;

	/**
	 * Stays null until the first showFrame; the getters and the static methods check it before
	 * use.
	 */
	static RecorderFrame instance = null;

	RecorderPanel recPanel;
	JButton closeBtn;

	// ///////////////////////////////////////////////////////////////////////////////
    // / getFrame
	// //////////////////////////////////////////////////////////////////////////////

	public static RecorderFrame getFrame() {
		return instance;
	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / showFrame
	// //////////////////////////////////////////////////////////////////////////////

	public static void showFrame() {

		// Only the first call constructs; construction and loading the saved bounds happen inside
		// the lock.
		if (instance == null) {
			if (locked)
				return;
			locked = true;
			try {
				instance = new RecorderFrame();
				instance.loadContext(UserConfig.shareInstance());
			} catch (Exception e) {
				System.out.println("Unable to launch RecorderFrame");
				e.printStackTrace();
				// A frame that cannot be built ends the whole program with status -1.
				System.exit(-1);
			}
			locked = false;
		}
		// Runs on every call, so an existing but hidden or covered frame is shown and raised.
		instance.setVisible(true);
		instance.toFront();

	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / hideFrame
	// //////////////////////////////////////////////////////////////////////////////

	public static void hideFrame() {
		// Does nothing before the frame has ever been shown.
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / RecorderFrame
	// //////////////////////////////////////////////////////////////////////////////

	/** Creates new form RecorderFrame */
	public RecorderFrame() {
		pack();
	}

	protected void initComponents() {

		recPanel = new RecorderPanel();
		getInnerPanel().setViewPort(recPanel);
		// Preferred, minimum and maximum are all 800x400, which fixes the content size;
		// loadContext applies the same values again.
		getInnerPanel().setPreferredSize(new Dimension(800, 400));
		getInnerPanel().setMinimumSize(new Dimension(800, 400));
		getInnerPanel().setMaximumSize(new Dimension(800, 400));

		setIconImage(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Recorder");
		getInnerPanel().setHeaderImage(
				HPSkinTheme.getCurrentTheme().getImage("recordertitle.png"));
		initPopupMenu();

	}

	void initPopupMenu() {
		final JPopupMenu popupmenu = new JPopupMenu();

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

		JMenuItem showGuideTVWindow = new JMenuItem();
		showGuideTVWindow.setMnemonic('G');
		showGuideTVWindow.setText("Guide TV...");
		showGuideTVWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ProgTVFrame.showFrame();
			}
		});
		popupmenu.add(showGuideTVWindow);

		popupmenu.addSeparator();

		JMenuItem showFTPWindow = new JMenuItem();
		showFTPWindow.setMnemonic('F');
		showFTPWindow.setText("FTP Freebox HD...");
		showFTPWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (HPConf.getBool(HPConf.FTP_ACTIVATED)) {
					FTPFreeboxFrame.showFrame();
				} else {
					JOptionPane.showMessageDialog(innerPanel,
							"Activez le FTP dans les Préférences.");
				}
			}
		});
		popupmenu.add(showFTPWindow);

		popupmenu.addSeparator();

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

		JMenuItem closeItem = new JMenuItem();
		closeItem.setMnemonic('F');
		closeItem.setText("Fermer");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		popupmenu.add(closeItem);

		// Both press and release are checked because platforms differ on which of them is the
		// popup trigger.
		getInnerPanel().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(popupmenu, e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(popupmenu, e.getX(), e.getY());
			}
		});

		final JButton menuBtn = new JButton();
		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup opens just below the button, 20 px under its top edge.
				showPopup(popupmenu, menuBtn.getX(), menuBtn.getY() + 20);
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Keeps the button 54 px from the right edge, e.g. width 800 gives x = 746; the
				// initial x of 680 applies only until the first resize.
				menuBtn.setBounds(getBounds().width - 32 - 22, 10, 20, 20);
			}
		});
		innerPanel.add(menuBtn);

	}

	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(), x, y);
	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / loadContext
	// //////////////////////////////////////////////////////////////////////////////

	public void loadContext(Config config) {
		// Without saved bounds the default is 800x400 at the origin; the later pack() resizes the
		// window to its preferred size, so the saved location is what mainly takes effect.
		setBounds(config.get("RecoderFrame", "Bounds", new Rectangle(800, 400)));
		getInnerPanel().setPreferredSize(new Dimension(800, 400));
		getInnerPanel().setMinimumSize(new Dimension(800, 400));
		getInnerPanel().setMaximumSize(new Dimension(800, 400));
		pack();
	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / saveContext
	// //////////////////////////////////////////////////////////////////////////////

	public void saveContext(Config config) {
		// The section name must match the one loadContext reads, spelled as it stands.
		config.set("RecoderFrame", "Bounds", getBounds());
	}

	// ///////////////////////////////////////////////////////////////////////////////
    // / addRecord
	// //////////////////////////////////////////////////////////////////////////////

	public static void addRecord(final String channelName,
			final String start, final String stop) {
		// Computed before showFrame, because showFrame always makes the frame visible.
		final boolean hide = (getFrame() == null || !getFrame().isVisible());
		showFrame();
		// Deferred to the event queue so the record is added after the events queued by showing
		// the frame; the frame is fetched again inside the Runnable.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getFrame().getRecPanel().addRecord(channelName, start,
						stop);
				if (hide) {
					getFrame().setVisible(false);
				}

			}
		});

	}

	public static void saveContext() {

		// When the frame was never created, the flag is saved as false and no bounds are written.
		UserConfig.shareInstance().set("RecoderFrame", "Visible",
				getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null)
			getFrame().saveContext(UserConfig.shareInstance());
	}

	public static void loadContext() {
		// The frame is reopened at startup only if it was visible at the last save.
		if (UserConfig.shareInstance().get("RecoderFrame", "Visible", false))
			showFrame();
	}

	public RecorderPanel getRecPanel() {
		return recPanel;
	}
}
