/*
 * Modal dialog that edits one WEBRadio. The upper table edits its title, genre, country and
 * picture; the lower table lists the radio's tracks, read from an XML file in the user's radioblog
 * folder. edit() must be called to fill both tables and show the dialog. It sets needsPathChoice,
 * which the renderers and SimpleClickTableCellEditor share to decide which rows get a browse
 * button. The toolbar deletes the selected tracks or opens RBCSeachDialog, whose chosen
 * SeeqpodService results are appended; doOK commits the edit table, and MediaItemFileChooser is
 * the picker the browse button opens.
 */
package org.galbetec.ihm;

import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.util.AttributeWithMultipleChoice;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SeeqpodService;
import org.galbetec.util.collections.MediaItemCollection;

public class RBCEditor extends GenericDialog {
	public static final long serialVersionUID = 1L;

	/**
	 * Track list; getSelectedMedias, deleteMedias and addMusic cast its model to
	 * MediaItemTableModel, so they rely on edit() having installed one.
	 */
	JTable playTable;

	/**
	 * Single-radio edit table; doOK and updateRow cast its model to MediaItemEditTableModel, which
	 * edit() installs.
	 */
	JTable editTable;

	JButton delBtn;

	JButton updateInfoBtn;

	/**
	 * Replaced on every edit() call, either by the vector read from the radio's XML file or by an
	 * empty one.
	 */
	Vector<MediaItem> playlist;

	public RBCEditor(JFrame frame) {
		super(frame, true);
		setTitle("Edition d'une playlist 'Seeqpod.com'");
		setFullModal(true);
	}

