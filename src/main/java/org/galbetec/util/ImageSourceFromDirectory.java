package org.galbetec.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
	 * Never null: a missing or unreadable directory gives an empty array.
	 */
	public URL[] getImages() {
		List<URL> urls = new ArrayList<URL>();
		addImages(directory, urls);
		return urls.toArray(new URL[urls.size()]);
	}

	private void addImages(File dir, List<URL> urls) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recursive)
					addImages(files[i], urls);
			} else if (filter.accept(dir, files[i].getName())) {
				try {
					urls.add(files[i].toURI().toURL());
				} catch (MalformedURLException e) {
					System.out.println("ImageSourceFromDirectory: bad file name " + files[i]);
				}
			}
		}
	}
}
