package org.galbetec.ihm.ftp;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a FileSystemTreeNode with its text and icon.
 */
public class FileSystemTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public FileSystemTreeRenderer() {
		super();
	}

	/**
	 * The node's own text replaces its toString (its full path); its icon replaces the default one
	 * when it has one.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof FileSystemTreeNode) {
			FileSystemTreeNode node = (FileSystemTreeNode) value;
			setText(node.getText());
			Icon icon = node.getIcon();
			if (icon != null)
				setIcon(icon);
		}
		return this;
	}
}
