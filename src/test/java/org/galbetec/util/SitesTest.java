package org.galbetec.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import sitesstub.SitesStub;

/**
 * Base of the tests of the web-site clients: the sites stand-in, started once as this JVM's HTTP
 * proxy, and a user home of each test class's own.
 */
public abstract class SitesTest {

	@TempDir
	protected static Path home;

	private static SitesStub sites;

	@BeforeAll
	static void startSites() throws IOException {
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(SitesTest.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		IOUtil.setHPUserHome(home.toString());
		if (sites == null) {
			sites = SitesStub.startAsProxy(new File("stubs/sites/catalogue"), 0);
		}
	}
}
