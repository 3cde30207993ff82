package org.galbetec.ihm.ftp;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the transfers of FTPTransfertMgr, one row per action in the manager's order, with a
 * progress column.
 */
public class FTPTransfertTableModel extends AbstractTableModel implements Observer {

	private static final long serialVersionUID = 1L;

	public FTPTransfertTableModel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getRowCount() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getColumnCount() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Called by an action when its progress or state changes.
	 */
	public void update(Observable o, Object arg) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
