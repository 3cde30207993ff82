package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream copies. The output is never closed.
 */
public class StreamUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void copy(Reader in, Writer out) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The whole content of the stream as text.
	 */
	public static String toString(InputStream in) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
