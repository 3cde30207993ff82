package org.galbetec.ihm.ftp;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a FileSystemTreeNode with its text and icon.
 */
public class FileSystemTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public FileSystemTreeRenderer() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
