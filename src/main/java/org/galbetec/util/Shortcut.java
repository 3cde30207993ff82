package org.galbetec.util;

import java.io.File;
import java.io.IOException;

/**
 * A Windows shortcut (.lnk file) and the file it points to.
 */
public class Shortcut {

	/**
	 * Reads a .lnk file.
	 * @throws IOException when the file cannot be read or is not a shortcut
	 */
	public static Shortcut getShortcutFromLnkFile(File lnkFile) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return the file the shortcut points to
	 */
	public File getFile() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @return the .lnk file itself
	 */
	public File getShortcutFile() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getName() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
