package org.galbetec.ihm;

import javax.swing.JPanel;

/**
 * Guide TV: the programmes of the channels, from which a recording can be scheduled.
 */
public class ProgTVPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * True to show only the channels of the bouquet.
	 */
	boolean bouquetProgram = false;

	public ProgTVPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void setBouquetProgram(boolean bouquetProgram) {
		this.bouquetProgram = bouquetProgram;
	}

	public boolean isBouquetProgram() {
		return bouquetProgram;
	}
}
