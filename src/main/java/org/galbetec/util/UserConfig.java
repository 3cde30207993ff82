package org.galbetec.util;

import java.io.IOException;

/**
 * The user's own settings, read from and saved to a file in the user home of the program. A
 * missing file gives an empty configuration.
 */
public class UserConfig extends Config {

	public static UserConfig shareInstance() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Saves the settings to the user's file.
	 */
	public void dump() throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
