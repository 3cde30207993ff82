/*
 * Checks how ErreursManager records a settings save that fails. Errors are read from the start of
 * its history and filtered by label, since other tests in the same JVM may have recorded errors of
 * their own.
 */
package org.galbetec.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErreurTest {

	/**
	 * A settings file that cannot be written: each save reports the same error, which is
	 * collected once and counted twice.
	 */
	@Test
	void sameErrorTwiceIsOneErrorCountedTwice(@TempDir Path home) throws Exception {
		// A directory under the settings file's name makes opening it for writing fail, which is
		// where the FileNotFoundException in the debug string comes from.
		Files.createDirectory(home.resolve(UserConfig.FILE_NAME));
		IOUtil.setHPUserHome(home.toString());
		// saveSilently does not throw here; the failure only shows in ErreursManager.
		HPConf.saveSilently();
		HPConf.saveSilently();

		List<Erreur> erreurs = ErreursManager.getErrorsFromBeginning().stream()
				.filter(e -> e.getErrorLabel().equals("Impossible de sauvegarder la configuration"))
				.collect(Collectors.toList());
		assertEquals(1, erreurs.size());
		Erreur erreur = erreurs.get(0);
		assertEquals(2, erreur.getNumberOfTime());
		assertEquals(4, erreur.getGravite());
		assertEquals(Cause.UNKOWN, erreur.getCause());
		assertTrue(erreur.messageCanBeShown());
		assertTrue(erreur.toDebugString().contains("FileNotFoundException"));
	}
}
