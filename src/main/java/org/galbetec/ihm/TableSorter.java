package org.galbetec.ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model wrapping another one and showing its rows sorted; a click on a column header
 * changes the sort.
 */
public class TableSorter extends AbstractTableModel {

	public static final long serialVersionUID = 1L;

	public static final int DESCENDING = -1;

	public static final int NOT_SORTED = 0;

	public static final int ASCENDING = 1;

	TableModel tableModel;

	int sortColumn = -1;

	int sortStatus = NOT_SORTED;

	/** Model row of each view row; null until the next sort is needed. */
	Integer[] viewToModel;

	/**
	 * @param tableModel the wrapped model
	 * @param tableHeader the header whose clicks change the sort
	 */
	public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				viewToModel = null;
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					sortColumn = -1;
					sortStatus = NOT_SORTED;
					fireTableStructureChanged();
				} else if (sortStatus == NOT_SORTED) {
					// Unsorted rows keep their indexes, so the change is passed on as it is.
					fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
				} else {
					fireTableDataChanged();
				}
			}
		});
		if (tableHeader != null) {
			// a header sorts through its last sorter only: the listeners of the previous ones go
			for (MouseListener l : tableHeader.getMouseListeners()) {
				if (l.getClass().getEnclosingClass() == TableSorter.class)
					tableHeader.removeMouseListener(l);
			}
			tableHeader.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					JTableHeader header = (JTableHeader) e.getSource();
					TableColumnModel columns = header.getColumnModel();
					int viewColumn = columns.getColumnIndexAtX(e.getX());
					if (viewColumn < 0)
						return;
					int column = columns.getColumn(viewColumn).getModelIndex();
					// Each click goes on to the next state: not sorted, ascending, descending.
					int status = column == sortColumn ? sortStatus : NOT_SORTED;
					status = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
					setSortingStatus(column, status);
				}
			});
		}
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * @param column the column index
	 * @param status -1 descending, 0 not sorted, 1 ascending
	 */
	public void setSortingStatus(int column, int status) {
		sortColumn = column;
		sortStatus = status;
		viewToModel = null;
		fireTableDataChanged();
	}

	Integer[] getViewToModel() {
		// The wrapped rows may grow before their change is reported.
		if (viewToModel == null || viewToModel.length != tableModel.getRowCount()) {
			int n = tableModel.getRowCount();
			Integer[] rows = new Integer[n];
			for (int i = 0; i < n; i++)
				rows[i] = i;
			if (sortStatus != NOT_SORTED && sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
				Arrays.sort(rows, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						return sortStatus * compareValues(tableModel.getValueAt(r1, sortColumn), tableModel.getValueAt(r2, sortColumn));
					}
				});
			}
			viewToModel = rows;
		}
		return viewToModel;
	}

	/**
	 * Values of one class that are Comparable compare naturally; texts and the other values
	 * (icons...) by their text, ignoring case. Nulls come first.
	 */
	@SuppressWarnings("unchecked")
	static int compareValues(Object o1, Object o2) {
		if (o1 == null)
			return o2 == null ? 0 : -1;
		if (o2 == null)
			return 1;
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String))
			return ((Comparable<Object>) o1).compareTo(o2);
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	/**
	 * @return the row of the wrapped model shown at the given view row
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
