/*
 * Part of the sites stand-in (see SitesStub): reads the catalogue files, one record a line,
 * fields separated by '|', the first field naming the kind of record; '#' starts a comment line.
 * Files are read on each request, so an edit shows at once.
 */
package sitesstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {

	private final File dir;

	public Catalogue(File dir) {
		this.dir = dir;
	}

	public File file(String name) {
		return new File(dir, name + ".txt");
	}

	/**
	 * The records of a kind in catalogue file name (without .txt), each field trimmed.
	 */
	public List<String[]> records(String name, String kind) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().equals("") || line.startsWith("#"))
				continue;
			String[] fields = line.split("\\|", -1);
			for (int i = 0; i < fields.length; i++)
				fields[i] = fields[i].trim();
			if (fields[0].equals(kind))
				list.add(fields);
		}
		return list;
	}

	/** The first record of a kind whose field number index equals value, or null. */
	public String[] find(String name, String kind, int index, String value) throws IOException {
		for (String[] r : records(name, kind)) {
			if (r.length > index && r[index].equals(value))
				return r;
		}
		return null;
	}

	public long lastModified(String name) {
		return file(name).lastModified();
	}

	/** Lower case without accents, for searches. */
	public static String fold(String s) {
		return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** How many of the words of query occur in text (both folded). */
	public static int score(String text, String query) {
		String t = fold(text);
		int n = 0;
		for (String w : fold(query).split("[\\s,+]+")) {
			if (!w.equals("") && t.contains(w))
				n++;
		}
		return n;
	}

	/** True when every word of query occurs in text. */
	public static boolean matchesAll(String text, String query) {
		String[] words = fold(query).trim().split("[\\s,+]+");
		return !query.trim().equals("") && score(text, query) == words.length;
	}
}
