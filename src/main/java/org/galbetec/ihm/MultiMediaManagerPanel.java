/*
 * Pairs a tree of MediaManagerNode objects with a table listing the medias of the selected node,
 * shown either as a sortable list or as thumbnails. A selection, or a press on the node already
 * selected, goes through loadNode: it makes the node's manager the current one, refreshes that
 * manager's subtree when needed and passes the node's medias to setMedias, which rebuilds the
 * table model and the toolbar state. The table's popup menu acts on the selected medias (edit,
 * update info, delete, add to or remove from a playlist, radio playlists); each action writes
 * through HPDB and then lists the node again. Changes reported from any thread are queued in
 * pendingChanges and applied together on the event thread by nodeChanged. Thumbnails are made one
 * at a time by a background thread and cached by image path.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.galbetec.data.DynamicPlaylistManager;
import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Photo;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PlayListManager;
import org.galbetec.data.PodcastChannelManager;
import org.galbetec.data.RSSChannelManager;
import org.galbetec.data.TeleSite;
import org.galbetec.data.TeleSiteManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.data.XMLChannel;
import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.util.CoverFromSlothRadio;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.SeeqpodModule;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.iptc.IptcDirectory;

/**
 * Content of the "Bibliothèque Multimédia" window: the tree of the media managers and the list
 * (or thumbnails) of the medias of the selected node, with its toolbar.
 */
