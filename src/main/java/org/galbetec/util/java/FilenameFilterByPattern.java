package org.galbetec.util.java;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the names matching a regular expression (the whole name must match).
 */
public class FilenameFilterByPattern implements FilenameFilter {

	private final Pattern pattern;

	public FilenameFilterByPattern(String regex) {
		this.pattern = Pattern.compile(regex);
	}

	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}

	/**
	 * True when the file, given with its path, matches the pattern: its name or its whole path.
	 */
	public boolean acceptInto(File file, String path) {
		return pattern.matcher(file.getName()).matches() || (path != null && pattern.matcher(path).matches());
	}
}
