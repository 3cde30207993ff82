package org.galbetec.util.java;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Accepts the files whose extension is in a list (without the dot, in any case).
 */
public class FilenameFilterByExtension implements FilenameFilter, FileFilter {

	public FilenameFilterByExtension(String[] extensions) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean accept(File dir, String name) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean accept(File file) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
