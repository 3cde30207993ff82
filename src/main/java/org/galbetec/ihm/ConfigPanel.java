package org.galbetec.ihm;

import javax.swing.JPanel;

/**
 * The fields of the "Préférences" window.
 */
public class ConfigPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public ConfigPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Loads the fields from the configuration.
	 */
	public void initialize() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Writes the fields into the configuration; the caller saves it.
	 */
	public void updateConfig() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
