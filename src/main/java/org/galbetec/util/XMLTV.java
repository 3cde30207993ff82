package org.galbetec.util;

import java.io.File;
import java.io.IOException;

/**
 * The TV programme in XMLTV format, and the names of its channels.
 */
public class XMLTV {

	/**
	 * Loads an XMLTV file into the TV programme.
	 */
	public static void update(File xmltvFile, boolean clear) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Guide channel name of a Freebox channel title, never null.
	 */
	public static String getFreeboxChannelToProgChannel(String freeboxChannel) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
