package org.galbetec.ihm;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;

import org.galbetec.data.MediaItem;
import org.galbetec.ihm.tree.MediaManagerNode;

/**
 * Content of the "Bibliothèque Multimédia" window: the tree of the media managers and the list
 * (or thumbnails) of the medias of the selected node, with its toolbar.
 */
public class MultiMediaManagerPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public MultiMediaManagerPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public JTree getMediaTree() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public JTable getMediaTable() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Listener of the "play" button.
	 */
	public void setPlayMediasListener(ActionListener listener) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Listener of the "play on the Freebox" button.
	 */
	public void setPlayFBMediasListener(ActionListener listener) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Enables the toolbar buttons that apply to the current media manager.
	 */
	public void updateToolBarContext() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return the selected medias, in display order
	 */
	public Vector<MediaItem> getSelectedMedias() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return all the medias of the list, in display order
	 */
	public Vector<MediaItem> getAllCurrentMedias() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Selects the node and reloads the list of its medias.
	 */
	public void selectTreeNode(MediaManagerNode node) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Reloads the tree nodes holding the given object, and the list when it shows them.
	 */
	public void notifyNodeChanged(Object userObject) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Shows the medias as thumbnails.
	 */
	public void setThumbMode() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean isThumbMode() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
