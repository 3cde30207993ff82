package org.galbetec.ihm;

import javax.swing.JPanel;

/**
 * List of the scheduled recordings, to add, edit and remove them.
 */
public class RecorderPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	public RecorderPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Adds a recording of a channel between two times of the TV guide.
	 */
	public void addRecord(String channelName, String start, String stop) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
