package org.galbetec.ihm.autoupdate;

import javax.swing.JDialog;

/**
 * Modal dialog showing the changes of a new version and asking whether to download it.
 */
public class HPAutoUpdateDialog extends JDialog {

	public static final long serialVersionUID = 1L;

	/**
	 * Shows the dialog; returns once the user has answered.
	 * 
	 * @param changelog the changes of the new version
	 */
	public HPAutoUpdateDialog(String changelog) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return JOptionPane.YES_OPTION or JOptionPane.NO_OPTION
	 */
	public int getRetour() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Closes the dialog.
	 */
	public void quitter() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
