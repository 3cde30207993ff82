package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options as HomePlayer.main reads them.
 */
class HPArgsTest {

	@TempDir
	Path dir;

	@Test
	void logGoesToTheLogFolder() throws Exception {
		String home = dir.resolve("home").toString();
		String logs = Files.createDirectory(dir.resolve("logs")).toString();
		HomePlayer.hpArgs = new HPArgs(new String[] { "-home", home, "-unknown", "-LogDir", logs, "-nosystray" });
		IOUtil.setHPUserHome(HomePlayer.hpArgs.getHPHomeDir());
		assertTrue(HomePlayer.hpArgs.isNoSystray());
		assertFalse(HomePlayer.hpArgs.isServerOnly() || HomePlayer.hpArgs.isDevMode());
		assertEquals(new File(logs), HomePlayer.getLogDir());

		PrintStream out = System.out;
		PrintStream err = System.err;
		PrintStream log;
		try {
			HomePlayer.initializeTraceLog();
			log = System.out;
			System.out.println("trace");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		log.close();
		assertEquals("trace" + System.lineSeparator(),
				new String(Files.readAllBytes(dir.resolve("logs/homeplayer_log.txt")), Charset.defaultCharset()));
		// -dev keeps the console
		HomePlayer.hpArgs = new HPArgs(new String[] { "-dev" });
		HomePlayer.initializeTraceLog();
		assertSame(out, System.out);
	}
}
