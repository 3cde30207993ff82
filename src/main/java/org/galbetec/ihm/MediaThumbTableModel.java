package org.galbetec.ihm;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.util.java.ClassUtil;

/**
 * Modéle de données pour affichage l'affichage des médias.
 */
@SuppressWarnings("unchecked")
public class MediaThumbTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	// Attributs --------------------------------------------------------------
	/** Listes dees noms des colonnes de la table */
	String[] methodNames;
	String[] columnsName;
	// Elements
	private Vector<MediaItem> items;
	// Index des éléments dans l'ordre d'affichage
	int[] indexes = null;

	// Methodes ---------------------------------------------------------------
	/** Constructeur de la classe */
	public MediaThumbTableModel(Vector<MediaItem> items, String[] columnsName, String[] getterMethodNames) {
		this.columnsName = columnsName;
		this.methodNames = getterMethodNames;
		this.items = items;
		// The indexes are built at once so rows can be drawn; the first column's getter is the
		// default sort key.
		sortColumn(0);
	}

	/** {@inheritDoc} */
	public String getColumnName(int column) {
		return "";
	}

	/** {@inheritDoc} */
	public int getColumnCount() {
		// Always two columns, the icon and an HTML summary, with empty headers.
		return 2;
	}

	/** {@inheritDoc} */
	public int getRowCount() {
		// indexes is rebuilt only by sortColumn, so call it after items changes to keep both sizes
		// equal.
		return items.size();
	}

	/** renvoi le mediaItem associé au numero de ligne */
	public MediaItem getMediaItem(int row) {
		return items.get(indexes[row]);
	}

	/** renvoi le numero de ligne associé au mediaItem*/
	public int getIndex(MediaItem item) {
		int index = items.indexOf(item);
		for (int i = 0; i < indexes.length; i++){
			if (index == indexes[i]){
				return i;
			}
		}
		// Not found among the display rows: the position in items is returned instead, -1 when the
		// item is absent.
		return index;
	}
	
	/**
	 * Ordonne la liste des éléments selon la méthode associée à la colonne.
	 */
	public void sortColumn(int column) {
		// Display row i shows items[indexes[i]]; e.g. items [A, B] sorted as [B, A] gives indexes
		// [1, 0].
		indexes = new int[items.size()];
		// A clone is sorted so items keeps the order that indexes points into.
		Vector sortitems = (Vector) items.clone();
		MediaItemSorter.sort(sortitems, methodNames[column]);
		for (int i = 0; i < sortitems.size(); i++) {
			// indexOf finds the first equal element, so equal items map to the same index.
			int index = items.indexOf(sortitems.get(i));
			indexes[i] = index;
		}
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int column) {
		MediaItem item = items.get(indexes[row]);
		if (column == 0) {
			return item.getIcon();
		}
		StringBuffer retour = new StringBuffer();
		retour.append("<html>");
		// With getters for title then artist this gives "<html><b>Title<BR></b>Artist</html>"; a
		// null value appears as the text "null".
		for (int i = 0; i < methodNames.length; i++) {
			if (i == 0) {
				retour.append("<b>");
			}
			retour.append((String) ClassUtil.invokeMethod(item, methodNames[i]));
			if (i < methodNames.length - 1) {
				retour.append("<BR>");
			}
			if (i == 0) {
				retour.append("</b>");
			}
		}
		retour.append("</html>");
		return retour.toString();
	}

	/** {@inheritDoc} */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/** {@inheritDoc} */
	public void setValueAt(Object aValue, int row, int column) {
	}

	/**
	 * Renvoi le nom des colonnes.
	 * @return le nom des colonnes.
	 */
	public String[] getColumnsName() {
		return columnsName;
	}

}
