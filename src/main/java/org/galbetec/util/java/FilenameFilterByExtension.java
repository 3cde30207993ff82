package org.galbetec.util.java;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Accepts the files whose extension is in a list (without the dot, in any case): with "jpg",
 * "photo.JPG" is accepted, "jpg" and "photo.jpeg" are not.
 */
public class FilenameFilterByExtension implements FilenameFilter, FileFilter {

	private final String[] extensions;

	/**
	 * @param extensions null accepts nothing
	 */
	public FilenameFilterByExtension(String[] extensions) {
		this.extensions = extensions == null ? new String[0] : extensions;
	}

	public boolean accept(File dir, String name) {
		String lower = name.toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			String ext = extensions[i].trim().toLowerCase();
			if (ext.length() > 0 && lower.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	public boolean accept(File file) {
		return accept(file.getParentFile(), file.getName());
	}
}
