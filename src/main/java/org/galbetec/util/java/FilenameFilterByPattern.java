package org.galbetec.util.java;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names matching a regular expression.
 */
public class FilenameFilterByPattern implements FilenameFilter {

	public FilenameFilterByPattern(String regex) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean accept(File dir, String name) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * True when the file, given with its path, matches the pattern.
	 */
	public boolean acceptInto(File file, String path) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
