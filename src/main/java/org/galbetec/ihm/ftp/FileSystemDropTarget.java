package org.galbetec.ihm.ftp;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Drop target of a file-system tree: accepts the given flavors and hands the dropped data to
 * transfertDrop with the folder node it was dropped on.
 */
public abstract class FileSystemDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final DataFlavor[] flavors;

	/**
	 * @param flavors the flavors this target accepts
	 */
	public FileSystemDropTarget(DataFlavor[] flavors) {
		super();
		this.flavors = flavors;
	}

	/**
	 * Transfers the dropped data into the folder of dropNode.
	 */
	public abstract void transfertDrop(Transferable tr, FileSystemTreeNode dropNode);

	@Override
	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		super.dragEnter(dtde);
		checkDrag(dtde);
	}

	@Override
	public synchronized void dragOver(DropTargetDragEvent dtde) {
		super.dragOver(dtde);
		checkDrag(dtde);
	}

	private void checkDrag(DropTargetDragEvent dtde) {
		if (getDropNode(dtde.getLocation()) != null && isAccepted(dtde.getCurrentDataFlavors()))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	/**
	 * Dropped on a file, the data goes to the file's folder. A drop outside any node or with no
	 * accepted flavor is refused.
	 */
	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		FileSystemTreeNode node = getDropNode(dtde.getLocation());
		if (node == null || !isAccepted(dtde.getCurrentDataFlavors())) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		transfertDrop(dtde.getTransferable(), node);
		dtde.dropComplete(true);
	}

	/**
	 * @return the folder node under the location, the parent of a file node, or null
	 */
	FileSystemTreeNode getDropNode(Point location) {
		JTree tree = (JTree) getComponent();
		TreePath path = tree.getPathForLocation(location.x, location.y);
		if (path == null || !(path.getLastPathComponent() instanceof FileSystemTreeNode))
			return null;
		FileSystemTreeNode node = (FileSystemTreeNode) path.getLastPathComponent();
		if (node.isLeaf())
			node = (FileSystemTreeNode) node.getParent();
		return node;
	}

	private boolean isAccepted(DataFlavor[] offered) {
		for (int i = 0; i < offered.length; i++)
			for (int j = 0; j < flavors.length; j++)
				if (flavors[j].equals(offered[i]))
					return true;
		return false;
	}
}
