/*
 * Shows the changelog of a new version in a modal dialog and records the user's choice. The
 * constructor builds the window and blocks until the dialog is hidden. Either button goes through
 * answer, which stores the choice and hides the dialog. The caller then reads getRetour and calls
 * quitter to release the window.
 */
package org.galbetec.ihm.autoupdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog showing the changes of a new version and asking whether to download it.
 */
public class HPAutoUpdateDialog extends JDialog {

	public static final long serialVersionUID = 1L;

	/** Closing the window counts as no. */
	int retour = JOptionPane.NO_OPTION;

	/**
	 * Shows the dialog; returns once the user has answered.
	 * 
	 * @param changelog the changes of the new version
	 */
	public HPAutoUpdateDialog(String changelog) {
		super((java.awt.Frame) null, "Nouvelle version de HomePlayer", true);
		// Closing the window only hides it, so the constructor returns with retour still at
		// NO_OPTION.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("Une nouvelle version de HomePlayer est disponible. Nouveautés :"), BorderLayout.NORTH);

		JTextArea text = new JTextArea(changelog);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// Puts the caret at the start so the scroll pane opens at the top of the changelog.
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(450, 250));
		panel.add(scroll, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		south.add(new JLabel("Télécharger la nouvelle version ?"), BorderLayout.WEST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton yes = new JButton("Oui");
		yes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				answer(JOptionPane.YES_OPTION);
			}
		});
		JButton no = new JButton("Non");
		no.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				answer(JOptionPane.NO_OPTION);
			}
		});
		buttons.add(yes);
		buttons.add(no);
		south.add(buttons, BorderLayout.EAST);
		panel.add(south, BorderLayout.SOUTH);

		setContentPane(panel);
		// Pressing Enter answers yes.
		getRootPane().setDefaultButton(yes);
		pack();
		setLocationRelativeTo(null);
		// Must stay the last step: being modal, this call blocks until answer or the close box
		// hides the dialog.
		setVisible(true);
	}

	/**
	 * Hides rather than disposes, so getRetour can still be read afterwards.
	 */
	void answer(int retour) {
		this.retour = retour;
		setVisible(false);
	}

	/**
	 * @return JOptionPane.YES_OPTION or JOptionPane.NO_OPTION
	 */
	public int getRetour() {
		return retour;
	}

	/**
	 * Closes the dialog.
	 */
	public void quitter() {
		dispose();
	}
}
