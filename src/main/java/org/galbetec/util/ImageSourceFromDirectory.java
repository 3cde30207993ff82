package org.galbetec.util;

import java.io.File;
import java.net.URL;

import org.galbetec.util.java.FilenameFilterByPattern;

/**
 * The files of a directory (and of its sub-directories if recursive) accepted by a filter.
 */
public class ImageSourceFromDirectory implements ImageSource {

	private File directory;
	private boolean recursive;
	private FilenameFilterByPattern filter;

	public ImageSourceFromDirectory(File directory, boolean recursive, FilenameFilterByPattern filter) {
		this.directory = directory;
		this.recursive = recursive;
		this.filter = filter;
	}

	/**
	 * Never null.
	 */
	public URL[] getImages() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
