/*
 * Swing window that searches a music service by pattern, shows the results of each search in its
 * own closable tab, and lets the user play a result or add selected results to saved playlists.
 * One shared frame is built lazily by showFrame, with a flag that blocks a second build while the
 * first is under way. Each search runs in a SeachThread, which starts a fetch thread that fills a
 * shared Vector and then polls that Vector, reporting new rows to the table on the event thread
 * and updating the tab title. TabCloseIcon draws a close icon and, while a search runs, a
 * searching icon; a release on the close icon removes the tab, and the container listener then
 * stops that search if it is the latest one. Frame bounds and visibility are stored in UserConfig
 * under "MP3Download".
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.ihm.mediaplayer.SmallPlayerPanel;
import org.galbetec.util.Config;
import org.galbetec.util.CoverFromSlothRadio;
import org.galbetec.util.ID3TagAccessor;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SeeqpodModule;
import org.galbetec.util.SeeqpodService;
import org.galbetec.util.UserConfig;

/**
 * L'editeur de playlist.
 */
public class SeeqpodEditorFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1L;
	/**
	 * True only while the shared frame is being built, so a nested showFrame call during
	 * construction returns instead of building a second frame.
	 */
	static boolean locked = false;
	/**
	 * The single shared frame; it stays null until the first showFrame call.
	 */
	static SeeqpodEditorFrame instance = null;

	JTabbedPane tabmain;
	SmallPlayerPanel playerPanel;
	JButton searchBtn;
	JTextField searchTxt;
	JTabbedPane tabresult;

	/** Retourne l'editeur de playlist courant */
	public static SeeqpodEditorFrame getFrame() {
		return instance;
	}

	/** Demarre l'editeur de playlist */
	public static void start() {
		showFrame();
	}

	/** Affiche l'editeur de playlist */
	public static void showFrame() {
		// On any construction or loadContext failure the process exits with -1, so past this block
		// instance is never null.
		if (instance == null) {
			if (locked)
				return;
			locked = true;
			try {
				instance = new SeeqpodEditorFrame();
				instance.loadContext(UserConfig.shareInstance());
			} catch (Exception e) {
				System.out.println("Unable to launch SeeqpodEditorFrame");
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}
		// Reached for both a new and an existing frame, so each call shows the frame and brings it
		// forward.
		instance.setVisible(true);
		instance.toFront();
	}

	/** Cree un nouvel editeur de playlist */
	public SeeqpodEditorFrame() {
		pack();
	}

	/**
	 * The player panel is optional: Exceptions and Errors from its constructor are printed and the
	 * frame opens without it, leaving playerPanel null, which playMusic and the popup's play item
	 * both check.
	 */
	protected void initComponents() {
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Seeqpod");
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(new Color(19, 21, 18));
		tabmain = new JTabbedPane();

		tabmain.add(makeSearchPanel());
		tabmain.setTitleAt(0, "Rechercher");
		panel.add(tabmain, BorderLayout.CENTER);

		try {
			playerPanel = new SmallPlayerPanel();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		if (playerPanel != null)
			panel.add(playerPanel, BorderLayout.SOUTH);
		getInnerPanel().setViewPort(panel);
		// Matches the default bounds used by loadContext when no bounds are saved.
		getInnerPanel().setPreferredSize(new Dimension(712, 400));
	}

	/**
	 * The text field and the button do the same thing: they start a search with the current text
	 * and then clear the field.
	 */
	protected JPanel makeSearchPanel() {
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		JPanel topPanel = new JPanel(new BorderLayout(5, 5));

		topPanel.add(new JLabel("Entrer le nom d'un artiste ou le titre d'une chanson:"), BorderLayout.NORTH);
		JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
		searchTxt = new HPTextField();
		searchTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchMusics(searchTxt.getText());
				// Clearing must come after searchMusics, which reads searchTxt again to title the
				// new tab.
				searchTxt.setText("");
			}
		});
		searchPanel.add(searchTxt, BorderLayout.CENTER);
		searchBtn = new JButton("rechercher");
		searchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchMusics(searchTxt.getText());
				searchTxt.setText("");
			}
		});
		JPanel subSearchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		subSearchPanel.add(searchBtn);
		searchPanel.add(subSearchPanel, BorderLayout.EAST);
		topPanel.add(searchPanel, BorderLayout.CENTER);

		panel.add(topPanel, BorderLayout.NORTH);

		tabresult = new JTabbedPane();
		// Closing a result tab stops its search only if it is the latest search; an older search
		// has already been stopped when the newer one started.
		tabresult.addContainerListener(new ContainerAdapter() {

			public void componentRemoved(ContainerEvent e) {
				// Each child is the JScrollPane added by searchMusics, which carries its search in
				// the SEARCHTHREAD client property.
				JComponent c = (JComponent) e.getChild();
				SeachThread cs = (SeachThread) c.getClientProperty("SEARCHTHREAD");
				if (cs == seachThread) cs.stopSearch();
			}
		});
		panel.add(tabresult, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Runs one search and feeds its results into its own result tab, first at position index.
	 */
	class SeachThread extends Thread {

		String pattern;
		JTable resultTable;
		/**
		 * Filled by the fetch thread and read by the poll loop and by the table model, which is
		 * built on this same Vector.
		 */
		Vector<MediaItem> medias = new Vector();
		/**
		 * The fetch thread; stopSearch interrupts it, not the poll loop.
		 */
		Thread thread;
		/**
		 * Tab position passed in at creation; the poll loop recomputes it because closing earlier
		 * tabs shifts it.
		 */
		int index;

		public SeachThread(String pattern, JTable resultTable, int index) {
			this.pattern = pattern;
			this.resultTable = resultTable;
			this.index = index;
		}

		/**
		 * The poll loop exits once the search flag is cleared, which the fetch thread does when
		 * getPlaylist returns.
		 */
		public void stopSearch() {
			if (thread != null) thread.interrupt();
		}

		/**
		 * True while the fetch runs; the poll loop runs until it goes false.
		 */
		boolean search = false;

		/**
		 * Starts the fetch, installs a sorted model over the shared Vector, then polls the Vector
		 * until the fetch ends and tidies the tab.
		 */
		public void run() {
			thread = new Thread(new Runnable() {

				public void run() {
					SeeqpodService srv = new SeeqpodService();
					srv.getPlaylist(medias, pattern, -1);
					search = false;
				}
			});
			// Set before the fetch starts, so a fetch that ends at once still clears it.
			search = true;
			thread.start();

			// Columns are play icon, title, artist, album and bitrate; the bitrate text comes from
			// getTime, and column 0 needs no getter because PlayableMediaItemTableModel answers
			// it. The five-entry setter array holds only nulls.
			TableSorter sorter = new TableSorter(new PlayableMediaItemTableModel(medias, new String[] { "", "Titre", "Artiste", "Album", "BiteRate" }, new String[] { null, "getTitle", "getArtist", "getAlbum", "getTime" }, new String[5]), resultTable.getTableHeader());
			resultTable.setModel(sorter);
			// Column 0 only holds the play icon, so it starts unsorted.
			sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
			// All four width settings pin the icon column to 26 pixels so it neither grows nor
			// shrinks.
			resultTable.getColumnModel().getColumn(0).setMinWidth(26);
			resultTable.getColumnModel().getColumn(0).setMaxWidth(26);
			resultTable.getColumnModel().getColumn(0).setPreferredWidth(26);
			resultTable.getColumnModel().getColumn(0).setWidth(26);
			resultTable.getColumnModel().getColumn(0).setCellRenderer(new PlayableRenderer());

			// Number of rows already reported to the table.
			int count = medias.size();
			// This search's tab; its position changes as earlier tabs are closed.
			Component tab = SwingUtilities.getAncestorOfClass(JScrollPane.class, resultTable);
			while (!isInterrupted() && search) {
				if (medias.size() != count) {
					final int firstRow = count;
					// The last new row. With count 10 and size 25, rows 10 to 24 are reported as
					// inserted.
					final int lastRow = medias.size() - 1;

					count = lastRow + 1;
					// Table events are sent on the event dispatch thread, since this loop runs off
					// it.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							((PlayableMediaItemTableModel) ((TableSorter) resultTable.getModel()).getTableModel()).fireTableRowsInserted(firstRow, lastRow);
						}
					});
					// indexOfComponent returns -1 once the tab has been closed, and the title
					// update is then skipped.
					index = tabresult.indexOfComponent(tab);
					if (index != -1)
						tabresult.setTitleAt(index, pattern + " (" + medias.size() + ")");
					tabresult.repaint();
					try {
						// After each reported batch the loop waits one second, so new rows arrive
						// in groups; an interruption of this wait is ignored.
						sleep(1000);
					} catch (Exception e) {
					}
				}
			}
			// Final pass: the title gets the last count, the searching icon is dropped so only the
			// close icon remains, and the whole table is refreshed. A closed tab is left alone.
			thread.interrupt();
			index = tabresult.indexOfComponent(tab);
			if (index != -1) {
				tabresult.setTitleAt(index, pattern + " (" + medias.size() + ")");
				((TabCloseIcon) tabresult.getIconAt(index)).setIcon(null);
			}
			((TableSorter) resultTable.getModel()).fireTableDataChanged();
			tabresult.repaint();
		}
	};

	/**
	 * Icon values, which only column 0 holds, are drawn centred; every other value uses the
	 * default text rendering.
	 */
	public class PlayableRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value instanceof Icon) {
				setHorizontalAlignment(SwingConstants.CENTER);
				setIcon((Icon) value);
				return this;
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Column 0 returns the same play icon for every row; other columns go through the getter
	 * names.
	 */
	public class PlayableMediaItemTableModel extends MediaItemTableModel {

		private static final long serialVersionUID = 1L;

		Icon playImage = new ThemeIcon("play.gif");

		public PlayableMediaItemTableModel(Vector<MediaItem> items, String[] columnNames, String[] getterMethodNames, String[] setterMethodNames) {
			super(items, columnNames, getterMethodNames, setterMethodNames);
		}

		public Object getValueAt(int row, int column) {
			if (column == 0) return playImage;
			return super.getValueAt(row, column);
		}
	}

	/**
	 * Latest search started; a new search stops it first, and closing a tab stops a search only
	 * when it is this one.
	 */
	SeachThread seachThread = null;

	/**
	 * Maps a view row through the sorter to the model row. If sorting puts model row 5 first, view
	 * row 0 returns item 5.
	 */
	Music getMediaAtRow(JTable table, int row) {
		TableSorter sorter = (TableSorter) table.getModel();
		int rowselect = sorter.modelIndex(row);
		return (Music) ((MediaItemTableModel) sorter.getTableModel()).getMediaItem(rowselect);
	}

	/**
	 * Rechercher les musiques possible a telecharger.
	 */
	private void searchMusics(String pattern) {
		// An empty pattern does nothing, so no empty tab is created.
		if (pattern.equals("")) return;

		final JTable playTable = new JTable();
		// A double-click in column 0 plays the selected row; double-clicks in other columns do
		// nothing.
		playTable.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent evt) {
				if (evt.getClickCount() == 2 && evt.getID() == MouseEvent.MOUSE_PRESSED) {
					int rowselect = ((JTable) evt.getComponent()).getSelectedRow();
					if (rowselect != -1) {
						int column = ((JTable) evt.getComponent()).columnAtPoint(evt.getPoint());
						Music music = getMediaAtRow((JTable) evt.getComponent(), rowselect);
						if (column == 0) {
							playMusic(music);
						}
					}
				}
			}
		});
		// The popup trigger is tested on both press and release, since platforms differ in which
		// of the two carries it.
		playTable.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					searchTablePopupMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					searchTablePopupMenu(e);
				}
			}
		});

		final JScrollPane sc1 = new JScrollPane(playTable);
		sc1.setPreferredSize(new Dimension(500, 400));
		// The new tab is appended, so its position is the component count minus one.
		tabresult.add(sc1);
		int count = tabresult.getComponentCount();
		// The field still holds the pattern here, because the listeners clear it only after this
		// method returns.
		tabresult.setTitleAt(count - 1, searchTxt.getText());
		// The searching icon stays beside the close icon until SeachThread ends and removes it.
		tabresult.setIconAt(count - 1, new TabCloseIcon(new ImageIcon(TabCloseIcon.class.getResource("images/searching.gif"))));
		tabresult.setSelectedIndex(count - 1);

		if (seachThread != null) seachThread.stopSearch();
		seachThread = new SeachThread(pattern, playTable, count - 1);
		seachThread.start();
		// Stored on the scroll pane so the componentRemoved listener can tell which search a
		// closed tab belongs to.
		sc1.putClientProperty("SEARCHTHREAD", seachThread);
	}

	/**
	 * The popup offers adding to a new or existing playlist, reading ID3 tags, and playing one
	 * row.
	 */
	void searchTablePopupMenu(MouseEvent e) {
		final JTable table = (JTable) e.getComponent();
		// View rows captured when the popup opens; the menu actions use these even if the
		// selection changes later.
		final int[] indexes = table.getSelectedRows();

		JPopupMenu processMenu = new JPopupMenu();

		JMenu addPlaylistMenu = new JMenu("Ajouter à");

		JMenuItem addNewItem = new JMenuItem("Nouvelle sélection...");
		addNewItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				addNewPlaylist(table);
			}
		});

		addPlaylistMenu.add(addNewItem);
		addPlaylistMenu.addSeparator();
		for (int i = 0; i < SeeqpodModule.shareInstance().getPlaylists().size(); i++) {
			MediaPlayList playlist = SeeqpodModule.shareInstance().getPlaylists().elementAt(i);
			JMenuItem item = new JMenuItem(playlist.getName());
			// The action command carries the playlist name, and moveItemToPlayList looks the
			// playlist up by that name when it runs.
			item.setActionCommand(playlist.getName());
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					moveItemToPlayList(table, ae.getActionCommand());
				}
			});
			addPlaylistMenu.add(item);
		}
		processMenu.add(addPlaylistMenu);

		processMenu.addSeparator();

		JMenuItem info = new JMenuItem("Info TagID3");
		info.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Tags are read on a background thread. For each row the bitrate is stored as the
				// time field, while album, artist and title are replaced only when the tag has
				// both artist and title.
				Thread t = new Thread(new Runnable() {

					public void run() {
						for (int i = 0; i < indexes.length; i++) {
							Music music = getMediaAtRow(table, indexes[i]);
							String urlPath = music.getPlayPath();
							// For these paths the play URL returns a page; its text minus
							// "#EXTM3U", trimmed, is used as the media URL.
							if (music.getPath().indexOf("http://homeplayer") != -1) {
								urlPath = IOUtil.loadURLPage(urlPath);
								urlPath = urlPath.replaceAll("#EXTM3U", "");
								urlPath = urlPath.trim();
							}
							ID3TagAccessor tag = ID3TagAccessor.loadFromURL(urlPath);
							if (tag != null) {
								music.setTime(Integer.toString(tag.getBitRate()));
								if (!tag.getArtiste().equals("") && !tag.getTitle().equals("")) {
									music.setAlbum(tag.getAlbum());
									music.setArtist(tag.getArtiste());
									music.setTitle(tag.getTitle());
								}
							}
							((TableSorter) table.getModel()).fireTableRowsUpdated(indexes[i], indexes[i]);
						}
					}
				});
				t.start();
			}
		});
		// Enabled when at least one row is selected.
		info.setEnabled(table.getSelectedRowCount() != 0);
		processMenu.add(info);

		JMenuItem play = new JMenuItem("Ecouter");
		play.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Music music = getMediaAtRow(table, indexes[0]);
				playMusic(music);
			}
		});
		// Playing needs exactly one selected row and a loaded player panel.
		play.setEnabled(table.getSelectedRowCount() == 1 && playerPanel != null);
		processMenu.addSeparator();
		processMenu.add(play);

		processMenu.show(table, e.getX(), e.getY());
	}

	/**
	 * For each selected row with a known artist and an icon path starting with "./", looks up a
	 * cover and stores its first URL, or an empty string when none is found or the lookup throws;
	 * then adds the music to the playlist. The tree is notified, and the result of saving the
	 * playlist is returned.
	 */
	protected boolean addMusicToPlayList(JTable table, SeeqpodModule.SeeqpodPlaylist playlist) {
		int[] indexes = table.getSelectedRows();
		for (int i = 0; i < indexes.length; i++) {
			Music music = getMediaAtRow(table, indexes[i]);
			if (!music.getArtist().equals("Inconnu") && music.getIcon().startsWith("./")) {
				// An unknown album is sent to the cover lookup as an empty string.
				String album = music.getAlbum().equals("Inconnu") ? "" : music.getAlbum();
				String imageUrl = null;
				try {
					CoverFromSlothRadio acc = new CoverFromSlothRadio(music.getArtist(), album, 1);
					URL[] murl = acc.getImages();
					if (murl != null && murl.length >= 1) {
						imageUrl = murl[0].toExternalForm();
					} else {
						imageUrl = "";
					}
				} catch (Exception e) {
					System.out.println("updateCorver Error: " + music.getPath());
					imageUrl = "";
				}
				music.setIcon(imageUrl);
			}
			playlist.addMusic(music);
		}
		MultiMediaManagerFrame.notifyTreeChanged(playlist);
		return SeeqpodModule.shareInstance().savePlaylist(playlist);
	}

	/**
	 * Picks the first free name: if "Nouvelle sélection 1" and "2" exist, it uses "Nouvelle
	 * sélection 3". The playlist is registered only if saving it succeeds.
	 */
	protected void addNewPlaylist(final JTable table) {
		final SeeqpodModule.SeeqpodPlaylist playlist = new SeeqpodModule.SeeqpodPlaylist();
		int count = 1;
		String name = "Nouvelle sélection " + count;
		while (SeeqpodModule.shareInstance().getMediaPlayList(name) != null) {
			count++;
			name = "Nouvelle sélection " + count;
		}
		playlist.setName(name);
		WaitDialog.show(SeeqpodEditorFrame.this, "Ajout des medias dans '" + name + "' en cours...", new Runnable() {

			public void run() {
				if (addMusicToPlayList(table, playlist)) {
					SeeqpodModule.shareInstance().addPlaylist(playlist);
					MultiMediaManagerFrame.notifyTreeChanged(SeeqpodModule.shareInstance());
				}
			}
		});
	}

	/**
	 * The playlist is looked up by name when the task runs; if none matches, nothing is added, and
	 * the save result is not used.
	 */
	protected void moveItemToPlayList(final JTable table, final String playListName) {
		WaitDialog.show(SeeqpodEditorFrame.this, "Ajout des medias dans '" + playListName + "' en cours...", new Runnable() {

			public void run() {
				SeeqpodModule.SeeqpodPlaylist playlist = (SeeqpodModule.SeeqpodPlaylist) SeeqpodModule.shareInstance().getMediaPlayList(playListName);
				if (playlist != null) addMusicToPlayList(table, playlist);
			}
		});
	}

	void playMusic(Music music) {
		// the player panel may have failed to load
		if (playerPanel == null) return;
		playerPanel.setCurrentMusic(music);
		playerPanel.play();
	}

	/**
	 * With no saved bounds, the frame is 712 by 400 at the origin.
	 */
	public void loadContext(Config config) {
		setBounds(config.get("MP3Download", "Bounds", new Rectangle(712, 400)));
	}

	public void saveContext(Config config) {
		config.set("MP3Download", "Bounds", getBounds());
	}

	/**
	 * Stores false for visibility when no frame exists, and stores bounds only when there is a
	 * frame.
	 */
	public static void saveContext() {
		UserConfig.shareInstance().set("MP3Download", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) SeeqpodEditorFrame.getFrame().saveContext(UserConfig.shareInstance());
	}

	/**
	 * Reopens the frame at startup if it was visible at the last save.
	 */
	public static void loadContext() {
		if (UserConfig.shareInstance().get("MP3Download", "Visible", false)) showFrame();
	}

	/**
	 * Stops the latest search and the player, then saves visibility and bounds before the frame
	 * closes.
	 */
	public void close() {
		if (seachThread != null) seachThread.stopSearch();
		if (playerPanel != null) playerPanel.stop();
		saveContext();
		super.close();
	}

	/**
	 * A composite tab icon: the close icon on the left and, when set, a second icon two pixels to
	 * its right.
	 */
	public class TabCloseIcon implements Icon {

		/**
		 * L'icone mIcon.
		 */
		private Icon mIcon;

		/**
		 * Le JTabbedPane
		 */
		private JTabbedPane mTabbedPane = null;

		/**
		 * Le rectangle.
		 */
		private transient Rectangle cPosition = null;

		/**
		 * Constante pour l'espace.
		 */
		private static final int SPACE = 2;

		/**
		 * Constructeur.
		 * 
		 * @param icon
		 *            L'icone.
		 */
		public TabCloseIcon(Icon icon) {
			this();
			mIcon = icon;
		}

		/**
		 * L'icone cIcon.
		 */
		private Icon cIcon = new ImageIcon(TabCloseIcon.class.getResource("/org/galbetec/ihm/images/closetab.gif"));

		/**
		 * Constructeur.
		 */
		public TabCloseIcon() {
			// le constructeur vide.
		}

		/**
		 * Change l'icone.
		 * 
		 * @param icon
		 */
		public void setIcon(Icon icon) {
			// Passing null drops the second icon, and the tab width shrinks to the close icon
			// alone.
			mIcon = icon;
		}

		/**
		 * Paint l'icone.
		 * 
		 * @param c
		 *            Le Component c.
		 * @param g
		 *            Le Graphics g.
		 * @param x
		 *            int x.
		 * @param y
		 *            int y.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The first paint records the tabbed pane it is drawn on and adds this icon's mouse
			// listener to it once; each TabCloseIcon adds its own listener.
			if (mTabbedPane == null) {
				mTabbedPane = (JTabbedPane) c;
				mTabbedPane.addMouseListener(new MouseAdapter() {

					public void mouseReleased(MouseEvent e) {
						// cPosition is the rectangle from the most recent paint. A release inside
						// it removes the currently selected tab when this is that tab's icon
						// (icons of closed tabs keep their old rectangle), which in turn fires the
						// componentRemoved listener on the result pane.
						int index = mTabbedPane.getSelectedIndex();
						if (!e.isConsumed() && cPosition.contains(e.getX(), e.getY())
								&& index != -1 && mTabbedPane.getIconAt(index) == TabCloseIcon.this) {
							mTabbedPane.remove(index);
							e.consume();
						}
					}
				});
			}

			// Recorded on every paint, so the release test uses the close icon's last drawn
			// position; the listener exists only after this first assignment, so cPosition is set
			// by then.
			cPosition = new Rectangle(x, y, cIcon.getIconWidth(), cIcon.getIconHeight());
			cIcon.paintIcon(c, g, x, y);
			if (mIcon != null) {
				mIcon.paintIcon(c, g, x + SPACE + cIcon.getIconWidth(), y);
			}
		}

		/**
		 * Retourne la largeur de l'icone.
		 * 
		 * @return The icon width.
		 */
		public int getIconWidth() {
			// With both icons 16 pixels wide the total is 16 + 2 + 16 = 34; with no second icon it
			// is 16.
			return cIcon.getIconWidth() + (mIcon != null ? SPACE + mIcon.getIconWidth() : 0);
		}

		/**
		 * Retourne la hauteur de l'icone.
		 * 
		 * @return The icon height.
		 */
		public int getIconHeight() {
			int h1 = cIcon.getIconHeight();
			int h2 = (mIcon != null ? mIcon.getIconHeight() : 0);
			// Height is the taller of the two icons, or the close icon alone when there is no
			// second icon.
			return h1 > h2 ? h1 : h2;
		}
	}
}
