/*
 * Window for choosing the desktop theme and the FreePlayer web skin, created once and reshown by
 * showFrame. Each of its two tabs pairs a list with a black preview label that updates on
 * selection, and has a Choisir button that saves the choice to HPConf. initialize refills both
 * lists on every show and selects the values currently configured. skinDirs runs parallel to
 * skinList, so a selected index maps to the skin folder that gets saved.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.web.Skin;
import org.galbetec.web.SkinManager;

/**
 * "Gestionnaire d'apparences" window: choice of the IHM theme and of the web skin.
 */
public class SkinSelectFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * Created on the first showFrame call. If construction fails it stays null, so the next call
	 * tries again.
	 */
	static SkinSelectFrame instance = null;

	static final int PREVIEW_WIDTH = 320;

	static final int PREVIEW_HEIGHT = 240;

	JList<String> themeList;

	JLabel themePreview;

	JList<String> skinList;

	JLabel skinPreview;

	/** Folder under the skins directory of each web skin, by position in skinList. */
	Vector<String> skinDirs = new Vector<String>();

	/**
	 * Builds the window on first use and brings it to the front.
	 */
	public static void showFrame() {
		if (instance == null) {
			try {
				instance = new SkinSelectFrame();
			} catch (Exception e) {
				System.out.println("Unable to launch SkinSelectFrame");
				e.printStackTrace();
				return;
			}
		}
		// The lists are read again on each show, so new themes and skins appear.
		instance.initialize();
		instance.pack();
		// A null argument centres the window on the screen.
		instance.setLocationRelativeTo(null);
		instance.setVisible(true);
		instance.toFront();
	}

	protected void initComponents() {
		setTitle("Gestionnaire d'apparences");
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());

		themeList = new JList<String>();
		themePreview = new JLabel();
		skinList = new JList<String>();
		skinPreview = new JLabel();

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Interface", buildTab(themeList, themePreview, "Le thème sera appliqué au prochain démarrage.", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseTheme();
			}
		}));
		tabs.addTab("FreePlayer", buildTab(skinList, skinPreview, "L'apparence est appliquée aux prochaines pages du FreePlayer.", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseSkin();
			}
		}));

		themeList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				String name = themeList.getSelectedValue();
				// The preview is cleared when the selection becomes empty, as happens when
				// setListData replaces the list.
				themePreview.setIcon(name != null ? HPSkinTheme.getPreviewImage(name, PREVIEW_WIDTH, PREVIEW_HEIGHT) : null);
			}
		});
		skinList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				String name = skinList.getSelectedValue();
				skinPreview.setIcon(name != null ? SkinManager.getPreviewImage(name, PREVIEW_WIDTH, PREVIEW_HEIGHT) : null);
			}
		});

		getInnerPanel().setViewPort(tabs);
		// The inner panel's minimum and maximum sizes are pinned to its preferred size, which
		// comes from this 520 by 330 viewport.
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(520, 330));
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
	}

	JPanel buildTab(JList<String> list, JLabel preview, String note, ActionListener choose) {
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(150, PREVIEW_HEIGHT));
		panel.add(scroll, BorderLayout.WEST);
		preview.setHorizontalAlignment(SwingConstants.CENTER);
		preview.setOpaque(true);
		preview.setBackground(Color.black);
		panel.add(preview, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		south.add(new JLabel(note), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		JButton chooseBtn = new JButton("Choisir");
		chooseBtn.addActionListener(choose);
		buttons.add(chooseBtn);
		south.add(buttons, BorderLayout.EAST);
		panel.add(south, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Lists the IHM themes and the web skins, the current ones selected.
	 */
	public void initialize() {
		String[] themes = HPSkinTheme.getStringNames();
		themeList.setListData(themes);
		// setListData has just cleared the selection, so a saved theme name that is not in the
		// list leaves nothing selected.
		themeList.setSelectedValue(HPConf.getString(HPConf.OPTIONS_IHM_SKIN), true);

		Vector<String> names = new Vector<String>();
		skinDirs.clear();
		// names and skinDirs are filled in the same loop, so index i in skinList always matches
		// skinDirs.get(i).
		List<Skin> skins = SkinManager.getSkins(IOUtil.getSkinDirectory(2));
		for (Skin skin : skins) {
			names.add(skin.getName());
			// The path is "/skins/<folder>".
			skinDirs.add(skin.getPath().substring(SkinManager.SKIN_DIR.length()));
		}
		skinList.setListData(names);
		// The configured skin is found by its folder, not its display name; -1 leaves no skin
		// selected.
		int current = skinDirs.indexOf(HPConf.getString(HPConf.SERVICES_SKINDIR));
		if (current >= 0)
			skinList.setSelectedIndex(current);
	}

	/**
	 * Saves the selected IHM theme, which applies at the next start.
	 */
	void chooseTheme() {
		String name = themeList.getSelectedValue();
		// Nothing is saved when no theme is selected.
		if (name == null)
			return;
		HPConf.set(HPConf.OPTIONS_IHM_SKIN, name);
		// Only the setting is stored; the theme is applied at the next start.
		HPConf.saveSilently();
	}

	/**
	 * Saves the selected web skin and has the pages load it again.
	 */
	void chooseSkin() {
		int index = skinList.getSelectedIndex();
		if (index < 0)
			return;
		// Saves the folder from the parallel vector rather than the display name shown in the
		// list.
		HPConf.set(HPConf.SERVICES_SKINDIR, skinDirs.get(index));
		HPConf.saveSilently();
		// Resets SkinManager's current skin to null, so the next FreePlayer pages load the newly
		// saved folder.
		SkinManager.setCurrenSkin(null);
	}
}