	/**
	 * Builds the widgets only; both tables keep default models until edit() installs the real
	 * ones.
	 */
	protected void initComponents() {
		// ///////////////////////////////////////
		// Edit RBC
		// ///////////////////////////////////////
		JPanel panel = new JPanel(new BorderLayout());
		editTable = new JTable();
		JScrollPane sc1 = new JScrollPane(editTable);
		// 104 px leaves room for the header plus the four 20 px rows set in edit() (4 x 20 = 80
		// px).
		sc1.setPreferredSize(new Dimension(500, 104));
		panel.add(sc1, BorderLayout.NORTH);

		// ///////////////////////////////////////
		// Playlist
		// ///////////////////////////////////////
		JPanel playlistPanel = new JPanel(new BorderLayout());
		// ToolBar
		JToolBar cmdPanel = new JToolBar();
		cmdPanel.setFloatable(false);

		delBtn = new JButton();
		delBtn.setIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/deleteitem.gif")));
		delBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/deleteitemON.gif")));
		delBtn.setToolTipText("Supprimer les médias sélectionnés");
		delBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteMedias();
			}
		});

		updateInfoBtn = new JButton();
		updateInfoBtn.setIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/updateinfo.gif")));
		updateInfoBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/updateinfoON.gif")));
		updateInfoBtn
				.setToolTipText("Rechercher des musiques sur le Seeqpod.com");
		updateInfoBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addMusic();
			}
		});

		cmdPanel.add(delBtn);
		cmdPanel.add(updateInfoBtn);
		playlistPanel.add(cmdPanel, BorderLayout.NORTH);
		// List
		playTable = new JTable();
		// Every selection change re-evaluates whether the delete button may be used.
		playTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Listen for when a selection has changed.
					public void valueChanged(ListSelectionEvent lse) {
						updateToolBarContext();
					}
				});
		JScrollPane sc2 = new JScrollPane(playTable);
		sc2.setPreferredSize(new Dimension(400, 400));
		playlistPanel.add(sc2, BorderLayout.CENTER);
		playTable.getTableHeader().setReorderingAllowed(false);

		// ///////////////////////////////////////
		// Main
		// ///////////////////////////////////////
		panel.add(playlistPanel, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.CENTER);
	}

	private void updateToolBarContext() {
		// Also called once at the end of edit(), so the button starts disabled while nothing is
		// selected.
		delBtn.setEnabled(getSelectedMedias().size() > 0);
	}

	/**
	 * Maps each selected row index straight to the model's MediaItem, in selection order; with no
	 * selection it returns an empty Vector rather than null.
	 */
	public Vector getSelectedMedias() {
		int rows[] = playTable.getSelectedRows();
		Vector<MediaItem> medias = new Vector<MediaItem>();

		if (rows == null || rows.length == 0)
			return medias;

		MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
		for (int i = 0; i < rows.length; i++) {
			// Get selected items
			medias.addElement(model.getMediaItem(rows[i]));
		}
		return medias;
	}

	public Vector getPlaylist() {
		return playlist;
	}

	/**
	 * Items are gathered before any removal and then removed by reference, so deleting one row
	 * cannot shift the rows still to delete; e.g. with rows 2 and 3 selected, removing index 2
	 * first would move the old row 3 to index 2.
	 */
	public void deleteMedias() {
		// Get selected items
		Vector medias = getSelectedMedias();

		// Delete items
		MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
		for (int i = 0; i < medias.size(); i++) {
			model.removeMediaItem((MediaItem) medias.get(i));
		}
		// One refresh of the whole table after the batch instead of one per removed item.
		model.fireTableDataChanged();
	}

	/**
	 * Anything but OK in the search dialog returns before the table is touched; otherwise each
	 * chosen result is appended in order, with no check for tracks already listed.
	 */
	public void addMusic() {
		// Show add dialog
		RBCSeachDialog dialog = new RBCSeachDialog((JFrame) getParent());
		if (dialog.showDialog() != JOptionPane.OK_OPTION)
			return;

		MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
		MediaItemCollection medias = dialog.getSelectedMedias();

		for (int i = 0; i < medias.size(); i++) {
			MediaItem media = medias.get(i);
			model.addMediaItem(media);
		}

		model.fireTableDataChanged();
	}

	/**
	 * Null until edit() runs; the same array object is handed to both renderers and the cell
	 * editor, which index it by edit-table row.
	 */
	int[] needsPathChoice = null;

	/**
	 * Returns whatever showDialog returns once the modal dialog closes.
	 */
	public int edit(WEBRadio radio) {

		String[] names = null;
		String[] methodsGet = null;
		String[] methodsSet = null;

		// The three arrays are parallel: index i gives the label, getter and setter of edit-table
		// row i, e.g. row 3 is Image through getIcon and setIcon.
		names = new String[] { "Titre", "Genre", "Pays", "Image" };
		methodsGet = new String[] { "getTitle", "getGenre", "getCountry",
				"getIcon" };
		methodsSet = new String[] { "setTitle", "setGenre", "setCountry",
				"setIcon" };
		// One entry per edit-table row, in the order of names. -1 means plain text; any other
		// value shows the browse button and is passed as the MediaItemFileChooser type, so the
		// picture code on the Image row opens the chooser with the photo filter.
		needsPathChoice = new int[] { -1, -1, -1, MediaItemEditDialog.EXTENSION_FILTER_BY_PICTURE };

		// The edit model takes a list, so the single radio is wrapped in a one-element Vector.
		Vector<WEBRadio> items = new Vector<WEBRadio>();
		items.add(radio);

		editTable.setModel(new MediaItemEditTableModel(items, names, methodsGet,
				methodsSet));

		// The label column is capped at 100 px so the value column gets the rest of the width.
		editTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		editTable.getColumnModel().getColumn(0).setMaxWidth(100);

		editTable.getColumnModel().getColumn(0).setCellRenderer(
				new MediaItemEditDialog.MediaEditRenderer(needsPathChoice));
		editTable.getColumnModel().getColumn(1).setCellRenderer(
				new MediaItemEditDialog.MediaEditRenderer(needsPathChoice));
		// Only the value column gets the single-click editor with its optional browse button.
		editTable.getColumnModel().getColumn(1).setCellEditor(
				new SimpleClickTableCellEditor(this, needsPathChoice));
		editTable.getTableHeader().setReorderingAllowed(false);
		editTable.setRowHeight(20);
		editTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
		// The file name is derived from the radio title through GUIDGenerator, so a different
		// title leads a later edit() to a different file.
		File file = new File(IOUtil.getHPUserHome(), "radioblog/"
				+ GUIDGenerator.makeGUID(radio.getTitle()) + ".xml");
		// Reset first, so a missing file or a failed read leaves an empty track list instead of
		// the previous radio's tracks.
		playlist = new Vector<MediaItem>();
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					// If parsing throws, the assignment never happens and the empty vector stays;
					// the stream is closed in finally on both paths.
					playlist = (Vector) xmlParser.fromXML(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				System.out.println("Impossible de lire le fichier "
						+ file.getAbsolutePath());
			}
		}
		// Two read columns, title and artist; the setter array holds two null entries, one per
		// column.
		playTable.setModel(new MediaItemTableModel(playlist, new String[] {
				"Titre", "Artiste" }, new String[] { "getTitle", "getArtist" },
				new String[2]));
		updateToolBarContext();

		return showDialog();
	}

	/**
	 * An open cell edit is stopped first, so text still in the editor reaches the model before the
	 * title is checked. An empty title shows a message and returns false without calling validate.
	 */
	public boolean doOK() {
		if (editTable.isEditing())
			editTable.getCellEditor().stopCellEditing();
		MediaItemEditTableModel model = (MediaItemEditTableModel) editTable
				.getModel();
		if (model.getValue("getTitle").equals("")) {
			javax.swing.JOptionPane.showMessageDialog(this,
					"Vous devez au moins saisir un titre.");
			return false;
		}
		model.validate();
		return true;
	}

	/**
	 * Called from the editor's browse button to write the chosen path into the value column (index
	 * 1) of the given row.
	 */
	public void updateRow(Object newPath, int row) {
		MediaItemEditTableModel model = (MediaItemEditTableModel) editTable
				.getModel();
		model.setValueAt(newPath, row, 1);
	}

	// ///////////////////////////////////////////////////////////////////
	// / SimpleClickTableCellEditor
	// //////////////////////////////////////////////////////////////////

	public static class SimpleClickTableCellEditor extends
			AbstractCellEditor implements TableCellEditor {
		public static final long serialVersionUID = 0L;

		/**
		 * One text field reused for every string row; updatePath also writes the chosen path into
		 * it.
		 */
		JTextField component = new HPTextField();

		/**
		 * Rebuilt each time a multiple-choice row starts editing.
		 */
		JComboBox combo = null;

		JButton bouton = new JButton();

		RBCEditor parent = null;

		Object valueContainer = null; // Value container, a JTextField or an
		// AttributeWithMultipleChoice

		boolean modify = false;

		/**
		 * Taken from the model when editing starts; together with modify it decides whether
		 * getCellEditorValue yields a value.
		 */
		boolean multivalue = false;

		int[] needsPathChoice = null;

		/**
		 * Row being edited, set by getTableCellEditorComponent; the browse button reads it both to
		 * choose the file type and to know which row to update.
		 */
		int currentRow = -1;

		public SimpleClickTableCellEditor(RBCEditor p, int[] n) {
			super();
			valueContainer = null;
			parent = p;
			needsPathChoice = n;

			// Edit field
			component.addKeyListener(new KeyAdapter() {
				// Enter, Tab and Escape end or cancel the edit rather than change the text, so
				// they do not mark the value as modified.
				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() != KeyEvent.VK_ENTER
							&& evt.getKeyCode() != KeyEvent.VK_TAB
							&& evt.getKeyCode() != KeyEvent.VK_ESCAPE) {
						modify = true;
					}
				}
			});

			bouton.setIcon(new ImageIcon(getClass().getResource(
					"/org/galbetec/ihm/images/openitem.gif")));
			bouton.setPreferredSize((new Dimension(60, 20)));
			bouton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The index is valid whenever the button is visible, because it is only added
					// for rows inside the array whose entry is not -1; for the Image row this is
					// the picture filter.
					MediaItemFileChooser fc = new MediaItemFileChooser(
							needsPathChoice[currentRow]);
					fc.setDialogTitle("Sélection d'un fichier");
					fc.setCurrentDirectory(new File(HPConf
							.getString(HPConf.SERVICES_MULTIMEDIA_DIR)));
					fc.setSelectedFile(new File(HPConf
							.getString(HPConf.SERVICES_MULTIMEDIA_DIR)));
					// Cancelling the chooser changes nothing.
					if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fc.getSelectedFile();
						String newPath = "";
						if (selectedFile != null) {
							System.out
									.println(selectedFile.getAbsolutePath());
							newPath = selectedFile.getAbsolutePath();
							updatePath(newPath);
						}
					}
				}
			});

		}

		// Configure the component with the specified value.
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int rowIndex, int vColIndex) {

			// A fresh panel is built each time editing starts, and modify is reset so only input
			// from this edit counts.
			MediaItemEditTableModel model = (MediaItemEditTableModel) table
					.getModel();
			multivalue = model.isMultiValueAt(rowIndex);
			modify = false;
			JPanel panel = new JPanel(new BorderLayout());

			if (value instanceof String) {
				component.setText((String) value);
				panel.add(component, BorderLayout.CENTER);
				// The browse button appears only in the value column, and only for rows that have
				// an entry other than -1; the length check guards rows beyond the array.
				if (vColIndex != 0 && needsPathChoice != null
						&& needsPathChoice.length > rowIndex
						&& needsPathChoice[rowIndex] != -1)
					panel.add(bouton, BorderLayout.EAST);
				valueContainer = component;
			} else if (value instanceof AttributeWithMultipleChoice) {
				AttributeWithMultipleChoice awmc = (AttributeWithMultipleChoice) value;
				valueContainer = awmc;
				combo = new JComboBox(awmc.getChoicesArray());
				int si = awmc.getCurrentChoiceIndex();
				// When no choice is current (-1), the combo falls back to its first entry.
				if (si == -1)
					si = 0;
				combo.setSelectedIndex(si);
				combo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						modify = true;
					}
				});
				panel.add(combo, BorderLayout.CENTER);
			}
			currentRow = rowIndex;
			return panel;
		}

		/**
		 * The model is updated at once through the parent dialog, and the field gets the same
		 * text, so the value committed when editing stops matches the path already written.
		 */
		public void updatePath(String newPath) {
			parent.updateRow(newPath, currentRow);
			component.setText(newPath);
		}

		// Return the value contained in the editor.
		public Object getCellEditorValue() {
			// An untouched multi-valued row yields null instead of the text it displays.
			if (!modify && multivalue)
				return null;
			if (valueContainer instanceof AttributeWithMultipleChoice) {
				return valueContainer;
			} else if (valueContainer instanceof JTextField) {
				return component.getText();
			}
			return null;
		}

		// Editing starts on a single click.
		public boolean isCellEditable(EventObject evt) {
			if (evt instanceof MouseEvent) {
				int clickCount = 1;
				// Any mouse event with a click count of one or more qualifies, so a single click
				// starts editing; non-mouse events are always accepted.
				if (((MouseEvent) evt).getClickCount() >= clickCount)
					return true;
				else
					return false;

			} else
				return true;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// MediaItemFileChooser
	// ///////////////////////////////////////////////////////////////////
	public static class MediaItemFileChooser extends JFileChooser {

		public static final long serialVersionUID = 0L;

		/**
		 * Filled by setFileFilters and passed with extensions to the MediaFileFilter built in the
		 * constructor.
		 */
		public String description = "";

		public String extensions = "";

		int currentFileFilter = 0;

		/**
		 * Maps a type name to the configured extension list and a label; e.g. "Photo" takes
		 * SERVICES_IMAGE_EXT and yields "Fichier image (" followed by that list and ")".
		 */
		private void setFileFilters(String type) {

			if (type.equals("Music")) {
				extensions = HPConf.getString(HPConf.SERVICES_MUSIC_EXT);
				description = "Fichier audio";
				currentFileFilter = MediaItemEditDialog.EXTENSION_FILTER_BY_MUSIC;
			} else if (type.equals("Film")) {
				extensions = HPConf.getString(HPConf.SERVICES_VIDEO_EXT);
				description = "Fichier vidéo";
				currentFileFilter = MediaItemEditDialog.EXTENSION_FILTER_BY_VIDEO;
			} else if (type.equals("Photo")) {
				extensions = HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
				description = "Fichier image";
				currentFileFilter = MediaItemEditDialog.EXTENSION_FILTER_BY_PICTURE;
			}
			description += " (" + extensions + ")";
		}

		/**
		 * Directories must be selectable for approveSelection to accept a VIDEO_TS folder, hence
		 * FILES_AND_DIRECTORIES; the switch turns the numeric type into the name setFileFilters
		 * expects.
		 */
		public MediaItemFileChooser(int typeFileFilter) {
			super();
			this.currentFileFilter = typeFileFilter;
			setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			switch (typeFileFilter) {
			case MediaItemEditDialog.EXTENSION_FILTER_BY_MUSIC:
				setFileFilters("Music");
				break;
			case MediaItemEditDialog.EXTENSION_FILTER_BY_PICTURE:
				setFileFilters("Photo");
				break;
			case MediaItemEditDialog.EXTENSION_FILTER_BY_VIDEO:
				setFileFilters("Film");
				break;
			default:
			}
			MediaFileFilter mff = new MediaFileFilter(extensions, description);
			setFileFilter(mff);
		}

		/**
		 * In video mode a folder whose path ends in VIDEO_TS is not entered but stays selectable
		 * as one item; every other folder follows the default rule.
		 */
		public boolean isTraversable(File f) {
			boolean retour = true;

			if (currentFileFilter == MediaItemEditDialog.EXTENSION_FILTER_BY_VIDEO
					&& f.getAbsolutePath().endsWith("VIDEO_TS")) {
				retour = false;
			} else
				retour = super.isTraversable(f);

			return retour;
		}

		/**
		 * Accepts a regular file in any mode, or a VIDEO_TS directory only in video mode; any
		 * other directory leaves the chooser open with nothing approved.
		 */
		public void approveSelection() {
			File f = getSelectedFile();
			if (f != null
					&& (f.isDirectory()
							&& f.getAbsolutePath().endsWith("VIDEO_TS") && currentFileFilter == MediaItemEditDialog.EXTENSION_FILTER_BY_VIDEO || f
							.isFile())) {
				super.approveSelection();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// RBCSeachDialog
	// //////////////////////////////////////////////////////////////////////////////////

	public class RBCSeachDialog extends GenericDialog {
		public static final long serialVersionUID = 1L;

		/**
		 * Results table; it hides the enclosing editor's playTable of the same name, so every use
		 * inside this class refers to the search results.
		 */
		JTable playTable;

		JButton searchBtn;

		JTextField searchTxt;

		public RBCSeachDialog(JFrame frame) {
			super(frame, true);
			setFullModal(true);
			setTitle("Recherche de musiques");
		}

		/**
		 * Pressing Enter in the field and clicking the button both run searchMusics.
		 */
		public void initComponents() {
			JPanel panel = new JPanel( new BorderLayout(10,10));
			JPanel topPanel = new JPanel( new BorderLayout(5,5));
			
			topPanel.add(new JLabel( "Entrer le nom d'un artiste ou le titre d'une chanson:"), BorderLayout.NORTH);
			JPanel searchPanel = new JPanel( new BorderLayout(5,5));
			searchTxt = new HPTextField();
			searchTxt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					searchMusics();
				}
			});
			searchPanel.add(searchTxt, BorderLayout.CENTER);
			searchBtn = new JButton("rechercher");
			searchBtn.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent arg0) {
	                searchMusics();    
	            }
	        });
			searchPanel.add(searchBtn, BorderLayout.EAST);
			topPanel.add(searchPanel, BorderLayout.CENTER);
			panel.add(topPanel, BorderLayout.NORTH);

			playTable = new JTable();

			JScrollPane sc1 = new JScrollPane(playTable);
			sc1.setPreferredSize(new Dimension(500, 400));
			panel.add(sc1, BorderLayout.CENTER);

			playTable.setModel(new MediaItemTableModel(new Vector<MediaItem>(),
					new String[] { "Titre", "Artiste", "Album" }, new String[] {
							"getTitle", "getArtist", "getAlbum" },
					new String[3]));
			getContentPane().add(panel, BorderLayout.CENTER);
			
			// The OK button becomes "Ajouter" and stays disabled until at least one result row is
			// selected.
			OKBtn.setText("Ajouter");
			OKBtn.setEnabled(false);
			playTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						// Listen for when a selection has changed.
						public void valueChanged(ListSelectionEvent lse) {
							OKBtn.setEnabled(getSelectedMedias().size() > 0);
						}
					});

		}

		/**
		 * The wait cursor surrounds WaitDialog.show, which is given the search as a Runnable; a
		 * failed query prints its trace and shows an empty table, replacing earlier results.
		 */
		private void searchMusics() {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			WaitDialog.show(RBCSeachDialog.this,
					("<html>Recherche des morceaux pour:<BR>"
							+ searchTxt.getText() + "</html>"), new Runnable() {
						public void run() {
							SeeqpodService parser = new SeeqpodService();
							Vector<MediaItem> musics = new Vector<MediaItem>();
							try {
								musics = parser.getPlaylist(searchTxt.getText());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each search installs a new model instead of filling the old one.
							playTable
									.setModel(new MediaItemTableModel(
											musics,
											new String[] { "Titre", "Artiste",
													"Album" }, new String[] {
													"getTitle", "getArtist",
													"getAlbum" }, new String[3]));
						}
					});
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Same row-to-item mapping as the editor's getSelectedMedias, but returns the
		 * MediaItemCollection that addMusic iterates.
		 */
		public MediaItemCollection getSelectedMedias() {
			int rows[] = playTable.getSelectedRows();
			MediaItemCollection medias = new MediaItemCollection();
			if (rows == null || rows.length == 0)
				return medias;

			MediaItemTableModel model = (MediaItemTableModel) playTable
					.getModel();
			for (int i = 0; i < rows.length; i++) {
				// Get selected items
				medias.add(model.getMediaItem(rows[i]));
			}
			return medias;
		}
	}
}
