package org.galbetec.ihm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and the files whose extension is in a list.
 */
public class MediaFileFilter extends FileFilter {

	/**
	 * @param extensions comma separated extensions without dots, as in the configuration
	 * @param description text shown in the file chooser
	 */
	public MediaFileFilter(String extensions, String description) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean accept(File f) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getDescription() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
