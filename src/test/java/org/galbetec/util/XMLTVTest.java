package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.galbetec.database.HPDB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The guide import into a database that has no guide table yet, and the channel names.
 */
class XMLTVTest {

	@TempDir
	Path home;

	private File guide(String name, String channels, String programmes) throws IOException {
		File f = new File(home.toFile(), name);
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n<tv>" + channels + programmes + "</tv>")
				.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String channel(String id, String name) {
		return "<channel id=\"" + id + "\"><display-name lang=\"fr\">" + name + "</display-name><display-name>x</display-name></channel>";
	}

	private static String programme(String channel, String start, String title) {
		return "<programme start=\"" + start + " +0100\" stop=\"" + start.substring(0, 8) + "235900 +0100\" channel=\"" + channel + "\"><title>" + title
				+ "</title><title lang=\"en\">other</title><category>Série</category></programme>";
	}

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = HPDB.executeQuery(sql);
		while (rs.next())
			rows.add(rs.getString(1) + "|" + rs.getString(2));
		return rows;
	}

	@Test
	void guideImportedMergedOrReplaced() throws Exception {
		String db = new File(home.toFile(), "fresh_db").getAbsolutePath();
		HPDB.openDB(db);
		String a = "20260102200000", b = "20260102210000";
		XMLTV.update(guide("one.xml", channel("c1", "TF 1") + channel("c2", "Télé Été"), programme("c1", a, "Film") + programme("c2", a, "Doc")), true);
		assertEquals("[c1|TF 1, c2|Télé Été]", rows("SELECT id, name FROM TVChannel ORDER BY id").toString());
		assertEquals("[Film|Série]", rows("SELECT title, category FROM TVProgram WHERE channel = 'c1'").toString());

		// without clear: same channel and start replaced, the rest kept
		XMLTV.update(guide("two.xml", "", programme("c1", a, "Autre film") + programme("c1", b, "Journal")), false);
		assertEquals("[c1|Autre film, c1|Journal, c2|Doc]", rows("SELECT channel, title FROM TVProgram ORDER BY channel, start").toString());

		// a broken file changes nothing
		assertThrows(IOException.class, () -> XMLTV.update(guide("bad.xml", channel("c3", "M6"), "<programme"), true));
		assertEquals(3, rows("SELECT channel, title FROM TVProgram").size());

		assertEquals("TF 1", XMLTV.getFreeboxChannelToProgChannel("TF1"));
		assertEquals("Télé Été", XMLTV.getFreeboxChannelToProgChannel("Tele ete (bas debit)"));
		assertEquals("Arte", XMLTV.getFreeboxChannelToProgChannel("Arte (h264)"));

		XMLTV.update(guide("three.xml", channel("c3", "M6"), programme("c3", b, "Météo")), true);
		assertEquals("[c3|Météo]", rows("SELECT channel, title FROM TVProgram").toString());
		assertEquals("TF1", XMLTV.getFreeboxChannelToProgChannel("TF1"));
		HPDB.destroyDB(db);
	}
}
