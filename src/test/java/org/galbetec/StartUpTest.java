package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.galbetec.data.WEBRadio;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server-only start (README "Start", second line) in a fresh user home, through HomePlayer.main.
 */
class StartUpTest {

	@TempDir
	Path home;

	@AfterEach
	void stop() {
		HomePlayer.stopTomcat();
	}

	@Test
	void serverOnlyStartCreatesTheDatabaseAndServesTheHomePage() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(home.resolve("hp_config.ini"), "[Options]\nHttpPort=" + port + "\n");

		// main may stay in a dialog or end the JVM on a fault: it runs on a thread of its own
		Thread main = new Thread(() -> HomePlayer.main(new String[] { "-serveronly", "-nocacheupdate", "-home", home.toString() }),
				"HomePlayer.main");
		main.setDaemon(true);
		main.start();
		main.join(60000);
		assertFalse(main.isAlive(), () -> "HomePlayer.main did not return: " + Arrays.toString(main.getStackTrace()));

		assertTrue(Files.readString(home.resolve("homeplayer_log.txt")).contains("Starting HomePlayer"));
		assertTrue(Files.isRegularFile(home.resolve("hp_db")));
		assertEquals(7, MigrateDB.determineHPDBCurrentVersion());

		assertEquals(port, HomePlayer.getHttpPort());
		String home = get(port, "/index.jsp");
		assertTrue(home.contains("<link rel=\"home\" href=\"/index.jsp\">"), home);

		// a kind the library window has not loaded: the page reads it from the database
		WEBRadio radio = new WEBRadio();
		radio.setTitle("Radio du test");
		radio.setPath("http://radio.example/flux.mp3");
		HPDB.insertMedia(radio);
		String radios = get(port, "/medias.jsp?type=" + WEBRadio.nomType);
		assertTrue(radios.contains("Radio du test"), radios);
	}

	private static String get(int port, String page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + page).openConnection();
		connection.setRequestProperty("User-Agent", "Mozilla/4.0 (FreePlayer)");
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
