package org.galbetec.ihm.mediaplayer;

import java.util.Vector;

import javax.swing.JPanel;

import org.galbetec.data.MediaItem;

/**
 * Named playlists of the current mode, to choose the media to play. addPlaylist is also called
 * from threads other than the event thread.
 */
public class PlaylistPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * Name of the theme image shown at the top of the panel.
	 */
	public void setHeaderImage(String imageName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void clearPlaylist() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void addPlaylist(String name, Vector<MediaItem> items) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
