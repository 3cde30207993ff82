/*
 * Checks that FreeNavService.getMediaFile lists a folder's media together with its Windows
 * shortcuts to media, as Shortcut objects that lead to their targets. The lnk helper writes a
 * minimal shortcut with an optional LinkInfo absolute path and an optional Unicode relative path.
 * One shortcut points to a real absolute path, one only reaches its target through the relative
 * path, and one holds plain text. The result must be three entries: the mp3 file, then the clip
 * and film shortcuts. The text file and the broken shortcut are not listed.
 */
package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FreeNav lists a folder's Windows shortcuts to media as Shortcuts leading to their targets.
 */
class FreeNavShortcutTest {

	@TempDir
	Path tmp;

	@Test
	void mediaShortcutsAreListedWithTheirTargets() throws Exception {
		// The user home is a folder of its own inside the temp folder, kept apart from the scanned
		// "films" folder.
		IOUtil.setHPUserHome(Files.createDirectories(tmp.resolve("home")).toString());
		File dir = Files.createDirectories(tmp.resolve("films")).toFile();
		File elsewhere = Files.createDirectories(tmp.resolve("ailleurs")).toFile();
		File film = new File(elsewhere, "film.avi");
		File clip = new File(elsewhere, "clip.avi");
		// Each file gets one byte so that it exists and is not empty. notes.txt is not expected in
		// the result.
		for (File f : new File[] { film, clip, new File(dir, "a.mp3"), new File(dir, "notes.txt") })
			Files.write(f.toPath(), new byte[] { 1 });
		// made here: the LinkInfo's absolute path
		Files.write(new File(dir, "film.lnk").toPath(), lnk(film.getAbsolutePath(), null));
		// made on a Windows PC: its absolute path is not here, its relative path is
		Files.write(new File(dir, "clip.lnk").toPath(), lnk("C:\\Videos\\clip.avi", "..\\ailleurs\\clip.avi"));
		// This file has a .lnk name but holds plain text. It is not expected among the three
		// entries.
		Files.write(new File(dir, "cassé.lnk").toPath(), "pas un raccourci".getBytes(StandardCharsets.UTF_8));

		List medias = new FreeNavService().getMediaFile(dir.getAbsolutePath());

		assertEquals(3, medias.size(), medias.toString());
		assertEquals(new File(dir, "a.mp3"), medias.get(0));
		Shortcut toClip = (Shortcut) medias.get(1);
		assertEquals("clip", toClip.getName());
		// The relative path resolves to films/../ailleurs/clip.avi, so the test compares against
		// the canonical file, where the ".." is removed.
		assertEquals(clip.getCanonicalFile(), toClip.getFile());
		Shortcut toFilm = (Shortcut) medias.get(2);
		assertEquals(film, toFilm.getFile());
		assertEquals(new File(dir, "film.lnk"), toFilm.getShortcutFile());
	}

	/** A Shell Link with a LinkInfo local base path and/or a Unicode relative path. */
	static byte[] lnk(String basePath, String relative) throws IOException {
		// The fixed header is written first, followed by a LinkInfo block when basePath is given
		// and a counted string when relative is given. The flags int after the fixed header fields
		// depends on which of the two parts are present.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer header = ByteBuffer.allocate(0x4C).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(0x4C).putInt(0x00021401).putShort((short) 0).putShort((short) 0)
				.put(new byte[] { (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46 });
		header.putInt((basePath != null ? 0x2 : 0) | (relative != null ? 0x8 | 0x80 : 0));
		out.write(header.array());
		if (basePath != null) {
			// The path is encoded in ISO-8859-1, one byte per character. The buffer is sized for
			// the 28-byte header, the path and two trailing zero bytes left by allocate. A 20-byte
			// path gives a size of 50, and the seventh int is 28 + 20 + 1 = 49.
			byte[] path = basePath.getBytes(StandardCharsets.ISO_8859_1);
			int headerSize = 0x1C;
			int size = headerSize + path.length + 2;
			ByteBuffer info = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			info.putInt(size).putInt(headerSize).putInt(1).putInt(0).putInt(headerSize).putInt(0)
					.putInt(headerSize + path.length + 1).put(path);
			out.write(info.array());
		}
		if (relative != null) {
			// The prefix counts characters, not bytes, and each character takes two bytes in
			// UTF-16LE. "..\ailleurs\clip.avi" has 20 characters, which gives a 42-byte buffer.
			ByteBuffer s = ByteBuffer.allocate(2 + relative.length() * 2).order(ByteOrder.LITTLE_ENDIAN);
			s.putShort((short) relative.length()).put(relative.getBytes(StandardCharsets.UTF_16LE));
			out.write(s.array());
		}
		return out.toByteArray();
	}
}
