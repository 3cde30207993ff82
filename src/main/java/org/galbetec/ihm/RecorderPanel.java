/*
 * Swing panel that lists RecorderManager's recordings in a table sorted by start, redrawn every
 * second by a Swing Timer while the panel is showing, and lets the user add, replace or remove
 * them through a modal RecordDialog. It can also start an immediate or timeshift recording of the
 * channel picked in the top combo through the shared VLCRecorder, and stop it. The channels
 * (Freebox TV, web TV, radio) are read from HPDB and read again each time the panel becomes shown.
 * Starting and stopping VLC run on a background thread through runBusy, which sets the busy flag
 * until the job ends. updateButtons derives every button's enabled state from the selection, that
 * flag and the recorder state, and most actions call it or refresh afterwards.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.database.HPDB;
import org.galbetec.recorder.Record;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.recorder.VLCRecorder;

/**
 * List of the scheduled recordings, to add, edit and remove them.
 * <p>
 * The recordings are RecorderManager's, shown again every second with their state. A channel
 * (Freebox TV, web TV or radio) can also be recorded at once or in timeshift through VLCRecorder,
 * and that recording stopped.
 */
public class RecorderPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * Used by RecordTableModel with Locale.FRANCE, so the table shows a French day name before the
	 * date; the dialog spinners use their own pattern without the day.
	 */
	static final String DATE_FORMAT = "EEE dd/MM/yyyy HH:mm";

	JComboBox channelCombo;
	JButton recordNowBtn;
	JButton timeShiftBtn;
	JButton stopBtn;
	JButton addBtn;
	JButton editBtn;
	JButton deleteBtn;
	JTable recordTable;
	RecordTableModel recordModel;
	JLabel statusLabel;
	Timer refreshTimer;

	/** Set while a recording starts or stops off the event thread. */
	boolean busy = false;

	public RecorderPanel() {
		setLayout(new BorderLayout(0, 4));

		JPanel nowBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		nowBar.add(new JLabel("Chaîne :"));
		channelCombo = new JComboBox();
		channelCombo.setRenderer(new ChannelRenderer());
		// Fixes the width at 240 pixels but keeps the combo's own height, so long channel labels
		// do not widen the top bar.
		channelCombo.setPreferredSize(new Dimension(240, channelCombo.getPreferredSize().height));
		nowBar.add(channelCombo);
		recordNowBtn = new JButton("Enregistrer maintenant");
		recordNowBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordNow(false);
			}
		});
		nowBar.add(recordNowBtn);
		timeShiftBtn = new JButton("Timeshift");
		timeShiftBtn.setToolTipText("Enregistrer la chaîne et la regarder en différé sur la Freebox");
		timeShiftBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordNow(true);
			}
		});
		nowBar.add(timeShiftBtn);
		stopBtn = new JButton("Arrêter");
		stopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopRecord();
			}
		});
		nowBar.add(stopBtn);
		add(nowBar, BorderLayout.NORTH);

		recordModel = new RecordTableModel();
		recordTable = new JTable(recordModel);
		recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recordTable.getTableHeader().setReorderingAllowed(false);
		// One width per column of RecordTableModel.COLUMNS; the array must not be longer than the
		// column count, or getColumn throws.
		int[] widths = { 150, 150, 150, 200, 80 };
		for (int i = 0; i < widths.length; i++) {
			recordTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}
		recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		recordTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Reuses editBtn's state, so a double-click edits only when a scheduled recording
				// is selected.
				if (e.getClickCount() == 2 && editBtn.isEnabled()) {
					editRecord();
				}
			}
		});
		add(new JScrollPane(recordTable), BorderLayout.CENTER);

		JPanel bottom = new JPanel(new BorderLayout());
		JPanel editBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		addBtn = new JButton("Ajouter...");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newRecord();
			}
		});
		editBar.add(addBtn);
		editBtn = new JButton("Modifier...");
		editBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRecord();
			}
		});
		editBar.add(editBtn);
		deleteBtn = new JButton("Supprimer");
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteRecord();
			}
		});
		editBar.add(deleteBtn);
		bottom.add(editBar, BorderLayout.WEST);
		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(JLabel.RIGHT);
		bottom.add(statusLabel, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		// the channels may have changed while the window was hidden
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// SHOWING_CHANGED fires on both show and hide; only the change to shown reloads
				// the channels.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					loadChannels();
				}
			}
		});
		// Fills the combo, the table and the buttons before the first display instead of waiting
		// for the first timer tick.
		loadChannels();
		refresh();
		// the states change on RecorderManager's timer
		refreshTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticks while the panel is hidden do nothing, so a hidden panel does not query the
				// managers.
				if (isShowing()) {
					refresh();
				}
			}
		});
		refreshTimer.start();
	}

	/**
	 * Adds a recording of a channel between two times of the TV guide.
	 * <p>
	 * The channel is a guide channel name, recorded from the Freebox channel FreeBoxTVManager maps
	 * to it; the times are the guide's ("yyyyMMddHHmmss +zzzz").
	 */
	public void addRecord(String channelName, String start, String stop) {
		Date startDate = ProgTVPanel.parseDate(start);
		Date stopDate = ProgTVPanel.parseDate(stop);
		// A null from parseDate means the guide string could not be read.
		if (startDate == null || stopDate == null) {
			JOptionPane.showMessageDialog(this, "Les horaires de l'émission ne sont pas valides : " + start + " - " + stop, "Enregistrement",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Looks the guide name up in a freshly loaded manager, so channels added since the last
		// load are found.
		FreeBoxTV tv = loadFreeboxChannels().getFreeBoxTV(channelName);
		if (tv == null) {
			JOptionPane.showMessageDialog(this, "La chaîne " + channelName + " n'est pas dans les chaînes Freebox TV.\n"
					+ "L'enregistrement ne peut pas être programmé.", "Enregistrement", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The recording is titled with the Freebox channel's own title, not the guide name passed
		// in.
		Record record = RecorderManager.shareInstance().addRecord(tv.getTitle(), tv, startDate, stopDate);
		// Refresh first so the new record is in the table model; selectRecord can only find rows
		// that are already there.
		refresh();
		selectRecord(record);
	}

	/**
	 * The Freebox channels as stored, read in a manager of their own so that the library window's
	 * is left as it is.
	 */
	static FreeBoxTVManager loadFreeboxChannels() {
		FreeBoxTVManager manager = new FreeBoxTVManager();
		try {
			HPDB.loadManager(manager);
		} catch (Exception e) {
			System.out.println("Unable to read the Freebox TV channels: " + e.getMessage());
		}
		return manager;
	}

	/**
	 * The channels that can be recorded: Freebox TV, web TVs and radios.
	 */
	static Vector<MediaItem> getRecordableChannels() {
		Vector<MediaItem> items = new Vector<MediaItem>();
		Class<?>[] classes = { FreeBoxTV.class, WEBTV.class, WEBRadio.class };
		for (int i = 0; i < classes.length; i++) {
			try {
				for (Object item : HPDB.readMedias(classes[i])) {
					items.add((MediaItem) item);
				}
			} catch (Exception e) {
				System.out.println("Unable to read the channels " + classes[i].getSimpleName() + ": " + e.getMessage());
			}
		}
		return items;
	}

	void loadChannels() {
		// The reloaded items are new objects, so the previous choice is found again by GUID rather
		// than by reference.
		Object selected = channelCombo.getSelectedItem();
		Vector<MediaItem> items = getRecordableChannels();
		channelCombo.setModel(new DefaultComboBoxModel(items));
		// No break: the last GUID match wins. Without a match the new DefaultComboBoxModel keeps
		// its first item selected, or none if the list is empty.
		for (MediaItem item : items) {
			if (selected instanceof MediaItem && item.getGUID().equals(((MediaItem) selected).getGUID())) {
				channelCombo.setSelectedItem(item);
			}
		}
		updateButtons();
	}

	/**
	 * Shows the recordings again, by start, keeping the selection.
	 */
	void refresh() {
		Vector<Record> records = RecorderManager.shareInstance().getRecords();
		// Sorted by start so rows keep a stable order between refreshes and the equals test below
		// compares like with like.
		Collections.sort(records, new Comparator<Record>() {
			public int compare(Record r1, Record r2) {
				return r1.getStart().compareTo(r2.getStart());
			}
		});
		// Vector.equals compares element by element in order. When nothing changed, a repaint
		// redraws the states without touching the selection. Otherwise the selected record is
		// saved first, because fireTableDataChanged clears the table selection.
		if (records.equals(recordModel.records)) {
			recordTable.repaint();
		} else {
			Record selected = getSelectedRecord();
			recordModel.setRecords(records);
			selectRecord(selected);
		}
		VLCRecorder recorder = VLCRecorder.shareInstance();
		if (recorder.isRecording()) {
			// The label names only the file of the running VLC recording, as given by the
			// recorder.
			statusLabel.setText((recorder.isTimeShiftMode() ? "Timeshift en cours : " : "Enregistrement en cours : ")
					+ recorder.getRecordFile().getName() + " ");
		} else {
			statusLabel.setText("Aucun enregistrement en cours ");
		}
		updateButtons();
	}

	void updateButtons() {
		Record record = getSelectedRecord();
		// Only scheduled recordings can be edited. Any selected one can be deleted; a running one
		// asks for confirmation in deleteRecord.
		editBtn.setEnabled(record != null && record.getState().equals(Record.SCHEDULED));
		deleteBtn.setEnabled(record != null);
		boolean recording = VLCRecorder.shareInstance().isRecording();
		// one recording at a time: the running one is stopped first
		recordNowBtn.setEnabled(!busy && !recording && channelCombo.getSelectedItem() != null);
		timeShiftBtn.setEnabled(!busy && !recording && channelCombo.getSelectedItem() != null);
		stopBtn.setEnabled(!busy && recording);
	}

	Record getSelectedRecord() {
		int row = recordTable.getSelectedRow();
		// No row sorter is installed, so the view row is also the index into records.
		return row < 0 ? null : recordModel.records.get(row);
	}

	void selectRecord(Record record) {
		// indexOf matches with equals; a null or vanished record gives -1 and clears the
		// selection.
		int row = recordModel.records.indexOf(record);
		if (row >= 0) {
			recordTable.setRowSelectionInterval(row, row);
			recordTable.scrollRectToVisible(recordTable.getCellRect(row, 0, true));
		} else {
			recordTable.clearSelection();
		}
	}

	void newRecord() {
		Calendar cal = Calendar.getInstance();
		// the next five minutes, for an hour
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Rounds up to the next multiple of five minutes after truncating the seconds. For
		// example, 14:07:40 becomes 14:07:00 plus 3 minutes, giving 14:10. At 14:10 exactly, 5
		// minutes are added, giving 14:15, so the start is always 1 to 5 minutes ahead.
		cal.add(Calendar.MINUTE, 5 - cal.get(Calendar.MINUTE) % 5);
		Date start = cal.getTime();
		// The default stop is one hour after that start.
		cal.add(Calendar.HOUR_OF_DAY, 1);
		RecordDialog dialog = new RecordDialog(getFrame(), "Programmer un enregistrement");
		// The combo may have no selection; a null channel leaves the dialog's channel box empty.
		dialog.setRecord((MediaItem) channelCombo.getSelectedItem(), start, cal.getTime());
		if (dialog.showDialog() == GenericDialog.BUTTON_OK) {
			MediaItem item = dialog.getChannel();
			// doOK has already checked that a channel is chosen and that stop is after start.
			Record record = RecorderManager.shareInstance().addRecord(item.getTitle(), item, dialog.getStart(), dialog.getStop());
			refresh();
			selectRecord(record);
		}
	}

	/**
	 * Changes the channel or the times of a scheduled recording: it is replaced by a new one.
	 */
	void editRecord() {
		Record record = getSelectedRecord();
		if (record == null || !record.getState().equals(Record.SCHEDULED)) {
			return;
		}
		MediaItem channel = null;
		// Finds the combo channel whose play path equals the record's MRL. Only the first match is
		// kept; with none, the dialog opens without a channel.
		for (int i = 0; i < channelCombo.getItemCount(); i++) {
			MediaItem item = (MediaItem) channelCombo.getItemAt(i);
			if (channel == null && item.getPlayPath().equals(record.getMrl())) {
				channel = item;
			}
		}
		RecordDialog dialog = new RecordDialog(getFrame(), "Modifier l'enregistrement");
		dialog.setRecord(channel, record.getStart(), record.getStop());
		if (dialog.showDialog() == GenericDialog.BUTTON_OK) {
			MediaItem item = dialog.getChannel();
			// Only after OK is the old record removed, and then the new one is added; a cancel
			// leaves the recording untouched.
			RecorderManager.shareInstance().removeRecord(record);
			Record changed = RecorderManager.shareInstance().addRecord(item.getTitle(), item, dialog.getStart(), dialog.getStop());
			refresh();
			selectRecord(changed);
		}
	}

	void deleteRecord() {
		Record record = getSelectedRecord();
		if (record == null) {
			return;
		}
		// Only a running recording needs confirmation; scheduled and finished ones are removed at
		// once.
		if (record.getState().equals(Record.RECORDING)
				&& JOptionPane.showConfirmDialog(this, "Cet enregistrement est en cours. L'arrêter et le supprimer ?", "Enregistrement",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		RecorderManager.shareInstance().removeRecord(record);
		refresh();
	}

	/**
	 * Records the chosen channel from now into the recordings folder, or in timeshift, while
	 * nothing records; the recording VLC starts off the event thread.
	 */
	void recordNow(final boolean timeShift) {
		final MediaItem item = (MediaItem) channelCombo.getSelectedItem();
		if (item == null) {
			return;
		}
		final VLCRecorder recorder = VLCRecorder.shareInstance();
		// The file name is computed on the event thread from the title, channel and current time;
		// the timeshift branch does not use it.
		final File file = RecorderManager.getRecordFile(item.getTitle(), item, new Date());
		runBusy(new Runnable() {
			public void run() {
				try {
					if (timeShift) {
						recorder.startTimeShift(item);
					} else {
						recorder.startRecord(item, file);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// This runs on the Recorder thread, so the error dialog is posted to the event
					// thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(RecorderPanel.this, "Impossible d'enregistrer " + item.getTitle() + " :\n" + e.getMessage(),
									"Enregistrement", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		});
	}

	void stopRecord() {
		runBusy(new Runnable() {
			public void run() {
				VLCRecorder.shareInstance().stopRecord();
			}
		});
	}

	/**
	 * Runs a start or stop of the recording VLC on a thread of its own, the buttons disabled
	 * meanwhile.
	 */
	private void runBusy(final Runnable job) {
		// Set on the event thread before the worker starts, so updateButtons disables record,
		// timeshift and stop at once and a second click cannot start a parallel job.
		busy = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		updateButtons();
		new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					// In a finally block, so the flag and cursor are reset even if the job throws.
					// The refresh then shows the new recorder state and re-enables the buttons.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							busy = false;
							setCursor(Cursor.getDefaultCursor());
							refresh();
						}
					});
				}
			}
		}, "Recorder").start();
	}

	private Frame getFrame() {
		// Null when the panel is not inside a Frame.
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
	}

	static String channelLabel(MediaItem item) {
		// Any item that is neither FreeBoxTV nor WEBTV is labelled as a radio.
		String kind = item instanceof FreeBoxTV ? "TV Freebox" : item instanceof WEBTV ? "TV du net" : "Radio";
		return item.getTitle() + " (" + kind + ")";
	}

	static class ChannelRenderer extends DefaultListCellRenderer {

		public static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Values that are not MediaItems, including null for an empty selection, render as
			// blank text.
			return super.getListCellRendererComponent(list, value instanceof MediaItem ? channelLabel((MediaItem) value) : "", index, isSelected,
					cellHasFocus);
		}
	}

	static class RecordTableModel extends AbstractTableModel {

		public static final long serialVersionUID = 1L;

		static final String[] COLUMNS = { "Chaîne", "Début", "Fin", "Fichier", "État" };

		/**
		 * Replaced as a whole by setRecords; getSelectedRecord and selectRecord index directly
		 * into it.
		 */
		Vector<Record> records = new Vector<Record>();

		void setRecords(Vector<Record> records) {
			this.records = records;
			fireTableDataChanged();
		}

		public int getRowCount() {
			return records.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		/**
		 * A single formatter per model, used by getValueAt for the start and end columns.
		 */
		final SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.FRANCE);

		public Object getValueAt(int row, int column) {
			Record record = records.get(row);
			switch (column) {
			case 0:
				return record.getChannel();
			case 1:
				return f.format(record.getStart());
			case 2:
				return f.format(record.getStop());
			case 3:
				// Shows only the file's name, not its folder; an empty cell when no file is set.
				return record.getFile() == null ? "" : new File(record.getFile()).getName();
			default:
				return stateLabel(record.getState());
			}
		}

		static String stateLabel(String state) {
			if (state.equals(Record.SCHEDULED)) {
				return "Programmé";
			} else if (state.equals(Record.RECORDING)) {
				return "En cours";
			} else if (state.equals(Record.DONE)) {
				return "Terminé";
			} else if (state.equals(Record.MISSED)) {
				return "Manqué";
			} else if (state.equals(Record.FAILED)) {
				return "Échec";
			}
			// A state outside the five known ones is shown as its raw string.
			return state;
		}
	}

	/**
	 * The channel, start and end of a recording.
	 */
	static class RecordDialog extends GenericDialog {

		public static final long serialVersionUID = 1L;

		JComboBox channelBox;
		JSpinner startSpinner;
		JSpinner stopSpinner;

		RecordDialog(Frame parent, String title) {
			// Modal, so showDialog returns only once the user has closed the dialog.
			super(parent, true);
			setTitle(title);
		}

		protected void initComponents() {
			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(3, 3, 3, 3);
			c.anchor = GridBagConstraints.WEST;
			// Reads its own channel list from HPDB, separate from the panel's combo; setRecord
			// therefore matches channels by GUID.
			channelBox = new JComboBox(getRecordableChannels());
			channelBox.setRenderer(new ChannelRenderer());
			startSpinner = createDateSpinner();
			stopSpinner = createDateSpinner();
			String[] labels = { "Chaîne :", "Début :", "Fin :" };
			Component[] fields = { channelBox, startSpinner, stopSpinner };
			for (int i = 0; i < labels.length; i++) {
				c.gridy = i;
				c.gridx = 0;
				c.fill = GridBagConstraints.NONE;
				panel.add(new JLabel(labels[i]), c);
				c.gridx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				panel.add(fields[i], c);
			}
			getContentPane().add(panel, BorderLayout.CENTER);
		}

		private static JSpinner createDateSpinner() {
			JSpinner spinner = new JSpinner(new SpinnerDateModel());
			spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy HH:mm"));
			return spinner;
		}

		void setRecord(MediaItem channel, Date start, Date stop) {
			if (channel != null) {
				for (int i = 0; i < channelBox.getItemCount(); i++) {
					// No break: the last GUID match is selected. If nothing matches, the box keeps
					// its default selection.
					if (((MediaItem) channelBox.getItemAt(i)).getGUID().equals(channel.getGUID())) {
						channelBox.setSelectedIndex(i);
					}
				}
			} else {
				// Index -1 clears the selection, so doOK refuses to continue until a channel is
				// chosen.
				channelBox.setSelectedIndex(-1);
			}
			startSpinner.setValue(start);
			stopSpinner.setValue(stop);
		}

		MediaItem getChannel() {
			return (MediaItem) channelBox.getSelectedItem();
		}

		Date getStart() {
			return (Date) startSpinner.getValue();
		}

		Date getStop() {
			return (Date) stopSpinner.getValue();
		}

		public boolean doOK() {
			if (getChannel() == null) {
				JOptionPane.showMessageDialog(this, "Choisissez une chaîne.", "Enregistrement", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The end must be strictly after the start; equal times are rejected as well.
			if (!getStop().after(getStart())) {
				JOptionPane.showMessageDialog(this, "La fin doit suivre le début.", "Enregistrement", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}
}
