package org.galbetec.ihm;

import java.util.Vector;

import javax.swing.JFrame;

import org.galbetec.data.MediaItem;
import org.galbetec.ihm.mediaplayer.TVPanel;
import org.galbetec.ihm.mediaplayer.WindowPanel;

/**
 * The media player window, one shared frame. Its WindowPanel holds the window controls, its
 * TVPanel the current player mode.
 */
public class MediaPlayerFrame extends JFrame {

	public static final long serialVersionUID = 1L;

	static MediaPlayerFrame instance = null;

	WindowPanel winPanel;

	TVPanel tvpanel;

	/**
	 * False when the player cannot run here.
	 */
	public static boolean isAllowed() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Null until showFrame has built the frame.
	 */
	public static MediaPlayerFrame getFrame() {
		return instance;
	}

	public static void showFrame() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void hideFrame() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void loadContext() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void saveContext() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Plays item in the mode of its class, with medias as the current playlist.
	 */
	public static void playMedia(MediaItem item, Vector<MediaItem> medias) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public WindowPanel getWinPanel() {
		return winPanel;
	}

	public TVPanel getTvpanel() {
		return tvpanel;
	}
}
