package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.galbetec.util.HPConf;

/**
 * @hidden
 */
public class MusicUpdateInfoDialog extends GenericDialog {
	public static final long serialVersionUID = 1;
	Vector<JRadioButton> predefinedFormat;
	JTextField pattern;
	JPanel listBox;
	JCheckBox label;
	JCheckBox id3label;
	JCheckBox pochette;

	/**
	 * Creates new form MusicUpdateInfoDialog
	 */
	public MusicUpdateInfoDialog(Frame frame) {
		super(frame, true);
	}

	protected void initComponents() {
		// Layout: the ID3 box on top, the naming-rule box with its pattern list in the middle, the
		// cover box at the bottom.
		setTitle("Mise à jour des propriétés des musiques");
		// Global panel
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		// ID3TAG
		id3label = new JCheckBox("Extraire l'information dans le fichier (ID3TAG)");
		panel.add(id3label, BorderLayout.NORTH);

		// FILE NAME
		JPanel panel1 = new JPanel(new BorderLayout(5, 5));
		label = new JCheckBox("<html>Si l'information n'est pas disponible dans le fichier (ID3TAG),<BR>utiliser la regle de nomage suivante:</html>");
		// Fires only on user clicks, not on setSelected, so update() enables the list itself.
		label.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setEnabledDeep(listBox, label.isSelected());
			}
		});
		panel1.add(label, BorderLayout.NORTH);
		panel.add(id3label, BorderLayout.NORTH);

		// POCHETTE
		pochette = new JCheckBox("Mettre à jour la pochette");
		pochette.setSelected(false);
		// Patterns are comma separated in the configuration; an empty setting still gives one
		// pattern, the empty string.
		String[] patterns = HPConf.getString(HPConf.OPTIONS_MP3PATTERN).split(",");

		// One grid row per pattern plus one for the free-text row, e.g. "a,b" gives 3 rows.
		listBox = new JPanel(new GridLayout((patterns != null ? patterns.length : 0) + 1, 1));
		ButtonGroup bg = new ButtonGroup();
		predefinedFormat = new Vector<JRadioButton>();
		for (int i = 0; patterns != null && i < patterns.length; i++) {
			JRadioButton radio = new JRadioButton();
			bg.add(radio);
			radio.setText(patterns[i]);
			listBox.add(radio);
			predefinedFormat.addElement(radio);
		}

		JPanel upanel = new JPanel(new BorderLayout());
		// This radio has no label; choosing it makes the text field's content the pattern.
		JRadioButton uradio = new JRadioButton();
		bg.add(uradio);
		uradio.setText("");
		upanel.add(uradio, BorderLayout.WEST);
		pattern = new HPTextField();
		upanel.add(pattern, BorderLayout.CENTER);
		listBox.add(upanel);

		panel1.add(listBox, BorderLayout.CENTER);
		panel.add(panel1, BorderLayout.CENTER);
		panel.add(pochette, BorderLayout.SOUTH);
		getContentPane().add(panel, BorderLayout.CENTER);

		// One choice is always selected: the first predefined pattern, or the free-text row when
		// there is none.
		if (predefinedFormat.size() == 0){
			uradio.setSelected(true);
		}else{
			predefinedFormat.firstElement().setSelected(true);
		}
	}

	/**
	 * Mise à jour de la liste des éléments.
	 * @param items les éléments à mettre à jour.
	 * @return Renvoi le mode de validation (OK ou CANCEL) : {@link GenericDialog#BUTTON_OK} ou {@link GenericDialog#BUTTON_CANCEL}
	 */
	public int update(Vector items) {
		// Both boxes are checked again on every call; the cover box keeps the user's last choice.
		// The items argument is not read.
		id3label.setSelected(true);
		label.setSelected(true);
		setEnabledDeep(listBox, true);
		return showDialog();
	}

	/**
	 * Mettre à jour l'information à partir du fichier (ID3TAG).
	 * @return T pour mettre à jour l'information à partir du fichier (ID3TAG).
	 */
	public boolean checkID3() {
		return id3label.isSelected();
	}

	/**
	 * Mettre à jour l'information à partir de l'emplacement du fichier.
	 * @return T pour mettre à jour l'information à partir de l'emplacement du fichier.
	 */
	public boolean checkFilePath() {
		return label.isSelected();
	}

	/**
	 * Mettre à jour les pochettes.
	 * @return T pour mettre à jour les pochettes.
	 */
	public boolean isUpdateCover() {
		return pochette.isSelected();
	}

	/**
	 * Renvoi le mode de remplissage.
	 * @return le mode de remplissage.
	 */
	public String getPattern() {
		// The selected predefined pattern wins; otherwise the text field is returned, even when
		// empty.
		Iterator iterator = predefinedFormat.iterator();
		JRadioButton radio = null;
		while (iterator.hasNext()) {
			radio = (JRadioButton) iterator.next();
			if (radio.isSelected()) {
				return radio.getText();
			}
		}
		return pattern.getText();
	}

	/** 
	 * Definition de l'action à respecter lors du clique sur le bouton ok.
	 * @return Définit si le formulaire renvoi un résultat valide.
	 */
	public boolean doOK() {
		// OK is always accepted; nothing is validated.
		return true;
	}
}
