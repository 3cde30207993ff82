package org.galbetec.ihm.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.galbetec.ihm.MultiMediaManagerFrame;

/**
 * Node of the media tree of the "Bibliothèque Multimédia" window.
 */
public class MediaManagerNode extends DefaultMutableTreeNode {

	public static final long serialVersionUID = 1L;

	/**
	 * @param userObj the object shown by the node, e.g. the MultiMediaManager for the root
	 * @param label the text of the node
	 * @param tag the value the node stands for under its parent
	 * @param frame the window holding the tree
	 */
	public MediaManagerNode(Object userObj, String label, String tag, MultiMediaManagerFrame frame) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
