package org.galbetec.ihm.ftp;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the transfers of FTPTransfertMgr, one row per action in the manager's order, with a
 * progress column.
 */
public class FTPTransfertTableModel extends AbstractTableModel implements Observer {

	private static final long serialVersionUID = 1L;

	static final int COL_SOURCE = 0;
	static final int COL_DIRECTION = 1;
	static final int COL_SIZE = 2;
	static final int COL_TARGET = 3;
	static final int COL_STATE = 4;
	static final int COL_PROGRESS = 5;
	static final int COL_RATE = 6;

	private static final String[] COLUMNS = { "Fichier", "Sens", "Taille", "Destination", "Etat",
			"Progression", "Débit" };

	/** Indexed by FTPTransfertAction's state: 0 waiting, 1 running, 2 cancelled, 3 failed, 4 done. */
	private static final String[] STATES = { "En attente", "En cours", "Annulé", "Erreur", "Terminé" };

	public FTPTransfertTableModel() {
		super();
	}

	/**
	 * Rows are the manager's actions, so a row index is also an index in FTPTransfertMgr.
	 */
	public int getRowCount() {
		return FTPTransfertMgr.shareInstance().getTransfertActionsCount();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == COL_PROGRESS)
			return JProgressBar.class;
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		FTPTransfertAction act;
		try {
			act = FTPTransfertMgr.shareInstance().getTransfertAction(rowIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			// The row was removed from the manager since the table last counted them
			return columnIndex == COL_PROGRESS ? Integer.valueOf(0) : "";
		}
		boolean upload = act.getDirection() == 0;
		switch (columnIndex) {
		case COL_SOURCE:
			return upload ? act.getLocalFile().getAbsolutePath() : act.getFtpPath();
		case COL_DIRECTION:
			return upload ? "Envoi" : "Réception";
		case COL_SIZE:
			return act.getTotalLength() > 0 ? formatSize(act.getTotalLength()) : "?";
		case COL_TARGET:
			return upload ? act.getFtpPath() : act.getLocalFile().getAbsolutePath();
		case COL_STATE:
			int state = act.getState();
			return state >= 0 && state < STATES.length ? STATES[state] : "";
		case COL_PROGRESS:
			return Integer.valueOf(getProgress(act));
		case COL_RATE:
			// Only while the copy runs: the action keeps no end time
			long start = act.getStartTime();
			if (act.getState() != 1 || start <= 0)
				return "";
			long elapsed = Math.max(1, System.currentTimeMillis() - start);
			return formatSize(act.getTransfertLength() * 1000 / elapsed) + "/s";
		default:
			return "";
		}
	}

	/**
	 * Percentage 0-100 of the bytes copied. Without a known size, a finished transfer shows 100 and
	 * any other 0.
	 */
	static int getProgress(FTPTransfertAction act) {
		long total = act.getTotalLength();
		if (total <= 0)
			return act.getState() == 4 ? 100 : 0;
		return (int) Math.max(0, Math.min(100, act.getTransfertLength() * 100 / total));
	}

	static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + " o";
		if (bytes < 1024 * 1024)
			return (bytes / 1024) + " Ko";
		return String.format("%.1f Mo", bytes / (1024.0 * 1024.0));
	}

	/**
	 * Called by an action when its progress or state changes, on the transfer thread: the table is
	 * told on the Swing thread. Only the action's row is redrawn, so the selection stays.
	 */
	public void update(Observable o, Object arg) {
		final FTPTransfertAction act = (FTPTransfertAction) o;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int row = FTPTransfertMgr.shareInstance().getTransfertActions().indexOf(act);
				if (row == -1)
					fireTableDataChanged();
				else
					fireTableRowsUpdated(row, row);
			}
		});
	}
}