public class MultiMediaManagerPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * Playlist of the web radios made with the playlist editor (RBCEditor).
	 */
	static final String RADIOBLOG_DIR = "radioblog";

	/**
	 * Single-selection tree whose model starts with a null root; nodeChanged does nothing while
	 * the root stays null.
	 */
	JTree mediaTree;

	/**
	 * Shared by both views: setMedias swaps its model between a TableSorter over a
	 * MediaItemTableModel and a MediaThumbTableModel, and getMediaAt reads the medias back through
	 * whichever one is installed.
	 */
	JTable mediaTable;

	/**
	 * Its column header is removed in thumbnail mode and put back in list mode.
	 */
	JScrollPane tableScroll;

	JButton playBtn;

	JButton playFBBtn;

	JToggleButton listBtn;

	JToggleButton thumbBtn;

	JLabel countLabel;

	/**
	 * Set from outside; the play button, a double click on a row and the menu's "Lire" all end
	 * here, and do nothing while it is null.
	 */
	ActionListener playListener;

	ActionListener playFBListener;

	/**
	 * Chooses the model setMedias builds; changed only by setThumbMode and setListMode.
	 */
	boolean thumbMode = false;

	/**
	 * Set when the tree selection changes, cleared by each press on the tree.
	 */
	boolean selectionChanged = false;

	/**
	 * The node whose medias are listed, null when none.
	 */
	MediaManagerNode currentNode;

	/**
	 * The medias of the current node, in the order of its manager.
	 */
	Vector<MediaItem> currentMedias = new Vector<MediaItem>();

	/**
	 * Objects given to notifyNodeChanged, handled together on the event thread.
	 */
	final Set<Object> pendingChanges = new LinkedHashSet<Object>();

	/**
	 * The toolbar is made before the final setMedias call, because setMedias runs
	 * updateToolBarContext, which reads playBtn, playFBBtn and countLabel.
	 */
	public MultiMediaManagerPanel() {
		super(new BorderLayout());

		mediaTree = new JTree(new DefaultTreeModel(null));
		mediaTree.setRootVisible(true);
		mediaTree.setShowsRootHandles(true);
		mediaTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		mediaTree.setCellRenderer(new NodeRenderer());
		ToolTipManager.sharedInstance().registerComponent(mediaTree);
		mediaTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				selectionChanged = true;
				// The new lead path is null when the selection is cleared, and loadNode(null) then
				// empties the list.
				TreePath path = e.getNewLeadSelectionPath();
				loadNode(path == null ? null : (MediaManagerNode) path.getLastPathComponent());
			}
		});
		// a click on the node already selected reads it again (the tree's own listener, which
		// changes the selection, runs first)
		mediaTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = mediaTree.getPathForLocation(e.getX(), e.getY());
				// Pressing the node already selected fires no selection event, so selectionChanged
				// is still false and the node is read again. Pressing another node makes
				// valueChanged set the flag first, so this second load is skipped and the flag is
				// reset for the next press.
				if (!selectionChanged && path != null && path.equals(mediaTree.getSelectionPath()) && SwingUtilities.isLeftMouseButton(e))
					loadNode((MediaManagerNode) path.getLastPathComponent());
				selectionChanged = false;
			}
		});
		mediaTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				MediaManagerNode node = (MediaManagerNode) e.getPath().getLastPathComponent();
				// Children are built from the database only on the first expansion; isBuilt stops
				// each later expansion from building them again.
				if (!node.isBuilt())
					node.refreshFromDatabase(getTreeModel());
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		JScrollPane treeScroll = new JScrollPane(mediaTree);
		// Same width as the divider location set on the split pane, so the tree starts fully
		// shown.
		treeScroll.setPreferredSize(new Dimension(190, 300));

		mediaTable = new JTable();
		mediaTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mediaTable.getTableHeader().setReorderingAllowed(false);
		// Each selection change enables or disables the play buttons again.
		mediaTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateToolBarContext();
			}
		});
		mediaTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The popup trigger is tested on both press and release because platforms differ
				// in which of the two events carries it. A double click plays only when the play
				// button is enabled, so it follows the same rules as the button.
				if (e.isPopupTrigger())
					showItemMenu(e);
				else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && playBtn.isEnabled())
					playBtn.doClick();
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showItemMenu(e);
			}
		});
		tableScroll = new JScrollPane(mediaTable);
		// a click under the rows opens the menu too
		tableScroll.getViewport().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showItemMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showItemMenu(e);
			}
		});

		// The toolbar sits above the table, and the tree goes to the left of both in the split
		// pane.
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(makeToolBar(), BorderLayout.NORTH);
		listPanel.add(tableScroll, BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, listPanel);
		split.setDividerLocation(190);
		split.setContinuousLayout(true);
		add(split, BorderLayout.CENTER);

		// Gives the table a model from the start and, through updateToolBarContext, leaves both
		// play buttons disabled.
		setMedias(new Vector<MediaItem>());
	}

	/**
	 * Creates the buttons and the count label that the rest of the class reads, so it must run
	 * before any call to updateToolBarContext.
	 */
	JPanel makeToolBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		Font font = bar.getFont().deriveFont(10f);

		playBtn = new JButton("Lire", new ThemeIcon("play.gif"));
		playBtn.setToolTipText("Lire les médias sélectionnés sur l'ordinateur");
		playBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button itself has no play logic; it hands its event to whatever listener was
				// last set, or does nothing.
				if (playListener != null)
					playListener.actionPerformed(e);
			}
		});
		playFBBtn = new JButton("Lire sur la Freebox", new ThemeIcon("play.gif"));
		playFBBtn.setToolTipText("Lire les médias sélectionnés sur la Freebox");
		playFBBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (playFBListener != null)
					playFBListener.actionPerformed(e);
			}
		});

		// Starts selected to match thumbMode being false; the ButtonGroup below keeps exactly one
		// of the two toggles selected.
		listBtn = new JToggleButton("Liste", true);
		listBtn.setToolTipText("Afficher les médias en liste");
		listBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setListMode();
			}
		});
		thumbBtn = new JToggleButton("Vignettes");
		thumbBtn.setToolTipText("Afficher les médias en vignettes");
		thumbBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setThumbMode();
			}
		});
		ButtonGroup group = new ButtonGroup();
		group.add(listBtn);
		group.add(thumbBtn);

		countLabel = new JLabel();

		// Every button gets the same small font and narrow margins; the blank labels only space
		// the groups apart.
		JButton[] buttons = { playBtn, playFBBtn };
		for (JButton button : buttons) {
			button.setFont(font);
			button.setMargin(new java.awt.Insets(1, 4, 1, 4));
			bar.add(button);
		}
		bar.add(new JLabel("   "));
		JToggleButton[] toggles = { listBtn, thumbBtn };
		for (JToggleButton button : toggles) {
			button.setFont(font);
			button.setMargin(new java.awt.Insets(1, 4, 1, 4));
			bar.add(button);
		}
		bar.add(new JLabel("   "));
		countLabel.setFont(font);
		bar.add(countLabel);
		return bar;
	}

	public JTree getMediaTree() {
		return mediaTree;
	}

	public JTable getMediaTable() {
		return mediaTable;
	}

	/**
	 * The cast holds because the constructor installs a DefaultTreeModel.
	 */
	DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) mediaTree.getModel();
	}

	/**
	 * Listener of the "play" button.
	 */
	public void setPlayMediasListener(ActionListener listener) {
		playListener = listener;
	}

	/**
	 * Listener of the "play on the Freebox" button.
	 */
	public void setPlayFBMediasListener(ActionListener listener) {
		playFBListener = listener;
	}

	/**
	 * Enables the toolbar buttons that apply to the current media manager: nothing plays without a
	 * selection, RSS news do not play, and the Freebox plays no TV site, photo, podcast or news.
	 */
	public void updateToolBarContext() {
		// With no node listed, mgr is null even when a current manager remains, so an empty list
		// disables both buttons.
		MediaManager mgr = currentNode == null ? null : MediaManager.getCurrentMediaManager();
		boolean selected = mediaTable.getSelectedRowCount() > 0;
		// Play is disabled only when the manager's class is exactly RSSChannelManager, while the
		// second play button uses instanceof tests, which also exclude subclasses of the listed
		// managers.
		playBtn.setEnabled(selected && mgr != null && !mgr.getClass().equals(RSSChannelManager.class));
		playFBBtn.setEnabled(selected && mgr != null && !(mgr instanceof TeleSiteManager || mgr instanceof PhotoManager
				|| mgr instanceof PodcastChannelManager || mgr instanceof RSSChannelManager));
		// Counts the medias of the node, not the selected rows.
		countLabel.setText(currentMedias.size() + " média(s)");
	}

	/**
	 * The media shown at a row of the table.
	 */
	MediaItem getMediaAt(int row) {
		// Row is a view row. In list mode the sorter maps it to the model row, so after a sort
		// view row 0 may be model row 5. The thumbnail model has no sorter and uses the row as it
		// is. Any other model gives null, which callers skip.
		TableModel model = mediaTable.getModel();
		if (model instanceof TableSorter) {
			TableSorter sorter = (TableSorter) model;
			return ((MediaItemTableModel) sorter.getTableModel()).getMediaItem(sorter.modelIndex(row));
		}
		if (model instanceof MediaThumbTableModel)
			return ((MediaThumbTableModel) model).getMediaItem(row);
		return null;
	}

	/**
	 * @return the selected medias, in display order
	 */
	public Vector<MediaItem> getSelectedMedias() {
		// getSelectedRows gives the view rows in ascending order, so the medias come in the order
		// shown.
		Vector<MediaItem> medias = new Vector<MediaItem>();
		int[] rows = mediaTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			MediaItem item = getMediaAt(rows[i]);
			if (item != null)
				medias.add(item);
		}
		return medias;
	}

	/**
	 * @return all the medias of the list, in display order
	 */
	public Vector<MediaItem> getAllCurrentMedias() {
		Vector<MediaItem> medias = new Vector<MediaItem>();
		for (int row = 0; row < mediaTable.getRowCount(); row++) {
			MediaItem item = getMediaAt(row);
			if (item != null)
				medias.add(item);
		}
		return medias;
	}

	/**
	 * Selects the node and reloads the list of its medias.
	 */
	public void selectTreeNode(MediaManagerNode node) {
		TreePath path = new TreePath(node.getPath());
		// Setting a path that is already selected fires no selection event, so the node is loaded
		// directly here.
		if (path.equals(mediaTree.getSelectionPath())) {
			loadNode(node);
		} else {
			// the selection listener loads it
			mediaTree.setSelectionPath(path);
		}
		// only up or down: the tree keeps its left side in view
		java.awt.Rectangle bounds = mediaTree.getPathBounds(path);
		// getPathBounds is null when the tree has no bounds for the path; the tree then does not
		// scroll.
		if (bounds != null)
			mediaTree.scrollRectToVisible(new java.awt.Rectangle(0, bounds.y, 1, bounds.height));
	}

	/**
	 * Lists the medias of the node. The node's manager becomes the current one, read again from the
	 * database when the node is the kind itself or when the manager is not loaded; the children of
	 * the kind are then made again from it.
	 */
	void loadNode(MediaManagerNode node) {
		// Set before any refresh, so that a selection change made during the refresh can be seen
		// below by comparing currentNode with node.
		currentNode = node;
		if (node == null) {
			setMedias(new Vector<MediaItem>());
			return;
		}
		MediaManager mgr = node.getMediaManager();
		MediaManager previous = MediaManager.getCurrentMediaManager();
		// Only when the kind's own node, whose user object is the manager itself, is loaded again
		// while its manager is already current; a medias or playlist node of the same manager
		// keeps what is loaded.
		if (mgr != null && mgr == previous && node.getUserObject() instanceof MediaManager)
			mgr.release();
		// Example: going from a music node to a photo node gives mgr != previous and so a refresh.
		// A second node of the same manager, with medias loaded and its kind's subtree built,
		// skips the refresh and only lists. A null manager never refreshes.
		boolean reload = mgr != null && (mgr != previous || mgr.getMediaItems().isEmpty() || !node.getManagerNode().isBuilt());
		// Set even when mgr is null.
		MediaManager.setCurrentMediaManager(mgr);
		if (reload) {
			// Refreshes the node of the whole kind (getManagerNode), not only the node pressed, so
			// the tags and playlists under it are made again.
			node.getManagerNode().refresh(mgr, getTreeModel());
			// the node may be gone with the tags that are no more; the selection then moved
			if (currentNode != node || node.getRoot() != getTreeModel().getRoot())
				return;
		}
		// Reached without a refresh as well, when the manager's medias are already loaded.
		setMedias(node.getMediaItems());
	}

	/**
	 * Shows the medias in the current mode.
	 */
	void setMedias(Vector<MediaItem> medias) {
		// Kept so that switching between list and thumbnails rebuilds the table from the same
		// medias.
		currentMedias = medias;
		// columns[0] holds the headers and columns[1] the getter names, with the same length.
		String[][] columns = getColumns();
		if (thumbMode) {
			// Thumbnail view: rows 84 pixels high, a fixed first column 90 pixels wide for the
			// 80x80 images, and no header.
			mediaTable.setModel(new MediaThumbTableModel(medias, columns[0], columns[1]));
			mediaTable.setRowHeight(84);
			mediaTable.getColumnModel().getColumn(0).setMinWidth(90);
			mediaTable.getColumnModel().getColumn(0).setMaxWidth(90);
			mediaTable.getColumnModel().getColumn(0).setCellRenderer(new ThumbRenderer());
			tableScroll.setColumnHeaderView(null);
		} else {
			JTableHeader header = mediaTable.getTableHeader();
			// A new sorter is made on each call and tied to the header, so any sort order chosen
			// earlier is lost when the list is rebuilt.
			mediaTable.setModel(new TableSorter(new MediaItemTableModel(medias, columns[0], columns[1], null), header));
			// A new JTable's default row height undoes the 84-pixel rows of the thumbnail view.
			mediaTable.setRowHeight(new JTable().getRowHeight());
			tableScroll.setColumnHeaderView(header);
		}
		updateToolBarContext();
	}

	/**
	 * Column names and getters for the medias of the current node.
	 */
	String[][] getColumns() {
		// The first matching test wins, so the order of the checks matters. Example: a node under
		// the music manager gives Music and four columns; an isSeeqpod node also gets the music
		// columns. An unknown or null type falls back to title and genre.
		Class<?> type = null;
		if (currentNode != null && currentNode.isSeeqpod())
			type = Music.class;
		else if (currentNode != null && currentNode.getMediaManager() != null)
			type = currentNode.getMediaManager().getMediaItemClass();
		if (type == null)
			return new String[][] { { "Titre", "Genre" }, { "getTitle", "getGenre" } };
		if (Music.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Artiste", "Album", "Genre" }, { "getTitle", "getArtist", "getAlbum", "getGenre" } };
		if (Film.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Genre", "Réalisateur", "Date de sortie" }, { "getTitle", "getGenre", "getDirector", "getDate" } };
		if (Photo.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Album", "Genre" }, { "getTitle", "getAlbum", "getGenre" } };
		if (WEBClip.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Artiste", "Genre" }, { "getTitle", "getArtist", "getGenre" } };
		if (FreeBoxTV.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Chaîne", "Genre" }, { "getTitle", "getChannel", "getGenre" } };
		if (WEBTV.class.isAssignableFrom(type) || WEBRadio.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Genre", "Pays" }, { "getTitle", "getGenre", "getCountry" } };
		if (WEBVideoStream.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Diffuseur", "Genre", "Date" }, { "getTitle", "getChannel", "getGenre", "getLastDate" } };
		if (XMLChannel.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Diffuseur", "Genre" }, { "getTitle", "getBroadcast", "getGenre" } };
		if (TeleSite.class.isAssignableFrom(type))
			return new String[][] { { "Titre", "Genre", "URL" }, { "getTitle", "getGenre", "getPath" } };
		return new String[][] { { "Titre", "Genre" }, { "getTitle", "getGenre" } };
	}

	/**
	 * Lists the medias again after a change, and the tags of their kind.
	 */
	void reloadCurrentNode() {
		// Local copy, so that a change of currentNode during the refresh is seen and the stale
		// list is not shown.
		MediaManagerNode node = currentNode;
		if (node == null)
			return;
		MediaManager mgr = node.getMediaManager();
		// The tree is refreshed only when the node's manager is the current one; otherwise only
		// the list is made again.
		if (mgr != null && mgr == MediaManager.getCurrentMediaManager()) {
			node.getManagerNode().refresh(mgr, getTreeModel());
			if (currentNode != node || node.getRoot() != getTreeModel().getRoot())
				return;
		}
		setMedias(node.getMediaItems());
	}

	/**
	 * Reloads the tree nodes holding the given object, and the list when it shows them.
	 */
	public void notifyNodeChanged(Object userObject) {
		// Only the object that finds the set empty schedules a run. Later ones join the set until
		// that run takes it, and equal objects collapse into one entry. Example: a worker
		// notifying the same manager for 50 medias leads to a single nodeChanged call, in the
		// order the objects were first notified.
		synchronized (pendingChanges) {
			boolean first = pendingChanges.isEmpty();
			pendingChanges.add(userObject);
			if (!first)
				return;
		}
		// the dialogs notify from their workers, and once per media: the changes are handled
		// together on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[] changes;
				synchronized (pendingChanges) {
					// Copied and cleared under the lock, then handled outside it, so a
					// notification arriving during the handling finds the set empty and schedules
					// a run of its own.
					changes = pendingChanges.toArray();
					pendingChanges.clear();
				}
				for (Object change : changes)
					nodeChanged(change);
			}
		});
	}

	void nodeChanged(Object userObject) {
		// Runs on the event thread, from the run scheduled by notifyNodeChanged.
		if (getTreeModel().getRoot() == null)
			return;
		Vector<MediaManagerNode> nodes = new Vector<MediaManagerNode>();
		// Matching nodes are collected first, by identity of their user object, and refreshed
		// afterwards, so the tree is not changed while it is being enumerated.
		Enumeration e = ((MediaManagerNode) getTreeModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			MediaManagerNode node = (MediaManagerNode) e.nextElement();
			if (node.getUserObject() == userObject)
				nodes.add(node);
		}
		for (MediaManagerNode node : nodes) {
			MediaManager mgr = node.getMediaManager();
			// Worked out before the refresh: true when the listed node is this node or lies below
			// it.
			boolean shown = currentNode != null && (currentNode == node || currentNode.isNodeAncestor(node));
			// A changed manager that is the current one is released and set again as current.
			if (userObject instanceof MediaManager && mgr == MediaManager.getCurrentMediaManager()) {
				// the medias were written to the database: the loaded ones are out of date
				mgr.release();
				MediaManager.setCurrentMediaManager(mgr);
			}
			// Unbuilt nodes are skipped, as they are built on their first expansion; a playlist
			// change refreshes only the list, not the tree.
			if (node.isBuilt() && !(userObject instanceof MediaPlayList)) {
				if (mgr != null && mgr == MediaManager.getCurrentMediaManager())
					node.refresh(mgr, getTreeModel());
				else
					node.refreshFromDatabase(getTreeModel());
			}
			// The list is rebuilt only while the listed node is still part of the tree after the
			// refresh.
			if (shown && currentNode != null && currentNode.getRoot() == getTreeModel().getRoot())
				setMedias(currentNode.getMediaItems());
		}
	}

	/**
	 * Shows the medias as thumbnails.
	 */
	public void setThumbMode() {
		thumbMode = true;
		// Selecting the toggle keeps the toolbar in step when the mode is set from outside.
		thumbBtn.setSelected(true);
		setMedias(currentMedias);
	}

	/**
	 * Shows the medias as a list.
	 */
	public void setListMode() {
		thumbMode = false;
		listBtn.setSelected(true);
		setMedias(currentMedias);
	}

	public boolean isThumbMode() {
		return thumbMode;
	}

	/* ---------------------------------------------------------------- item menu */

	Frame getOwnerFrame() {
		// The node's frame is preferred, then the window holding the panel; a window that is not a
		// Frame gives null, and the dialogs then open without an owner.
		if (currentNode != null && currentNode.getFrame() != null)
			return currentNode.getFrame();
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof Frame ? (Frame) w : null;
	}

	void showItemMenu(MouseEvent e) {
		if (e.getComponent() == mediaTable) {
			int row = mediaTable.rowAtPoint(e.getPoint());
			// A right click on an unselected row selects that row alone, while a click on a
			// selected row keeps the whole selection; clicks below the rows leave the selection as
			// it is.
			if (row != -1 && !mediaTable.isRowSelected(row))
				mediaTable.setRowSelectionInterval(row, row);
		}
		makeItemMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The menu of the selected medias.
	 */
	JPopupMenu makeItemMenu() {
		// The selection is read once, when the menu is built, and each action works on that copy.
		final Vector<MediaItem> medias = getSelectedMedias();
		final MediaManager mgr = currentNode == null ? null : currentNode.getMediaManager();
		// False for an empty selection, for a node with no manager and for an isSeeqpod node;
		// every action that changes the library is disabled then.
		boolean stored = !medias.isEmpty() && mgr != null && !currentNode.isSeeqpod();
		JPopupMenu menu = new JPopupMenu();

		JMenuItem play = new JMenuItem("Lire");
		play.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playBtn.doClick();
			}
		});
		// The play items copy the buttons' enabled state and go through doClick, so they reach the
		// same listeners under the same rules.
		play.setEnabled(playBtn.isEnabled());
		menu.add(play);
		JMenuItem playFB = new JMenuItem("Lire sur la Freebox");
		playFB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playFBBtn.doClick();
			}
		});
		playFB.setEnabled(playFBBtn.isEnabled());
		menu.add(playFB);
		menu.addSeparator();

		JMenuItem edit = new JMenuItem("Modifier...");
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editMedias(medias);
			}
		});
		edit.setEnabled(stored);
		menu.add(edit);
		// Offered only when the manager's item class is exactly Music or Photo, the two cases
		// updateMediasInfo handles.
		if (mgr != null && (Music.class.equals(mgr.getMediaItemClass()) || Photo.class.equals(mgr.getMediaItemClass()))) {
			JMenuItem update = new JMenuItem("Mettre à jour les informations...");
			update.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateMediasInfo(medias);
				}
			});
			update.setEnabled(stored);
			menu.add(update);
		}
		JMenuItem delete = new JMenuItem("Supprimer...");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteMedias(medias);
			}
		});
		delete.setEnabled(stored);
		menu.add(delete);
		menu.addSeparator();

		JMenu addTo = new JMenu("Ajouter à la playlist");
		if (mgr != null) {
			// Automatic playlists are not listed as targets.
			for (final MediaPlayList playlist : mgr.getPlayListManager().getPlaylists()) {
				if (playlist.isAutomatic())
					continue;
				JMenuItem item = new JMenuItem(playlist.getName());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addToPlaylist(playlist, medias);
					}
				});
				addTo.add(item);
			}
		}
		// The separator goes in only when at least one playlist is listed above "Nouvelle
		// playlist...".
		if (addTo.getItemCount() > 0)
			addTo.addSeparator();
		JMenuItem newPlaylist = new JMenuItem("Nouvelle playlist...");
		newPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(MultiMediaManagerPanel.this, "Nom de la nouvelle playlist :", "Nouvelle playlist",
						JOptionPane.QUESTION_MESSAGE);
				// A cancelled input gives null; a blank name also ends here, and the name is
				// compared and stored trimmed.
				if (name == null || name.trim().equals(""))
					return;
				// mgr is not null here: the submenu is disabled unless stored holds, and stored
				// needs a manager.
				if (mgr.getPlayListManager().getMediaPlayList(name.trim()) != null) {
					JOptionPane.showMessageDialog(MultiMediaManagerPanel.this, "Cette playlist existe déjà.");
					return;
				}
				MediaPlayList playlist = new MediaPlayList();
				playlist.setName(name.trim());
				mgr.getPlayListManager().addPlaylist(playlist);
				addToPlaylist(playlist, medias);
			}
		});
		addTo.add(newPlaylist);
		addTo.setEnabled(stored);
		menu.add(addTo);
		// Shown only on a user playlist node, whose playlist the medias are removed from.
		if (currentNode != null && currentNode.isUserPlaylist()) {
			JMenuItem removeFrom = new JMenuItem("Retirer de la playlist");
			removeFrom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeFromPlaylist(currentNode.getPlaylist(), medias);
				}
			});
			removeFrom.setEnabled(stored);
			menu.add(removeFrom);
		}

		// currentNode is not null here, since a non-null mgr comes only from currentNode.
		if (mgr instanceof WEBRadioManager && !currentNode.isSeeqpod()) {
			menu.addSeparator();
			JMenuItem newRadio = new JMenuItem("Nouvelle radio 'Seeqpod.com'...");
			newRadio.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editRadioPlaylist(null);
				}
			});
			menu.add(newRadio);
			JMenuItem editRadio = new JMenuItem("Modifier la radio 'Seeqpod.com'...");
			editRadio.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editRadioPlaylist((WEBRadio) medias.get(0));
				}
			});
			// Enabled only for a single selected radio of the radioblog folder, so medias.get(0)
			// exists and is a WEBRadio when the action runs.
			editRadio.setEnabled(medias.size() == 1 && isRadioblog(medias.get(0)));
			menu.add(editRadio);
		}
		return menu;
	}

	/**
	 * Edits the medias (all at once when several), then stores them.
	 */
	void editMedias(Vector<MediaItem> medias) {
		MediaItemEditDialog dialog = new MediaItemEditDialog(getOwnerFrame());
		// Nothing is stored when the dialog is cancelled.
		if (dialog.edit(medias, false) != GenericDialog.BUTTON_OK)
			return;
		for (MediaItem item : medias)
			store(item);
		// Lists the node again so the edited values and the tags they change show.
		reloadCurrentNode();
	}

	/**
	 * Updates the information of the musics (tags, name pattern, cover) or of the photos (IPTC
	 * keywords, name pattern), then stores them.
	 */
	void updateMediasInfo(final Vector<MediaItem> medias) {
		// The kind follows the first media; the menu offers this only for music or photo managers.
		if (medias.get(0) instanceof Music) {
			final MusicUpdateInfoDialog dialog = new MusicUpdateInfoDialog(getOwnerFrame());
			if (dialog.update(medias) != GenericDialog.BUTTON_OK)
				return;
			// The choices are read from the dialog on the event thread and handed to the worker as
			// finals.
			final boolean id3 = dialog.checkID3();
			final boolean byName = dialog.checkFilePath();
			final boolean cover = dialog.isUpdateCover();
			final String pattern = dialog.getPattern();
			WaitDialog.show(this, "Mise à jour des musiques en cours...", new Runnable() {
				public void run() {
					for (int i = 0; i < medias.size(); i++) {
						Music music = (Music) medias.get(i);
						// Example: the third of ten musics shows 3 of 10 with its title.
						WaitDialog.updateCounter("Mise à jour des musiques en cours...\n" + music.getTitle(), 1000L, i + 1, medias.size());
						// Tags come first; the name pattern is applied only when no tags were
						// taken, and updateInfoFromID3 is not called at all when the tag option is
						// off.
						boolean tagged = id3 && music.updateInfoFromID3();
						if (!tagged && byName)
							applyPattern(music, pattern);
						if (cover)
							updateCover(music);
						store(music);
					}
				}
			});
		} else {
			final PhotoUpdateInfoDialog dialog = new PhotoUpdateInfoDialog(getOwnerFrame());
			if (dialog.update(medias) != GenericDialog.BUTTON_OK)
				return;
			final boolean iptc = dialog.checkIPTC();
			final boolean byName = dialog.checkFilePath();
			final String pattern = dialog.getPattern();
			WaitDialog.show(this, "Mise à jour des photos en cours...", new Runnable() {
				public void run() {
					for (int i = 0; i < medias.size(); i++) {
						MediaItem photo = medias.get(i);
						WaitDialog.updateCounter("Mise à jour des photos en cours...\n" + photo.getTitle(), 1000L, i + 1, medias.size());
						if (iptc) {
							String keywords = getIPTCKeywords(photo.getPath());
							// A picture with no keywords keeps its genre.
							if (!keywords.equals(""))
								photo.setGenre(keywords);
						}
						// Applied after the keywords, so a Genre word in the pattern overrides the
						// keywords' genre.
						if (byName)
							applyPattern(photo, pattern);
						store(photo);
					}
				}
			});
		}
		// Runs once WaitDialog.show has returned, in either branch.
		reloadCurrentNode();
	}

	static void store(MediaItem item) {
		try {
			// A failure is reported for this media only, so a loop storing several medias goes on
			// with the next.
			HPDB.updateMedia(item);
		} catch (Exception e) {
			Erreur.creationErreur("Erreur lors de l'enregistrement de " + item.getTitle(), e, Cause.UNKOWN, 4, true);
		}
	}

	/**
	 * Words of the pattern standing for an attribute, with the setter they fill.
	 */
	static final String[][] PATTERN_WORDS = { { "Artiste", "setArtist" }, { "Album", "setAlbum" }, { "Titre", "setTitle" }, { "Piste", "setNumber" },
			{ "Genre", "setGenre" } };

	/**
	 * Fills the attributes named in the pattern from the end of the media's path: "Artiste - Titre"
	 * reads the file name (without extension), each "/" one more folder up, so "Artiste/Album/Titre"
	 * reads ".../Artiste/Album/Titre.mp3". An attribute the media has not is skipped.
	 * 
	 * @return false when the path does not follow the pattern
	 */
	static boolean applyPattern(MediaItem item, String pattern) {
		// Example: pattern "Artiste/Album/Titre" and path "C:\m\A\B\C.mp3" give parts [C:, m, A,
		// B, C], three levels and name "A/B/C". The regex is (.+?)/(.+?)/(.+?), so setArtist gets
		// "A", setAlbum "B" and setTitle "C".
		if (pattern == null || pattern.trim().equals("") || item.getPath() == null)
			return false;
		pattern = pattern.trim();
		String path = item.getPath().replace('\\', '/');
		int dot = path.lastIndexOf('.');
		// A dot in a folder name, as in "a.b/c", is not taken for an extension.
		if (dot > path.lastIndexOf('/'))
			path = path.substring(0, dot);
		String[] parts = path.split("/");
		// The limit -1 keeps trailing empty parts, so "Artiste/" counts as two levels.
		int levels = pattern.split("/", -1).length;
		// A path with fewer parts than the pattern has levels cannot match.
		if (parts.length < levels)
			return false;
		StringBuilder name = new StringBuilder();
		for (int i = parts.length - levels; i < parts.length; i++)
			name.append(i > parts.length - levels ? "/" : "").append(parts[i]);

		StringBuilder regex = new StringBuilder();
		Vector<String> setters = new Vector<String>();
		Matcher words = Pattern.compile("Artiste|Album|Titre|Piste|Genre").matcher(pattern);
		int last = 0;
		while (words.find()) {
			// The text between two words is quoted and matched literally, and each word becomes a
			// lazy group; since the whole name must match, each group still takes as much as it
			// needs.
			regex.append(Pattern.quote(pattern.substring(last, words.start()))).append("(.+?)");
			for (String[] word : PATTERN_WORDS) {
				if (word[0].equals(words.group()))
					setters.add(word[1]);
			}
			last = words.end();
		}
		regex.append(Pattern.quote(pattern.substring(last)));
		Matcher m = Pattern.compile(regex.toString()).matcher(name);
		// A pattern with no word fails even when its literal text matches.
		if (setters.isEmpty() || !m.matches())
			return false;
		for (int i = 0; i < setters.size(); i++) {
			try {
				// The setter is looked up with a String parameter; a class with no such method
				// throws NoSuchMethodException and that attribute is skipped. Groups are trimmed,
				// so "A - B" read with "Artiste-Titre" gives "A" and "B".
				item.getClass().getMethod(setters.get(i), String.class).invoke(item, m.group(i + 1).trim());
			} catch (NoSuchMethodException e) {
				// no such attribute for this kind of media
			} catch (Exception e) {
				System.out.println("Unable to call " + setters.get(i) + " on " + item.getPath() + ": " + e);
			}
		}
		return true;
	}

	/**
	 * The cover of the music's album found by Slothradio; the music keeps its image when none is
	 * found.
	 */
	static void updateCover(Music music) {
		// "Inconnu" marks an unknown value: no search without an artist, and an unknown album is
		// searched as "".
		if (music.getArtist().equals("Inconnu"))
			return;
		try {
			String album = music.getAlbum().equals("Inconnu") ? "" : music.getAlbum();
			// One image is asked for, and the first URL found becomes the music's icon.
			URL[] covers = new CoverFromSlothRadio(music.getArtist(), album, 1).getImages();
			if (covers != null && covers.length > 0)
				music.setIcon(covers[0].toExternalForm());
		} catch (Exception e) {
			System.out.println("updateCover error: " + music.getPath() + ": " + e);
		}
	}

	/**
	 * The IPTC keywords of a picture, comma separated; "" when it has none.
	 */
	static String getIPTCKeywords(String path) {
		try {
			// Each keyword is trimmed and they are joined with commas: [" sea", "sun "] gives
			// "sea,sun". A file that cannot be read also gives "".
			Metadata metadata = ImageMetadataReader.readMetadata(new File(path));
			IptcDirectory iptc = metadata.getFirstDirectoryOfType(IptcDirectory.class);
			List<String> keywords = iptc == null ? null : iptc.getKeywords();
			if (keywords == null)
				return "";
			StringBuilder retour = new StringBuilder();
			for (String keyword : keywords)
				retour.append(retour.length() > 0 ? "," : "").append(keyword.trim());
			return retour.toString();
		} catch (Exception e) {
			System.out.println("No IPTC keywords in " + path + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Removes the medias from the library (database, manager and its playlists).
	 */
	void deleteMedias(Vector<MediaItem> medias) {
		// The playlists holding a deleted media are found first, by GUID, and written back after
		// the removal; the set writes a playlist holding several of them once.
		MediaManager mgr = currentNode.getMediaManager();
		int answer = JOptionPane.showConfirmDialog(this, "Voulez-vous supprimer les " + medias.size() + " média(s) sélectionné(s)\nde la bibliothèque ?",
				"Question", JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION)
			return;
		Set<MediaPlayList> changed = new HashSet<MediaPlayList>();
		for (MediaPlayList playlist : mgr.getPlayListManager().getPlaylists()) {
			for (MediaItem item : medias) {
				if (playlist.getMediaItems().contains(item.getGUID()))
					changed.add(playlist);
			}
		}
		// One try for all the steps: the first failure stops the rest and is reported once, and
		// the list is reloaded anyway.
		try {
			HPDB.deleteMedias(medias);
			for (MediaItem item : medias)
				mgr.removeMediaItem(item);
			for (MediaPlayList playlist : changed)
				HPDB.updatePlaylist(playlist, mgr.getMediaItemClass());
		} catch (Exception e) {
			Erreur.creationErreur("Erreur lors de la suppression des médias", e, Cause.UNKOWN, 4, true);
		}
		reloadCurrentNode();
	}

	/**
	 * Adds the medias not in it yet to the playlist, and stores it.
	 */
	void addToPlaylist(MediaPlayList playlist, Vector<MediaItem> medias) {
		// The GUID test keeps duplicates out: adding three medias of which one is already there
		// adds two.
		for (MediaItem item : medias) {
			if (!playlist.getMediaItems().contains(item.getGUID()))
				playlist.addMediaItem(item);
		}
		try {
			// Stored under the item class of the listed node's manager.
			HPDB.updatePlaylist(playlist, currentNode.getMediaManager().getMediaItemClass());
		} catch (Exception e) {
			Erreur.creationErreur("Erreur lors de l'enregistrement de la playlist " + playlist.getName(), e, Cause.UNKOWN, 4, true);
		}
		reloadCurrentNode();
	}

	void removeFromPlaylist(MediaPlayList playlist, Vector<MediaItem> medias) {
		// Null when the node has no playlist; nothing is changed then.
		if (playlist == null)
			return;
		for (MediaItem item : medias)
			playlist.removeMediaItem(item);
		try {
			HPDB.updatePlaylist(playlist, currentNode.getMediaManager().getMediaItemClass());
		} catch (Exception e) {
			Erreur.creationErreur("Erreur lors de l'enregistrement de la playlist " + playlist.getName(), e, Cause.UNKOWN, 4, true);
		}
		reloadCurrentNode();
	}

	/**
	 * True for a radio made with the playlist editor: it plays the M3U written next to its
	 * playlist.
	 */
	static boolean isRadioblog(MediaItem radio) {
		// A radio counts as made with the editor only when its file's parent folder is the
		// radioblog folder of the user home.
		File dir = new File(IOUtil.getHPUserHome(), RADIOBLOG_DIR);
		return radio instanceof WEBRadio && radio.getPath() != null && new File(radio.getPath()).getParentFile() != null
				&& new File(radio.getPath()).getParentFile().equals(dir);
	}

	/**
	 * Edits the playlist of a radio made with the playlist editor, or makes a new one (radio null).
	 * The playlist is kept in radioblog/&lt;GUID of the title&gt;.xml of the user home, with the
	 * M3U the radio plays; a new radio joins the "Seeqpod Radios" playlist.
	 */
	void editRadioPlaylist(WEBRadio radio) {
		boolean create = radio == null;
		if (create) {
			radio = new WEBRadio();
			radio.setGenre("Seeqpod");
		}
		// Kept to delete the files of the old title when the radio is renamed; it is not used for
		// a new radio.
		String oldTitle = radio.getTitle();
		Frame owner = getOwnerFrame();
		RBCEditor editor = new RBCEditor(owner instanceof JFrame ? (JFrame) owner : null);
		if (editor.edit(radio) != GenericDialog.BUTTON_OK)
			return;
		File dir = new File(IOUtil.getHPUserHome(), RADIOBLOG_DIR);
		dir.mkdirs();
		// The file names come from the title's GUID, so a new title gives new files and the old
		// ones are deleted below.
		String name = GUIDGenerator.makeGUID(radio.getTitle());
		if (!create && !oldTitle.equals(radio.getTitle())) {
			new File(dir, GUIDGenerator.makeGUID(oldTitle) + ".xml").delete();
			new File(dir, GUIDGenerator.makeGUID(oldTitle) + ".m3u").delete();
		}
		File m3u = new File(dir, name + ".m3u");
		try {
			Vector playlist = editor.getPlaylist();
			IOUtil.saveXML(MultiMediaManager.getExternalXMLFormatter(), new File(dir, name + ".xml"), playlist);
			Writer out = new OutputStreamWriter(new FileOutputStream(m3u), StandardCharsets.UTF_8);
			try {
				// Extended M3U: the header, then for each entry an #EXTINF line with -1 as an
				// unknown length and "Artist - Title" (or only the title when the entry is not a
				// music), then the play path on its own line.
				out.write("#EXTM3U\n");
				for (int i = 0; i < playlist.size(); i++) {
					MediaItem item = (MediaItem) playlist.get(i);
					String artist = item instanceof Music ? ((Music) item).getArtist() + " - " : "";
					out.write("#EXTINF:-1," + artist + item.getTitle() + "\n" + item.getPlayPath() + "\n");
				}
			} finally {
				// Closed in finally, so the file is released even when a write fails.
				out.close();
			}
			// The absolute path of the M3U, so that isRadioblog holds for this radio afterwards.
			radio.setPath(m3u.getAbsolutePath());
			WEBRadioManager mgr = MultiMediaManager.shareInstance().getWebRadioManager();
			if (create) {
				// A new radio is inserted, then added to the named playlist read from the
				// database, or to a new playlist of that name when none exists.
				HPDB.insertMedia(radio);
				MediaPlayList seeqpod = HPDB.readPlaylist(WEBRadio.class, WEBRadioManager.SEEQPOD_PLAYLIST);
				if (seeqpod == null) {
					seeqpod = new MediaPlayList();
					seeqpod.setName(WEBRadioManager.SEEQPOD_PLAYLIST);
				}
				seeqpod.addMediaItem(radio);
				HPDB.updatePlaylist(seeqpod, WEBRadio.class);
			} else {
				HPDB.updateMedia(radio);
			}
			// Queues the web radio manager, so its nodes and the list refresh later on the event
			// thread.
			notifyNodeChanged(mgr);
		} catch (Exception e) {
			Erreur.creationErreur("Erreur lors de l'enregistrement de la radio " + radio.getTitle(), e, Cause.UNKOWN, 4, true);
		}
	}

	/* ---------------------------------------------------------------- renderers */

	/**
	 * Tree nodes with the description of the dynamic playlists as tool tip.
	 */
	static class NodeRenderer extends DefaultTreeCellRenderer {
		public static final long serialVersionUID = 1L;

		/**
		 * The renderer is reused for every node, so the tool tip is set to null for each node that
		 * is not a dynamic playlist.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Only a MediaManagerNode has a user object here; any other value gives null and the
			// default look.
			Object obj = value instanceof MediaManagerNode ? ((MediaManagerNode) value).getUserObject() : null;
			setToolTipText(obj instanceof DynamicPlaylist ? ((DynamicPlaylist) obj).getHTMLDescription() : null);
			// an empty folder (no playlist yet) still looks like one
			if (leaf && (obj instanceof PlayListManager || obj instanceof DynamicPlaylistManager || obj instanceof SeeqpodModule
					|| obj instanceof MediaItemFilter && ((MediaManagerNode) value).getTag().equals("")))
				setIcon(getClosedIcon());
			return this;
		}
	}

	/**
	 * Loads the thumbnails off the event thread, one at a time.
	 */
	static final ExecutorService THUMB_LOADER = Executors.newSingleThreadExecutor(r -> {
		// A daemon thread, so a queued thumbnail never keeps the program running.
		Thread t = new Thread(r, "Thumbnails");
		t.setDaemon(true);
		return t;
	});

	/**
	 * The 80x80 thumbnails made once, by image path.
	 */
	static final Hashtable<String, ImageIcon> THUMBS = new Hashtable<String, ImageIcon>();

	/**
	 * Paths with a thumbnail on the way; touched only on the event thread, by the renderer and by
	 * the run posted back.
	 */
	static final Set<String> LOADING = new HashSet<String>();

	/**
	 * The image of a media in the thumbnail view (the cached 80x80 copy made by makeThumbs for
	 * photos).
	 */
	static class ThumbRenderer extends DefaultTableCellRenderer {
		public static final long serialVersionUID = 1L;

		/**
		 * The cell value is the image path; the cell shows no text, only the icon.
		 */
		public Component getTableCellRendererComponent(final JTable table, Object value, boolean sel, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, "", sel, hasFocus, row, col);
			setHorizontalAlignment(SwingConstants.CENTER);
			final String path = value == null ? "" : value.toString();
			ImageIcon icon = THUMBS.get(path);
			// add is true only the first time, so repeated repaints of a cell queue its image
			// once.
			if (icon == null && !path.equals("") && LOADING.add(path)) {
				THUMB_LOADER.execute(new Runnable() {
					public void run() {
						// Resized to 80x80 through the image cache; when no image comes back an
						// empty icon is stored, so that path is not tried again.
						ImageUtil.ImageInfo info = ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(path), 80, 80);
						final ImageIcon thumb = info == null ? new ImageIcon() : new ImageIcon(info.getFile().getAbsolutePath());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The cache is filled on the event thread, and the repaint calls
								// the renderer again, which then finds the icon.
								THUMBS.put(path, thumb);
								LOADING.remove(path);
								table.repaint();
							}
						});
					}
				});
			}
			// The icon is null until the thumbnail is ready, so the cell stays blank until then.
			setIcon(icon);
			return this;
		}
	}
}
