/*
 * Shows a list of media items as a Swing table whose cells are read and written by reflection.
 * Each column index picks a getter name, and optionally a setter name, from parallel arrays; that
 * method is then invoked on the item in that row. The vector passed in is kept as is, so
 * addMediaItem and removeMediaItem change the caller's own list, and rows follow its order.
 * forceEdit turns editing on or off for all cells at once. setValueAt looks up a one-argument
 * method by setter name, converts the value, and fires a cell update only when a method was
 * invoked.
 */
package org.galbetec.ihm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.data.MediaItem;
import org.galbetec.util.java.ClassUtil;

@SuppressWarnings("unchecked")
public class MediaItemTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	// Attributs --------------------------------------------------------------
	/** Listes dees noms des colonnes de la table */
	private String[] columnNames;
	/**
	 * Getter names indexed by column, in the same order as columnNames.
	 */
	private String[] methodNames;
	/**
	 * Setter names indexed by column; the array or any entry may be null, which canCellEdit
	 * reports as not editable.
	 */
	private String[] setterMethodNames;
	private Vector<MediaItem> items;

	// Methodes ---------------------------------------------------------------
	/** Constructeur de la classe */
	public MediaItemTableModel(Vector<MediaItem> items, String[] columnNames, String[] getterMethodNames, String[] setterMethodNames) {
		this.columnNames = columnNames;
		this.methodNames = getterMethodNames;
		this.setterMethodNames = setterMethodNames;
		this.items = items;
	}

	/** ajoute un mediaItem à la table */
	public void addMediaItem(MediaItem item) {
		items.add(item);
	}

	/** retire un mediaItem de la table */
	public void removeMediaItem(MediaItem item) {
		items.removeElement(item);
	}

	/** {@inheritDoc} */
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/** {@inheritDoc} */
	public int getColumnCount() {
		return columnNames.length;
	}

	/** {@inheritDoc} */
	public int getRowCount() {
		return items.size();
	}

	/** renvoi le mediaItem associé au numero de ligne */
	public MediaItem getMediaItem(int row) {
		return items.get(row);
	}

	/** renvoi le numero de ligne associé au mediaItem*/
	public int getIndex(MediaItem item) {
		return items.indexOf(item);
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int column) {
		MediaItem item = items.get(row);
		// The result is cast to String, so a getter returning another type throws
		// ClassCastException here.
		String retour = (String) ClassUtil.invokeMethod(item, methodNames[column]);
		if (retour == null) {
			retour = "";
		}
		return retour;
	}

	/**
	 * Shared by every cell: isCellEditable ignores row and column and returns only this flag.
	 */
	boolean editmode = false;

	public void forceEdit(boolean editmode) {
		this.editmode = editmode;
	}

	/** {@inheritDoc} */
	public boolean isCellEditable(int row, int column) {
		return editmode;
	}

	public boolean canCellEdit(int row, int column) {
		// For example, with setterMethodNames {null, "setTitle"}, column 0 gives false and column
		// 1 gives true.
		if (setterMethodNames != null && setterMethodNames[column] != null) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public void setValueAt(Object aValue, int row, int column) {
		boolean found = false;
		try {
			MediaItem item = items.get(row);
			Method[] methods = item.getClass().getMethods();
			// Scans from the last method to the first and stops at the first match, so when
			// several one-argument methods share the name, the one latest in the getMethods array
			// is used.
			for (int counter = methods.length - 1; counter >= 0; counter--) {
				if (methods[counter].getName().equals(setterMethodNames[column]) && methods[counter].getParameterTypes() != null && methods[counter].getParameterTypes().length == 1) {
					Class param = methods[counter].getParameterTypes()[0];
					// Conversion: an empty String becomes null; any other value is passed to the
					// parameter type's String constructor, so "42" becomes Integer 42 for an
					// Integer setter.
					if (!param.isInstance(aValue)) {
						if (aValue instanceof String && ((String) aValue).length() == 0) {
							aValue = null;
						} else {
							Constructor cs = param.getConstructor(new Class[]{String.class});
							if (cs != null) {
								aValue = cs.newInstance(new Object[]{aValue});
							} else {
								aValue = null;
							}
						}
					}
					methods[counter].invoke(item, new Object[]{aValue});
					found = true;
					break;
				}
			}
		} catch (Throwable th) {
			// If a constructor lookup or the setter itself throws, found stays false and no update
			// event is fired.
			System.out.println("exception: " + th);
		}
		if (found) {
			this.fireTableCellUpdated(row, column);
		}
	}
}
