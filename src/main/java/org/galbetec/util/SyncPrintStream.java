package org.galbetec.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream shared by the standard output and error of every thread. PrintStream locks itself
 * around each print, and the stream is flushed at each line.
 */
public class SyncPrintStream extends PrintStream {

	public SyncPrintStream(OutputStream out) {
		super(out, true);
	}
}
