package org.galbetec.ihm.ftp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;

/**
 * Drop target of a file-system tree: accepts the given flavors and hands the dropped data to
 * transfertDrop with the folder node it was dropped on.
 */
public abstract class FileSystemDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	/**
	 * @param flavors the flavors this target accepts
	 */
	public FileSystemDropTarget(DataFlavor[] flavors) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Transfers the dropped data into the folder of dropNode.
	 */
	public abstract void transfertDrop(Transferable tr, FileSystemTreeNode dropNode);
}
