/*
 * Lets the user browse Shoutcast radio stations by genre, or the full list of web TVs, and store
 * the selected entries as media items in the database. Two radio buttons set radioMode and then
 * call initialize, which swaps the genre list and, in TV mode, also fills the media list. In radio
 * mode, picking a genre fetches that genre's stations and shows them. In TV mode the media list is
 * filled from a TV list fetched once and cached. Selecting media enables the add button, which
 * copies each selection into a new WEBRadio or WEBTV and inserts it, or updates it when its GUID
 * is already stored.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.database.HPDB;
import org.galbetec.util.ShoutcastParser;

public class ShoutcastDialog extends GenericDialog {

	public static final long serialVersionUID = 1L;

	JList genreList;
	JList radioList;
	JButton addBtn;
	/**
	 * Radio genre names with a label at index 0, fetched once by initialize; null until a fetch
	 * succeeds.
	 */
	Vector<String> rgenres;
	/**
	 * TV genre list; initialize only ever puts the single 'Toutes' entry in it.
	 */
	Vector<String> tgenres;
	/**
	 * Every web TV returned by the parser, sorted by title and shown as-is in TV mode.
	 */
	Vector<MediaItem> tvs;
	/**
	 * Chooses the branch taken by initialize, the genre listener and the add button; the radio
	 * buttons set it before calling initialize.
	 */
	boolean radioMode = true;

	public ShoutcastDialog(Frame parent) {
		super(parent, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initComponents() {
		setTitle("Ajouter des radios/tvs 'shoutcast' dans le media center");
		CANCELBtn.setText("Fermer");
		// Entries are stored as soon as addBtn is pressed, so the dialog uses no confirm button.
		OKBtn.setVisible(false);
		genreList = new JList();
		JScrollPane sc1 = new JScrollPane(genreList);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Genres"));
		panel.add(sc1, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(130, 300));

		genreList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				// The wait cursor covers the network fetch; the error path is caught, so the
				// default cursor is restored in every case.
				ShoutcastDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// A new genre list (a mode switch) clears the selection, which queries nothing.
				if (radioMode && !genreList.isSelectionEmpty()) {
					// Index 0 is the label that initialize inserts, and it is queried as 'Top500',
					// whose results keep the parser's order. Any other genre name is queried as-is
					// and its stations are sorted by title.
					String genre = (genreList.getSelectedIndex() == 0) ? "Top500" : (String) genreList.getSelectedValue();
					try {
						Vector<MediaItem> radios = ShoutcastParser.getRadios(genre, rgenres);
						if (!genre.equals("Top500"))
							MediaItemSorter.sort(radios, "getTitle");
						radioList.setModel(new DefaultComboBoxModel(radios));
						// The new list has no selection, so adding stays off until the user picks
						// stations.
						addBtn.setEnabled(false);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(ShoutcastDialog.this, "Impossible de lire la liste des radios.", "Erreur", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
				} else
					addBtn.setEnabled(false);
				ShoutcastDialog.this.setCursor(Cursor.getDefaultCursor());
			}
		});

		radioList = new JList();
		// Several stations can be added in one click.
		radioList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		radioList.setCellRenderer(new RadioCellRenderer());
		radioList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				int[] index = radioList.getSelectedIndices();
				// Adding is allowed only while at least one entry is selected.
				addBtn.setEnabled((index != null && index.length > 0));
			}
		});		
		JScrollPane sc2 = new JScrollPane(radioList);
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.setBorder(new TitledBorder("Liste des Médias"));
		panel2.add(sc2, BorderLayout.CENTER);
		panel2.setPreferredSize(new Dimension(500, 400));

		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(panel, BorderLayout.WEST);
		panel3.add(panel2, BorderLayout.CENTER);
		
		JRadioButton rb1 = new JRadioButton("Radios");
		JRadioButton rb2 = new JRadioButton("TVs");
		JPanel selPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
		selPanel.add(rb1);
		selPanel.add(rb2);
		rb1.setSelected(true);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		rb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode must be set before initialize, because it decides which lists
				// initialize loads.
				radioMode = true;
				initialize();
			}});
		rb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioMode = false;
				initialize();
			}});
		
		panel3.add(selPanel, BorderLayout.NORTH);
		addBtn = new JButton();
		addBtn.setText("Ajouter dans 'Mes radios'");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (radioMode)
					addRadios();
				else
					addTVs();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(addBtn);
		panel3.add(btnPanel, BorderLayout.SOUTH);
		getContentPane().add(panel3, BorderLayout.CENTER);
	}

	public void addRadios() {
		try {
			Object[] radios = radioList.getSelectedValues();		
			// The stored GUIDs are read once, before the loop; two selected entries with the same
			// GUID both take the insert branch.
			Hashtable keys = HPDB.readKeyMedias(WEBRadio.class);
			WEBRadio nradio;
			for (int i = 0; radios != null && i < radios.length; i++) {
				WEBRadio radio = (WEBRadio) radios[i];
				nradio = new WEBRadio();
				nradio.setGenre(radio.getGenre());
				nradio.setGUID(radio.getGUID());
				nradio.setPath(radio.getPath());
				nradio.setIcon(radio.getIcon());
				// The title is cut at the first '-->' and trimmed, so 'Jazz One --> Now playing'
				// becomes 'Jazz One'; a title without the marker is only trimmed.
				nradio.setTitle(radio.getTitle().split("-->")[0].trim());
				if (keys.containsKey(nradio.getGUID()))
					HPDB.updateMedia(nradio);
				else
					HPDB.insertMedia(nradio);
				// Refreshes the web radio tree after each stored station.
				MultiMediaManagerFrame.notifyTreeChanged(MultiMediaManager.shareInstance().getWebRadioManager());
			}
			if (radios != null && radios.length > 0) {
				// The count is the number of selected entries. An exception in the middle of the
				// loop keeps the entries already stored and shows the error message instead of
				// this one.
				JOptionPane.showMessageDialog(this, radios.length + " radio(s) ont été ajoutée(s).", "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Erreur lors de l'ajout des radios.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Works like addRadios but for WEBTV: the title is kept whole and no tree refresh is sent.
	 */
	public void addTVs() {
		try {
			Object[] radios = radioList.getSelectedValues();		
			Hashtable keys = HPDB.readKeyMedias(WEBTV.class);
			WEBTV nradio;
			for (int i = 0; radios != null && i < radios.length; i++) {
				WEBTV radio = (WEBTV) radios[i];
				nradio = new WEBTV();
				nradio.setGenre(radio.getGenre());
				nradio.setGUID(radio.getGUID());
				nradio.setPath(radio.getPath());
				nradio.setIcon(radio.getIcon());
				nradio.setTitle(radio.getTitle());
				if (keys.containsKey(nradio.getGUID()))
					HPDB.updateMedia(nradio);
				else
					HPDB.insertMedia(nradio);
			}
			if (radios != null && radios.length > 0) {
				JOptionPane.showMessageDialog(this, radios.length + " TV(s) ont été ajoutée(s).", "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Erreur lors de l'ajout des tvs.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Shows a TV as 'title [genre]', for example 'Info [News]', and any other entry by its title
	 * alone; every value must be a MediaItem, or the cast fails.
	 */
	public class RadioCellRenderer extends DefaultListCellRenderer {

		public static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof WEBTV)
				value = ((MediaItem) value).getTitle() + " [" + ((MediaItem) value).getGenre() + "]";
			else
				value = ((MediaItem) value).getTitle();
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Fetches each mode's genre list once and reuses it on later mode switches. A fetch that fails
	 * leaves rgenres or tgenres null, so the next call tries again.
	 */
	@Override
	public void initialize() {
		try {
			if (radioMode) {
				if (rgenres == null) {
					rgenres = ShoutcastParser.getGenres();
					// The genre listener maps this label at index 0 to 'Top500'; getRadios also
					// receives the list with the label still in place.
					rgenres.insertElementAt("Les plus écoutées", 0);
				}
				genreList.setModel(new DefaultComboBoxModel((Vector) rgenres));
				addBtn.setText("Ajouter dans 'Mes Radios'");
			} else {
				if (tgenres == null) {
					tvs = ShoutcastParser.getWEBTV();
					MediaItemSorter.sort(tvs, "getTitle");
					tgenres = new Vector<String>();
					tgenres.insertElementAt("Toutes", 0);
				}
				genreList.setModel(new DefaultComboBoxModel((Vector) tgenres));
				radioList.setModel(new DefaultComboBoxModel((Vector) tvs));
				addBtn.setText("Ajouter dans 'Mes WEB TV'");
			}
			// A new model starts with no selection, so the add button is turned off.
			addBtn.setEnabled(false);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Impossible de lire la liste des genres.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

}
