package org.galbetec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stream copies. The input is read to its end and closed; the output is flushed, never closed.
 */
public class StreamUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			in.transferTo(out);
			out.flush();
		} finally {
			in.close();
		}
	}

	public static void copy(Reader in, Writer out) throws IOException {
		try {
			in.transferTo(out);
			out.flush();
		} finally {
			in.close();
		}
	}

	/**
	 * The whole content of the stream as UTF-8 text, exactly (no line ending added or removed).
	 */
	public static String toString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
