package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.ihm.HPSkinTheme;

/**
 * Named playlists of the current mode, to choose the media to play. addPlaylist is also called
 * from threads other than the event thread. A double click (or Enter) on an item sends an
 * ActionEvent with the command ACTION_CHOOSE to the listener; getSelectedMedia and
 * getSelectedPlaylist then tell what was chosen.
 */
public class PlaylistPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public static final String ACTION_CHOOSE = "ACTION_CHOOSE";

	/**
	 * The lists as given, not copied: a list sorted in place by its owner shows sorted.
	 */
	final Map<String, Vector<MediaItem>> playlists = new LinkedHashMap<String, Vector<MediaItem>>();

	JLabel header;
	JComboBox names;
	JList items;
	JButton closeBtn;
	ActionListener listener;

	public PlaylistPanel() {
		super(new BorderLayout(0, 4));
		setBackground(Color.black);
		setPreferredSize(new Dimension(250, 300));
		header = new JLabel();
		names = new JComboBox(new DefaultComboBoxModel());
		names.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSelectedPlaylist();
			}
		});
		items = new JList();
		items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		items.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2 && items.getSelectedIndex() != -1)
					choose();
			}
		});
		items.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER && items.getSelectedIndex() != -1)
					choose();
			}
		});
		closeBtn = new JButton("Fermer");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(header, BorderLayout.NORTH);
		top.add(names, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(items), BorderLayout.CENTER);
		add(closeBtn, BorderLayout.SOUTH);
	}

	/**
	 * Name of the theme image shown at the top of the panel.
	 */
	public void setHeaderImage(String imageName) {
		Image image = imageName == null ? null : HPSkinTheme.getCurrentTheme().getImage(imageName);
		header.setIcon(image == null ? null : new ImageIcon(image));
	}

	public void clearPlaylist() {
		synchronized (playlists) {
			playlists.clear();
		}
		onEventThread(new Runnable() {
			public void run() {
				names.removeAllItems();
				items.setListData(new Vector<MediaItem>());
			}
		});
	}

	public void addPlaylist(final String name, Vector<MediaItem> list) {
		synchronized (playlists) {
			playlists.put(name, list == null ? new Vector<MediaItem>() : list);
		}
		onEventThread(new Runnable() {
			public void run() {
				if (((DefaultComboBoxModel) names.getModel()).getIndexOf(name) == -1)
					names.addItem(name);
				else if (name.equals(names.getSelectedItem()))
					showSelectedPlaylist();
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The names of the playlists, in the order they were added.
	 */
	public Vector<String> getPlaylistNames() {
		synchronized (playlists) {
			return new Vector<String>(playlists.keySet());
		}
	}

	public Vector<MediaItem> getPlaylist(String name) {
		synchronized (playlists) {
			return playlists.get(name);
		}
	}

	public Vector<MediaItem> getSelectedPlaylist() {
		return getPlaylist((String) names.getSelectedItem());
	}

	public void setSelectedPlaylist(String name) {
		names.setSelectedItem(name);
	}

	public MediaItem getSelectedMedia() {
		return (MediaItem) items.getSelectedValue();
	}

	public void setSelectedMedia(MediaItem item) {
		items.setSelectedValue(item, true);
	}

	/**
	 * Shows the panel with the lists as they are now.
	 */
	public void showPanel() {
		showSelectedPlaylist();
		setVisible(true);
		items.requestFocusInWindow();
	}

	void showSelectedPlaylist() {
		Vector<MediaItem> list = getSelectedPlaylist();
		Object selected = items.getSelectedValue();
		items.setListData(list == null ? new Vector<MediaItem>() : new Vector<MediaItem>(list));
		if (selected != null)
			items.setSelectedValue(selected, true);
	}

	void choose() {
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, 0, ACTION_CHOOSE));
	}

	static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
