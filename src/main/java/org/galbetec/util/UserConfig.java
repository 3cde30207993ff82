package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's own settings, read from and saved to the INI file hp_config.ini in the user home of
 * the program (IOUtil.getHPUserHome()). A missing file gives an empty configuration. HPConf reads
 * these values before the defaults of bases/config.ini.
 */
public class UserConfig extends Config {

	public static final String FILE_NAME = "hp_config.ini";

	private static UserConfig instance = null;

	/** The file this configuration was read from and is saved to. */
	private final File file;

	private UserConfig(File file) {
		this.file = file;
	}

	/**
	 * Loaded on first call from the user home of the program. When that folder changes (option
	 * -home, IOUtil.setHPUserHome), the next call loads the file of the new folder.
	 */
	public static synchronized UserConfig shareInstance() {
		if (instance == null) {
			File current = getFile();
			instance = new UserConfig(current);
			if (current != null && current.isFile()) {
				try {
					InputStream in = new FileInputStream(current);
					try {
						instance.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// the values read before the faulty line are kept
					System.out.println("Error reading the user configuration " + current + " : " + e);
				}
			}
		}
		return instance;
	}

	/**
	 * The user home changed: the next call loads the file of the new folder.
	 */
	static synchronized void forget() {
		instance = null;
	}

	private static File getFile() {
		File home = IOUtil.getHPUserHome();
		return home == null ? null : new File(home, FILE_NAME);
	}

	/**
	 * Saves the settings to the user's file.
	 */
	public synchronized void dump() throws IOException {
		if (file == null) {
			throw new IOException("No user home to save the user configuration in");
		}
		OutputStream out = new FileOutputStream(file);
		try {
			dump(out);
		} finally {
			out.close();
		}
	}
}
