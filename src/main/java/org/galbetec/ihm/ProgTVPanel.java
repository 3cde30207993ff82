/*
 * Fills the "Par chaîne" and "Par heure" tables from one shared, start-sorted list of programmes,
 * read from the database for the chosen day plus the days on each side. reload lists the days and
 * picks one, then calls loadChannels to fill the channel list and loadDay to fetch and sort the
 * programmes. loadDay then calls showChannel and showHour, which each filter that list into their
 * own table model. Changing the selection in either table, or the tab, refreshes the description
 * area and the record button. The filling flag stops the list and day-combo listeners from
 * reloading while reload and loadChannels replace their models and selections.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.database.HPDB;

/**
 * Guide TV: the programmes of the channels, from which a recording can be scheduled.
 * <p>
 * Reads the guide XMLTV.update keeps in the tables TVChannel and TVProgram, again each time the
 * panel is shown. "Par chaîne" lists the programmes of a channel on the chosen day, "Par heure"
 * what each channel shows at the chosen time. The selected programme is scheduled through
 * RecorderFrame.addRecord, with the guide's channel name and times.
 */
public class ProgTVPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/** Time format of the XMLTV guide, as the tables hold it. */
	static final String XMLTV_DATE = "yyyyMMddHHmmss Z";

	/** Hours of the "Par heure" view; NOW is the current time of day. */
	static final String NOW = "Maintenant";

	/**
	 * Apart from NOW, each entry must keep the exact "HH:mm" form, because showHour reads the hour
	 * and minute at fixed positions 0-2 and 3-5.
	 */
	static final String[] HOURS = { NOW, "06:00", "08:00", "10:00", "12:00", "13:00", "14:00", "16:00", "18:00", "19:00",
			"20:00", "20:50", "22:00", "23:00" };

	/**
	 * True to show only the channels of the bouquet.
	 */
	boolean bouquetProgram = false;

	JComboBox dayCombo;
	JCheckBox bouquetCheck;
	JButton recordBtn;
	JTabbedPane tabs;
	JList channelList;
	JTable channelTable;
	ProgrammeTableModel channelModel;
	JComboBox hourCombo;
	JTable hourTable;
	ProgrammeTableModel hourModel;
	JTextArea descArea;

	/** The guide channels shown, in the guide's order. */
	Vector<Channel> channels = new Vector<Channel>();

	/** The programmes around the chosen day, by start. */
	Vector<Programme> programmes = new Vector<Programme>();

	/** Set while the lists are refilled, so that their listeners do nothing. */
	private boolean filling = false;

	/**
	 * reload must stay the last step, since it reaches the combos, the list, both tables, the tabs
	 * and the description area through showSelectedProgramme.
	 */
	public ProgTVPanel() {
		setLayout(new BorderLayout(0, 4));

		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		toolBar.add(new JLabel("Jour :"));
		dayCombo = new JComboBox();
		// The model keeps the raw "yyyyMMdd" key, so getSelectedItem still returns it; only the
		// displayed text goes through dayLabel.
		dayCombo.setRenderer(new DefaultListCellRenderer() {
			public static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : dayLabel((String) value), index, isSelected, cellHasFocus);
			}
		});
		dayCombo.setPreferredSize(new Dimension(170, dayCombo.getPreferredSize().height));
		dayCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// reload changes the model and the selection under filling, then calls loadDay
				// itself, so the day is loaded once and not on each intermediate event.
				if (!filling) {
					loadDay();
				}
			}
		});
		toolBar.add(dayCombo);

		bouquetCheck = new JCheckBox("Chaînes du bouquet Freebox seulement");
		bouquetCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBouquetProgram(bouquetCheck.isSelected());
			}
		});
		toolBar.add(bouquetCheck);

		recordBtn = new JButton("Enregistrer");
		recordBtn.setToolTipText("Programmer l'enregistrement de l'émission choisie");
		// Stays disabled until showSelectedProgramme finds a selected row.
		recordBtn.setEnabled(false);
		recordBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordSelectedProgramme();
			}
		});
		toolBar.add(recordBtn);
		add(toolBar, BorderLayout.NORTH);

		// by channel
		channelList = new JList();
		channelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		channelList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!filling && !e.getValueIsAdjusting()) {
					showChannel();
				}
			}
		});
		// false leaves out the channel column, since every row of this table belongs to the one
		// selected channel.
		channelModel = new ProgrammeTableModel(false);
		channelTable = createTable(channelModel);
		JScrollPane listScroll = new JScrollPane(channelList);
		listScroll.setMinimumSize(new Dimension(120, 50));
		JSplitPane byChannel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, new JScrollPane(channelTable));
		byChannel.setDividerLocation(150);

		// by time
		JPanel byHour = new JPanel(new BorderLayout());
		JPanel hourBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		hourBar.add(new JLabel("Heure :"));
		hourCombo = new JComboBox(HOURS);
		// Not guarded by filling: showHour only reads the current day, the channels and the
		// programmes, and changes none of them.
		hourCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHour();
			}
		});
		hourBar.add(hourCombo);
		byHour.add(hourBar, BorderLayout.NORTH);
		hourModel = new ProgrammeTableModel(true);
		hourTable = createTable(hourModel);
		byHour.add(new JScrollPane(hourTable), BorderLayout.CENTER);

		tabs = new JTabbedPane();
		tabs.addTab("Par chaîne", byChannel);
		tabs.addTab("Par heure", byHour);
		// getSelectedProgramme reads the table of the visible tab, so a tab switch can change the
		// selected programme.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				showSelectedProgramme();
			}
		});
		add(tabs, BorderLayout.CENTER);

		descArea = new JTextArea(5, 40);
		descArea.setEditable(false);
		descArea.setLineWrap(true);
		descArea.setWrapStyleWord(true);
		JScrollPane descScroll = new JScrollPane(descArea);
		descScroll.setBorder(BorderFactory.createTitledBorder("Description"));
		add(descScroll, BorderLayout.SOUTH);

		// the guide may have been updated while the window was hidden
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// SHOWING_CHANGED is flagged both when the panel is hidden and when it is shown;
				// the isShowing test reloads only on the latter.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					reload();
				}
			}
		});
		reload();
	}

	private JTable createTable(ProgrammeTableModel model) {
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		for (int i = 0; i < model.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(model.getColumnWidth(i));
		}
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					showSelectedProgramme();
				}
			}
		});
		return table;
	}

	/**
	 * The programmes are not read again because the bouquet filter only applies to channels.
	 * showHour must also run, because it loops over the channels that loadChannels has just
	 * replaced.
	 */
	public void setBouquetProgram(boolean bouquetProgram) {
		this.bouquetProgram = bouquetProgram;
		bouquetCheck.setSelected(bouquetProgram);
		// the channels of the guide, or those of the bouquet
		loadChannels();
		showChannel();
		showHour();
	}

	public boolean isBouquetProgram() {
		return bouquetProgram;
	}

	/**
	 * Reads the channels and the days of the guide again, keeping the chosen day and channel.
	 */
	public void reload() {
		String day = (String) dayCombo.getSelectedItem();
		Vector<String> days = new Vector<String>();
		// The first eight characters of a start are its yyyyMMdd date, which sorts the same way as
		// text and as time, so ORDER BY 1 gives chronological days.
		ResultSet rs = HPDB.executeQuery("SELECT DISTINCT substr(start, 1, 8) FROM TVProgram ORDER BY 1");
		try {
			while (rs != null && rs.next()) {
				days.add(rs.getString(1));
			}
		} catch (SQLException e) {
			System.out.println("Unable to read the TV programme: " + e.getMessage());
		}
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The loop runs from the last day to the first and overwrites day with each one that is on
		// or after today, so it ends on the earliest such day. With days D1 < D2 < D3 and today
		// between D1 and D2 it selects D2; if every day is before today, the last day stays
		// selected.
		if (day == null || !days.contains(day)) {
			// today, else the first day to come, else the last one
			day = days.isEmpty() ? null : days.lastElement();
			for (int i = days.size() - 1; i >= 0; i--) {
				if (days.get(i).compareTo(today) >= 0) {
					day = days.get(i);
				}
			}
		}
		// setModel and setSelectedItem both fire the day combo's action listener; filling makes it
		// skip loadDay, which is called once below.
		filling = true;
		dayCombo.setModel(new DefaultComboBoxModel(days));
		dayCombo.setSelectedItem(day);
		filling = false;
		// Channels are loaded before the day because loadDay ends with showChannel and showHour,
		// which read the channel list.
		loadChannels();
		loadDay();
	}

	/**
	 * Fills the channel list, with only the channels a Freebox channel matches in bouquet mode.
	 */
	void loadChannels() {
		// Channel.equals compares ids only, so indexOf finds the previously selected channel again
		// in the newly built Vector.
		Object selected = channelList.getSelectedValue();
		channels = new Vector<Channel>();
		// In bouquet mode a guide channel is kept only when the Freebox manager finds a channel
		// under its display name; the guide id plays no part in this match.
		FreeBoxTVManager freebox = bouquetProgram ? RecorderPanel.loadFreeboxChannels() : null;
		ResultSet rs = HPDB.executeQuery("SELECT id, name FROM TVChannel ORDER BY rowid");
		try {
			while (rs != null && rs.next()) {
				Channel channel = new Channel(rs.getString(1), rs.getString(2));
				if (freebox == null || freebox.getFreeBoxTV(channel.name) != null) {
					channels.add(channel);
				}
			}
		} catch (SQLException e) {
			System.out.println("Unable to read the TV channels: " + e.getMessage());
		}
		filling = true;
		channelList.setListData(channels);
		int index = channels.indexOf(selected);
		// Falls back to the first channel when the previous one is gone. Callers must then call
		// showChannel themselves, since filling keeps the list listener silent.
		channelList.setSelectedIndex(index >= 0 ? index : 0);
		channelList.ensureIndexIsVisible(channelList.getSelectedIndex());
		filling = false;
	}

	/**
	 * Reads the programmes starting from the day before the chosen day to the day after it, so
	 * that those running over midnight are there too.
	 */
	void loadDay() {
		programmes = new Vector<Programme>();
		String day = (String) dayCombo.getSelectedItem();
		if (day != null) {
			Calendar cal = dayStart(day);
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			// For day D this gives from = D-1 and to = D+1. Calendar carries across month and year
			// ends, and both bounds are inclusive in the text comparison with substr(start, 1, 8).
			cal.add(Calendar.DAY_OF_MONTH, -1);
			String from = f.format(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 2);
			String to = f.format(cal.getTime());
			ResultSet rs = HPDB.executeQuery("SELECT channel, start, stop, title, description, category FROM TVProgram "
					+ "WHERE substr(start, 1, 8) >= ? AND substr(start, 1, 8) <= ?", from, to);
			try {
				while (rs != null && rs.next()) {
					Programme p = new Programme(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
							rs.getString(6));
					// Programmes whose start or stop cannot be parsed are dropped, because the
					// sort and both views dereference startDate and stopDate.
					if (p.startDate != null && p.stopDate != null) {
						programmes.add(p);
					}
				}
			} catch (SQLException e) {
				System.out.println("Unable to read the TV programme: " + e.getMessage());
			}
			// Sorting by start keeps the per-channel rows in time order. It also makes the break
			// in showHour keep the earliest-starting programme that covers the chosen time.
			Collections.sort(programmes, new Comparator<Programme>() {
				public int compare(Programme p1, Programme p2) {
					return p1.startDate.compareTo(p2.startDate);
				}
			});
		}
		showChannel();
		showHour();
	}

	/**
	 * The programmes of the selected channel starting on the chosen day.
	 */
	void showChannel() {
		Vector<Programme> rows = new Vector<Programme>();
		Channel channel = (Channel) channelList.getSelectedValue();
		String day = (String) dayCombo.getSelectedItem();
		if (channel != null && day != null) {
			Calendar cal = dayStart(day);
			Date from = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			Date to = cal.getTime();
			for (Programme p : programmes) {
				// The range [midnight, next midnight) includes a programme starting exactly at
				// midnight in the new day. A programme that starts the evening before and runs
				// past midnight is not listed here.
				if (p.channelId.equals(channel.id) && !p.startDate.before(from) && p.startDate.before(to)) {
					// channelName is set on the shared Programme object; the description text and
					// recordSelectedProgramme read it from there.
					p.channelName = channel.name;
					rows.add(p);
				}
			}
		}
		channelModel.setProgrammes(rows);
		showSelectedProgramme();
	}

	/**
	 * What each channel shows on the chosen day at the chosen time.
	 */
	void showHour() {
		Vector<Programme> rows = new Vector<Programme>();
		String day = (String) dayCombo.getSelectedItem();
		if (day != null) {
			Calendar cal = dayStart(day);
			String hour = (String) hourCombo.getSelectedItem();
			// NOW takes the current clock time but applies it to the chosen day, not to today.
			if (hour.equals(NOW)) {
				hour = new SimpleDateFormat("HH:mm").format(new Date());
			}
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(0, 2)));
			cal.set(Calendar.MINUTE, Integer.parseInt(hour.substring(3, 5)));
			Date time = cal.getTime();
			for (Channel channel : channels) {
				for (Programme p : programmes) {
					// A programme matches when start <= time < stop. Channels with nothing airing
					// at that time get no row, so the table can have fewer rows than there are
					// channels.
					if (p.channelId.equals(channel.id) && !p.startDate.after(time) && p.stopDate.after(time)) {
						p.channelName = channel.name;
						rows.add(p);
						break;
					}
				}
			}
		}
		hourModel.setProgrammes(rows);
		showSelectedProgramme();
	}

	/**
	 * The programme selected in the table of the tab shown, or null.
	 */
	Programme getSelectedProgramme() {
		// Index 0 is "Par chaîne"; any other index reads the "Par heure" table.
		JTable table = tabs.getSelectedIndex() == 0 ? channelTable : hourTable;
		int row = table.getSelectedRow();
		return row < 0 ? null : ((ProgrammeTableModel) table.getModel()).getProgramme(row);
	}

	void showSelectedProgramme() {
		Programme p = getSelectedProgramme();
		recordBtn.setEnabled(p != null);
		if (p == null) {
			descArea.setText("");
		} else {
			// Builds the title, then the channel with the start as French weekday, day, month and
			// time plus the stop time, then the category in parentheses and the description after
			// a blank line when each is non-empty.
			descArea.setText(p.title + "\n" + p.channelName + ", " + new SimpleDateFormat("EEEE d MMMM HH:mm", Locale.FRANCE).format(p.startDate)
					+ " - " + new SimpleDateFormat("HH:mm").format(p.stopDate) + (p.category.equals("") ? "" : " (" + p.category + ")")
					+ (p.description.equals("") ? "" : "\n\n" + p.description));
			// Scrolls the description back to its first line for each new programme.
			descArea.setCaretPosition(0);
		}
	}

	/**
	 * Schedules the recording of the selected programme in the PVR.
	 */
	void recordSelectedProgramme() {
		Programme p = getSelectedProgramme();
		if (p != null) {
			// Passes the guide's raw start and stop strings, zone included if present, and the
			// channel's display name rather than its id.
			RecorderFrame.addRecord(p.channelName, p.start, p.stop);
		}
	}

	/**
	 * Midnight of a day "yyyyMMdd".
	 */
	static Calendar dayStart(String day) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, so after set() the result is local midnight. The month is
		// zero-based, hence the -1: "03" becomes 2, March.
		cal.clear();
		cal.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1, Integer.parseInt(day.substring(6, 8)));
		return cal;
	}

	/**
	 * Compares year and day of year against today and then against tomorrow; cal.add carries the
	 * last day of a year into the next one.
	 */
	static String dayLabel(String day) {
		Calendar cal = Calendar.getInstance();
		Calendar d = dayStart(day);
		if (cal.get(Calendar.YEAR) == d.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR)) {
			return "Aujourd'hui";
		}
		cal.add(Calendar.DAY_OF_MONTH, 1);
		if (cal.get(Calendar.YEAR) == d.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR)) {
			return "Demain";
		}
		return new SimpleDateFormat("EEEE d MMMM", Locale.FRANCE).format(d.getTime());
	}

	/**
	 * A time of the guide: "yyyyMMddHHmmss +zzzz", or without its zone in local time; null when
	 * it is neither.
	 */
	static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// The first pattern needs a space and a zone after the fourteen digits, for example
			// "+0100"; text without them fails and goes on to the local-time fallback.
			return new SimpleDateFormat(XMLTV_DATE).parse(date.trim());
		} catch (ParseException e) {
			try {
				SimpleDateFormat local = new SimpleDateFormat("yyyyMMddHHmmss");
				// The fallback is strict and uses only the first fourteen characters, so
				// out-of-range fields or text shorter than fourteen characters give null.
				local.setLenient(false);
				return date.trim().length() < 14 ? null : local.parse(date.trim().substring(0, 14));
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	static class Channel {
		String id;
		String name;

		Channel(String id, String name) {
			this.id = id;
			// A missing or empty name falls back to the id, so the list and the recorder always
			// get some text.
			this.name = name == null || name.equals("") ? id : name;
		}

		public boolean equals(Object o) {
			return o instanceof Channel && ((Channel) o).id.equals(id);
		}

		public int hashCode() {
			return id.hashCode();
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * start and stop keep the guide's text for the recorder, and startDate and stopDate hold the
	 * parsed times the views filter on. hours stays null when either time fails to parse, but
	 * loadDay discards such programmes.
	 */
	static class Programme {
		String channelId;
		String channelName;
		String start;
		String stop;
		Date startDate;
		Date stopDate;
		String title;
		String description;
		String category;
		String hours;

		Programme(String channelId, String start, String stop, String title, String description, String category) {
			this.channelId = channelId;
			this.start = start;
			this.stop = stop;
			this.startDate = parseDate(start);
			this.stopDate = parseDate(stop);
			this.title = title == null ? "" : title;
			this.description = description == null ? "" : description;
			this.category = category == null ? "" : category;
			if (startDate != null && stopDate != null) {
				SimpleDateFormat f = new SimpleDateFormat("HH:mm");
				hours = f.format(startDate) + " - " + f.format(stopDate);
			}
		}
	}

	static class ProgrammeTableModel extends AbstractTableModel {

		public static final long serialVersionUID = 1L;

		boolean showChannel;

		Vector<Programme> rows = new Vector<Programme>();

		ProgrammeTableModel(boolean showChannel) {
			this.showChannel = showChannel;
		}

		/**
		 * The given Vector is kept as is, not copied. fireTableDataChanged makes the JTable clear
		 * its selection, so the showSelectedProgramme call that follows finds nothing selected.
		 */
		void setProgrammes(Vector<Programme> rows) {
			this.rows = rows;
			fireTableDataChanged();
		}

		Programme getProgramme(int row) {
			return rows.get(row);
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return showChannel ? 4 : 3;
		}

		int getColumnWidth(int column) {
			// Each array must have exactly getColumnCount entries, 4 with the channel column and 3
			// without.
			int[] widths = showChannel ? new int[] { 110, 90, 320, 100 } : new int[] { 90, 320, 100 };
			return widths[column];
		}

		public String getColumnName(int column) {
			String[] names = showChannel ? new String[] { "Chaîne", "Horaire", "Titre", "Genre" } : new String[] { "Horaire", "Titre", "Genre" };
			return names[column];
		}

		public Object getValueAt(int row, int column) {
			Programme p = rows.get(row);
			if (showChannel) {
				if (column == 0) {
					return p.channelName;
				}
				// With the channel column, shifting the index lets columns 1-3 reuse the three
				// cases of the channel-less layout.
				column--;
			}
			switch (column) {
			case 0:
				return p.hours;
			case 1:
				return p.title;
			default:
				return p.category;
			}
		}
	}
}
