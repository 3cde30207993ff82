/*
 * Builds the preferences form as tabs of label and editor rows, each row bound to one HPConf.Param
 * through a Field that copies the stored value into its component and back. The constructor fills
 * the tabs in turn: newPage starts a tab and resets the row counter, then add and note append rows
 * to that current page, so they must follow a newPage call. Each added Field is also kept, in
 * order, in the fields vector, which initialize and updateConfig walk to load every editor or
 * write every value back.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.galbetec.util.HPConf;

/**
 * The fields of the "Préférences" window.
 */
public class ConfigPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * One setting and the component that edits it.
	 */
	abstract static class Field {
		/**
		 * Configuration key that load reads and save writes.
		 */
		HPConf.Param param;

		Field(HPConf.Param param) {
			this.param = param;
		}

		/**
		 * Component placed in the editor column of the page; it may wrap the editor, as PathField
		 * returns a panel holding the text field and its button.
		 */
		abstract JComponent getComponent();

		abstract void load();

		abstract void save();
	}

	static class TextField extends Field {
		JTextField text;

		TextField(HPConf.Param param, JTextField text) {
			super(param);
			this.text = text;
		}

		JComponent getComponent() {
			return text;
		}

		void load() {
			text.setText(HPConf.getString(param));
			// Moves the caret to the start so that a long value, such as a folder list, shows its
			// beginning in the 180-pixel field rather than its end.
			text.setCaretPosition(0);
		}

		void save() {
			// Leading and trailing spaces typed by the user are not stored.
			HPConf.set(param, text.getText().trim());
		}
	}

	/**
	 * A file or folder name, with a button opening a chooser; a folder chosen for a list of
	 * folders is added to it.
	 */
	static class PathField extends TextField {
		JPanel panel = new JPanel(new BorderLayout(2, 0));

		PathField(HPConf.Param param, final int mode, final boolean list) {
			super(param, new HPTextField());
			JButton browse = new JButton("...");
			browse.setMargin(new Insets(0, 4, 0, 4));
			browse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					chooser.setFileSelectionMode(mode);
					chooser.setApproveButtonText("Sélectionner");
					String current = text.getText().trim();
					// A list holds several comma-separated folders, so only a single path is
					// preselected in the chooser.
					if (!list && !current.equals(""))
						chooser.setSelectedFile(new File(current));
					// Cancelling or closing the chooser leaves the text as it was.
					if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION)
						return;
					String path = chooser.getSelectedFile().getAbsolutePath();
					// With "C:\a" in a list field, choosing C:\b gives "C:\a,C:\b"; for a single
					// path, or an empty list, the choice replaces the text.
					text.setText(list && !current.equals("") ? current + "," + path : path);
				}
			});
			panel.setOpaque(false);
			panel.add(text, BorderLayout.CENTER);
			panel.add(browse, BorderLayout.EAST);
		}

		JComponent getComponent() {
			return panel;
		}
	}

	static class BoolField extends Field {
		JCheckBox box = new JCheckBox();

		BoolField(HPConf.Param param) {
			super(param);
			box.setOpaque(false);
		}

		JComponent getComponent() {
			return box;
		}

		void load() {
			box.setSelected(HPConf.getBool(param));
		}

		void save() {
			HPConf.set(param, box.isSelected());
		}
	}

	/**
	 * A whole number; a stored value that is not one shows the minimum.
	 */
	static class IntField extends Field {
		JSpinner spinner;

		IntField(HPConf.Param param, int min, int max) {
			super(param);
			// The spinner starts at min with a step of 1; the "#" pattern shows plain digits with
			// no grouping separator, so port 8080 is not shown as "8,080".
			spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
			spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		}

		JComponent getComponent() {
			return spinner;
		}

		void load() {
			SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
			int value;
			try {
				value = HPConf.getInt(param);
			} catch (NumberFormatException e) {
				// An unparsable stored value falls back to the minimum, so the spinner always gets
				// a number.
				value = ((Number) model.getMinimum()).intValue();
			}
			// Clamps into [min, max]: a port stored as 70000 shows 65535 and one stored as 0 shows
			// 1; a later save then writes the clamped value.
			value = Math.max(value, ((Number) model.getMinimum()).intValue());
			value = Math.min(value, ((Number) model.getMaximum()).intValue());
			spinner.setValue(value);
		}

		void save() {
			HPConf.set(param, ((Number) spinner.getValue()).intValue());
		}
	}

	/**
	 * One of a few values; a stored value out of the list is added to it.
	 */
	static class ChoiceField extends Field {
		JComboBox combo;

		ChoiceField(HPConf.Param param, String[] choices) {
			super(param);
			combo = new JComboBox(choices);
		}

		JComponent getComponent() {
			return combo;
		}

		void load() {
			String value = HPConf.getString(param);
			boolean found = false;
			for (int i = 0; i < combo.getItemCount(); i++)
				found |= combo.getItemAt(i).equals(value);
			if (!found)
				combo.addItem(value);
			combo.setSelectedItem(value);
		}

		void save() {
			HPConf.set(param, (String) combo.getSelectedItem());
		}
	}

	/**
	 * Every field in the order it was added; initialize and updateConfig iterate over it.
	 */
	Vector<Field> fields = new Vector<Field>();

	JTabbedPane tabs;

	/** The tab being filled by the add methods. */
	JPanel page;

	/**
	 * Next free grid row on the current page, reset to 0 by newPage and incremented by add and
	 * note.
	 */
	int row;

	public ConfigPanel() {
		super(new BorderLayout());
		tabs = new JTabbedPane();

		// Tabs appear in the order of the newPage calls, and each add or note below goes to the
		// last page opened.
		newPage("Général");
		add("Port du serveur web (FreePlayer)", new IntField(HPConf.OPTIONS_HTTPPORT, 1, 65535));
		add("Afficher les erreurs dans l'icône", new BoolField(HPConf.SERVICES_GESTION_ERREURS));
		add("Lecteur multimédia sur l'ordinateur", new BoolField(HPConf.IHM_ACTIVEPLAYER));
		add("Lecteur DVD", text(HPConf.DVD_DRIVE));
		add("Lecteur CD audio", text(HPConf.CDDA_DRIVE));
		note("Le port du serveur web est pris en compte au prochain démarrage.");

		newPage("Médias");
		add("Dossiers des vidéos", new PathField(HPConf.SERVICES_VIDEO_DIRS, JFileChooser.DIRECTORIES_ONLY, true));
		add("Dossiers des musiques", new PathField(HPConf.SERVICES_MUSIC_DIRS, JFileChooser.DIRECTORIES_ONLY, true));
		add("Dossiers des photos", new PathField(HPConf.SERVICES_IMAGE_DIRS, JFileChooser.DIRECTORIES_ONLY, true));
		add("Synchroniser toutes les (min)", new IntField(HPConf.SERVICES_UPDATE_TIME, 0, 100000));
		add("Fichiers ignorés (*.bak;tmp*)", text(HPConf.SERVICES_FILTER_SYNCHRO));
		add("Extensions des vidéos", text(HPConf.SERVICES_VIDEO_EXT));
		add("Extensions des musiques", text(HPConf.SERVICES_MUSIC_EXT));
		add("Extensions des photos", text(HPConf.SERVICES_IMAGE_EXT));
		add("Règles de nommage des musiques", text(HPConf.OPTIONS_MP3PATTERN));
		add("Règles de nommage des photos", text(HPConf.OPTIONS_IPTCPATTERN));
		note("Listes séparées par des virgules; 0 minute: pas de synchronisation.");

		newPage("Bibliothèque");
		add("Musiques", text(HPConf.IHM_ARBORESCENCE_MUSIQUE));
		add("Photos", text(HPConf.IHM_ARBORESCENCE_PHOTO));
		add("Films", text(HPConf.IHM_ARBORESCENCE_FILM));
		add("Clips vidéo", text(HPConf.IHM_ARBORESCENCE_WEBCLIPS));
		add("Freebox TV", text(HPConf.IHM_ARBORESCENCE_FREEBOXTV));
		add("Podcasts", text(HPConf.IHM_ARBORESCENCE_PODCAST));
		add("Mes Radios", text(HPConf.IHM_ARBORESCENCE_WEBRADIO));
		add("Mes TVs", text(HPConf.IHM_ARBORESCENCE_WEBTV));
		add("Vidéos web", text(HPConf.IHM_ARBORESCENCE_WEBVIDEOSTREAM));
		add("Actualités RSS", text(HPConf.IHM_ARBORESCENCE_RSS));
		add("Sites TV", text(HPConf.IHM_ARBORESCENCE_TELESITE));
		note("Classement de chaque bibliothèque, par exemple: Genre,Artiste,Album.");

		newPage("VLC");
		add("Programme VLC", new PathField(HPConf.VLC_EXE, JFileChooser.FILES_ONLY, false));
		add("Port de l'interface HTTP", new IntField(HPConf.VLC_HTTP_PORT, 1, 65535));
		add("Son aussi sur l'ordinateur", new BoolField(HPConf.VLC_SOUND_REDIRECT));
		// The range includes negative values, unlike the other delays and margins.
		add("Décalage du son (ms)", new IntField(HPConf.VLC_SOUND_REDIRECT_DELAY, -100000, 100000));
		add("Son stéréo", new BoolField(HPConf.SERVICES_STEREO_MODE));
		add("Taille des sous-titres", new IntField(HPConf.SUBTITLES_SIZE, 1, 200));
		add("Marge des sous-titres", new IntField(HPConf.SUBTITLES_MARGIN, 0, 500));
		add("Couleur des sous-titres (RVB)", text(HPConf.SUBTITLES_COLOR));

		newPage("Enregistrement");
		add("Marge avant (min)", new IntField(HPConf.VLC_REC_PRETIME, 0, 120));
		add("Marge après (min)", new IntField(HPConf.VLC_REC_POSTTIME, 0, 240));
		add("Format vidéo", new ChoiceField(HPConf.VLC_REC_MUX, new String[] { "ts", "ps" }));
		add("Format des radios", new ChoiceField(HPConf.VLC_REC_AMUX, new String[] { "raw", "ogg", "wav" }));
		add("Débit des radios (kb/s)", new IntField(HPConf.VLC_REC_ARATE, 8, 512));
		add("Port de la VLC d'enregistrement", new IntField(HPConf.VLC_REC_HTTP_PORT, 1, 65535));

		newPage("FTP");
		add("Activer le FTP de la Freebox HD", new BoolField(HPConf.FTP_ACTIVATED));
		add("Serveur", text(HPConf.FTP_HOST));
		// The password field is still a JTextField, so TextField loads and saves it like any text,
		// only masking it on screen.
		add("Mot de passe", new TextField(HPConf.FTP_PASSWD, new JPasswordField()));

		newPage("Accès distant");
		add("Transcoder", new BoolField(HPConf.REMOTE_TRANSCODE));
		add("Codec vidéo", new ChoiceField(HPConf.REMOTE_VCODEC, new String[] { "mp4v", "mp2v", "h264", "WMV2", "FLV1" }));
		add("Codec audio", new ChoiceField(HPConf.REMOTE_ACODEC, new String[] { "mp4a", "mpga", "mp3", "wma", "vorb" }));
		add("Débit vidéo (kb/s)", new IntField(HPConf.REMOTE_V_V_BITRATE, 16, 20000));
		add("Débit audio (kb/s)", new IntField(HPConf.REMOTE_V_A_BITRATE, 8, 512));
		add("Largeur", new IntField(HPConf.REMOTE_V_WIDTH, 16, 4096));
		add("Hauteur", new IntField(HPConf.REMOTE_V_HEIGHT, 16, 4096));
		add("Images par seconde", text(HPConf.REMOTE_V_FPS));
		add("Débit des musiques (kb/s)", new IntField(HPConf.REMOTE_MUSIC_A_BITRATE, 8, 512));

		newPage("Diaporama");
		add("Afficher la pochette", new BoolField(HPConf.OPTIONS_MUSIC_DISPLAY_COVER));
		add("Images du dossier de la musique", new BoolField(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT));
		add("Images du dossier", new PathField(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_SPEC, JFileChooser.DIRECTORIES_ONLY, false));
		add("Filtre des images", text(HPConf.OPTIONS_MUSIC_FILEFILTER));
		add("Durée d'une image (s)", new IntField(HPConf.SLIDESHOW_DELAY, 1, 3600));

		// The tab pane is added once all pages are built.
		add(tabs, BorderLayout.CENTER);
	}

	static TextField text(HPConf.Param param) {
		return new TextField(param, new HPTextField());
	}

	void newPage(String title) {
		// Column 0 holds the labels and column 1 the editors.
		page = new JPanel(new GridBagLayout());
		page.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		row = 0;
		// Putting the page at the north of a BorderLayout keeps the rows at the top of a taller
		// tab instead of centred, while the scroll pane handles a page taller than the tab.
		JPanel top = new JPanel(new BorderLayout());
		top.add(page, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(top);
		scroll.setBorder(null);
		tabs.addTab(title, scroll);
	}

	void add(String label, Field field) {
		fields.add(field);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		page.add(new JLabel(label), c);
		c.gridx = 1;
		// All extra width goes to the editor column.
		c.weightx = 1;
		// Check boxes keep their natural size; other editors stretch across the column.
		c.fill = field instanceof BoolField ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
		JComponent component = field.getComponent();
		// A fixed preferred width of 180 lines the editors up and stops a long value from widening
		// the page; the height is kept.
		component.setPreferredSize(new Dimension(field instanceof BoolField ? component.getPreferredSize().width : 180,
				component.getPreferredSize().height));
		page.add(component, c);
	}

	void note(String text) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		// The note spans both the label and the editor columns.
		c.gridwidth = 2;
		c.insets = new Insets(8, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel(text);
		// The note is drawn in a smaller 10-point font, below a larger top inset that separates it
		// from the rows.
		label.setFont(label.getFont().deriveFont(10f));
		page.add(label, c);
	}

	/**
	 * Loads the fields from the configuration.
	 */
	public void initialize() {
		// Fields load in the order they were added, across all tabs.
		for (Field field : fields)
			field.load();
	}

	/**
	 * Writes the fields into the configuration; the caller saves it.
	 */
	public void updateConfig() {
		// Each field writes its current component value, including fields on tabs the user never
		// opened.
		for (Field field : fields)
			field.save();
	}
}
