package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
public class PhotoUpdateInfoDialog extends GenericDialog {
	public static final long serialVersionUID = 1;
	Vector<JRadioButton> predefinedFormat;
	JTextField pattern;
	JPanel listBox;
	JCheckBox label;
	JCheckBox iptcLabel;

	/**
	 * Creates new form PhotoUpdateInfoDialog
	 */
	public PhotoUpdateInfoDialog(Frame frame) {
		super(frame, true);
	}

	protected void initComponents() {
		// Same form as the music dialog without the cover box: the IPTC box on top, then the
		// naming-rule box and its patterns.
		setTitle("Mise à jour des propriétés des photos");
		// Global panel
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		// IPTC
		iptcLabel = new JCheckBox("Mettre à jours 'Genre' avec les mots clés dans le fichier (IPTC)");
		panel.add(iptcLabel, BorderLayout.NORTH);

		// FILE NAME
		JPanel panel1 = new JPanel(new BorderLayout(5, 5));
		label = new JCheckBox("Mettre à jour aussi l'information en utilisant la règle de nomage suivante:");
		// Fires only on user clicks, not on setSelected, so update() enables the list itself.
		label.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setEnabledDeep(listBox, label.isSelected());
			}
		});
		panel1.add(label, BorderLayout.NORTH);

		// Comma-separated IPTC patterns; an empty setting gives one empty pattern.
		String[] patterns = HPConf.getString(HPConf.OPTIONS_IPTCPATTERN).split(",");

		// One row per pattern plus the free-text row, e.g. three patterns give 4 rows.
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
		// Unlabelled choice meaning "use the text typed in the field".
		JRadioButton uradio = new JRadioButton();
		bg.add(uradio);
		uradio.setText("");
		upanel.add(uradio, BorderLayout.WEST);
		pattern = new HPTextField();
		upanel.add(pattern, BorderLayout.CENTER);
		listBox.add(upanel);

		panel1.add(listBox, BorderLayout.CENTER);
		panel.add(panel1, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.CENTER);

		// Exactly one choice starts selected, the first pattern if any exist.
		if (predefinedFormat.size() == 0){
			uradio.setSelected(true);
		}else{
			predefinedFormat.firstElement().setSelected(true);
		}
	}

	/**
	 * Mise à jour de la liste des élements.
	 * @param items les élements à mettre à jour.
	 * @return Renvoi le mode de validation (OK ou CANCEL) : {@link GenericDialog#BUTTON_OK} ou {@link GenericDialog#BUTTON_CANCEL}
	 */
	public int update(Vector items) {
		// Both boxes are checked again on every call; the items argument is not read.
		iptcLabel.setSelected(true);
		label.setSelected(true);
		setEnabledDeep(listBox, true);
		return showDialog();
	}

	/**
	 * Mettre à jour l'information à partir des mots clés.
	 * @return T pour mettre à jour l'information à partir des mots clés.
	 */
	public boolean checkIPTC() {
		return iptcLabel.isSelected();
	}

	/**
	 * Mettre à jour l'information à partir de l'emplacement du fichier.
	 * @return T pour mettre à jour l'information à partir de l'emplacement du fichier.
	 */
	public boolean checkFilePath() {
		return label.isSelected();
	}

	/**
	 * Renvoi le mode de remplissage.
	 * @return le mode de remplissage.
	 */
	public String getPattern() {
		// A selected predefined pattern wins over the text field, which may be returned empty.
		for (int i = 0; i < predefinedFormat.size(); i++) {
			JRadioButton radio = predefinedFormat.elementAt(i);
			if (radio.isSelected()) {
				return radio.getText();
			}
		}
		return pattern.getText();
	}

	/** Definition de l'action à respecter lors du clique sur le bouton ok.
	 * @return Définit si le formulaire renvoi un résultat valide.
	 */
	public boolean doOK() {
		// OK is always accepted without checks.
		return true;
	}
}
