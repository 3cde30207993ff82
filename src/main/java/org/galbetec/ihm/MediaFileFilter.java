package org.galbetec.ihm;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and the files whose extension is in a list.
 */
public class MediaFileFilter extends FileFilter {

	ArrayList<String> suffixes = new ArrayList<String>();

	String description;

	/**
	 * @param extensions comma separated extensions without dots, as in the configuration
	 * @param description text shown in the file chooser
	 */
	public MediaFileFilter(String extensions, String description) {
		this.description = description;
		if (extensions != null) {
			String[] exts = extensions.split(",");
			for (int i = 0; i < exts.length; i++) {
				String ext = exts[i].trim().toLowerCase();
				if (!ext.equals(""))
					suffixes.add("." + ext);
			}
		}
	}

	/**
	 * An empty list of extensions accepts every file.
	 */
	public boolean accept(File f) {
		if (f.isDirectory() || suffixes.isEmpty())
			return true;
		String name = f.getName().toLowerCase();
		for (String suffix : suffixes) {
			if (name.endsWith(suffix))
				return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
