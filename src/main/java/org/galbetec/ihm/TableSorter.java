package org.galbetec.ihm;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model wrapping another one and showing its rows sorted; a click on a column header
 * changes the sort.
 */
public class TableSorter extends AbstractTableModel {

	public static final long serialVersionUID = 1L;

	/**
	 * @param tableModel the wrapped model
	 * @param tableHeader the header whose clicks change the sort
	 */
	public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public TableModel getTableModel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @param column the column index
	 * @param status -1 descending, 0 not sorted, 1 ascending
	 */
	public void setSortingStatus(int column, int status) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return the row of the wrapped model shown at the given view row
	 */
	public int modelIndex(int viewIndex) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getRowCount() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public int getColumnCount() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public Object getValueAt(int row, int column) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
