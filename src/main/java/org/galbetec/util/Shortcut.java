package org.galbetec.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A Windows shortcut (.lnk file) and the file it points to.
 * The file is read as the Shell Link binary format: a 76-byte header, then, as its flags say, the
 * target's ID list, the LinkInfo block (local base path and common path suffix, or a network
 * share), then counted strings (name, relative path, working dir, arguments, icon location).
 */
public class Shortcut {

	private static final int HAS_ID_LIST = 0x1;
	private static final int HAS_LINK_INFO = 0x2;
	private static final int HAS_NAME = 0x4;
	private static final int HAS_RELATIVE_PATH = 0x8;
	private static final int IS_UNICODE = 0x80;

	/** LinkCLSID 00021401-0000-0000-C000-000000000046, as stored (little-endian fields). */
	private static final byte[] CLSID = { 0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
			(byte) 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46 };

	/** Code page of the non-Unicode strings of a French Windows. */
	private static final Charset ANSI = Charset.forName("windows-1252");

	private final File shortcutFile;

	private final File file;

	private Shortcut(File shortcutFile, File file) {
		this.shortcutFile = shortcutFile;
		this.file = file;
	}

	/**
	 * Reads a .lnk file. The target is the absolute path of its LinkInfo; when that path does not
	 * exist here (a shortcut made on another machine) and the shortcut holds a relative path, the
	 * relative path is taken from the shortcut's folder.
	 * @throws IOException when the file cannot be read or is not a shortcut
	 */
	public static Shortcut getShortcutFromLnkFile(File lnkFile) throws IOException {
		byte[] b = Files.readAllBytes(lnkFile.toPath());
		try {
			if (b.length < 0x4C || u32(b, 0) != 0x4C)
				throw new IOException("Pas un raccourci : " + lnkFile);
			for (int i = 0; i < CLSID.length; i++)
				if (b[4 + i] != CLSID[i])
					throw new IOException("Pas un raccourci : " + lnkFile);
			int flags = u32(b, 0x14);
			int pos = 0x4C;
			if ((flags & HAS_ID_LIST) != 0)
				pos += 2 + u16(b, pos);

			String absolute = null;
			if ((flags & HAS_LINK_INFO) != 0) {
				absolute = readLinkInfoPath(b, pos);
				pos += u32(b, pos);
			}

			String relative = null;
			boolean unicode = (flags & IS_UNICODE) != 0;
			if ((flags & HAS_NAME) != 0)
				pos = skipCountedString(b, pos, unicode);
			if ((flags & HAS_RELATIVE_PATH) != 0) {
				int count = u16(b, pos);
				int len = unicode ? count * 2 : count;
				relative = new String(b, pos + 2, len, unicode ? StandardCharsets.UTF_16LE : ANSI);
			}

			File target = absolute == null ? null : new File(toLocal(absolute));
			if ((target == null || !target.exists()) && relative != null)
				target = new File(lnkFile.getAbsoluteFile().getParentFile(), toLocal(relative))
						.getCanonicalFile();
			if (target == null)
				throw new IOException("Raccourci sans cible : " + lnkFile);
			return new Shortcut(lnkFile, target);
		} catch (IndexOutOfBoundsException e) {
			throw new IOException("Raccourci tronqué : " + lnkFile, e);
		}
	}

	/**
	 * LinkInfo: the local base path followed by the common path suffix, or the network share name
	 * followed by the suffix.
	 */
	private static String readLinkInfoPath(byte[] b, int start) throws IOException {
		int infoFlags = u32(b, start + 8);
		String suffix = cString(b, start + u32(b, start + 24));
		if ((infoFlags & 0x1) != 0)
			return cString(b, start + u32(b, start + 16)) + suffix;
		if ((infoFlags & 0x2) != 0) {
			int network = start + u32(b, start + 20);
			String share = cString(b, network + u32(b, network + 8));
			return suffix.length() == 0 ? share : share + "\\" + suffix;
		}
		return null;
	}

	/** Windows separators become this system's. */
	private static String toLocal(String path) {
		return path.replace('\\', File.separatorChar);
	}

	private static int skipCountedString(byte[] b, int pos, boolean unicode) {
		int count = u16(b, pos);
		return pos + 2 + (unicode ? count * 2 : count);
	}

	private static String cString(byte[] b, int pos) {
		int end = pos;
		while (b[end] != 0)
			end++;
		return new String(b, pos, end - pos, ANSI);
	}

	private static int u16(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	private static int u32(byte[] b, int pos) {
		return u16(b, pos) | u16(b, pos + 2) << 16;
	}

	/**
	 * @return the file the shortcut points to
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @return the .lnk file itself
	 */
	public File getShortcutFile() {
		return shortcutFile;
	}

	/**
	 * @return the shortcut's name as Windows shows it: the .lnk file name without its extension
	 */
	public String getName() {
		String name = shortcutFile.getName();
		return name.toLowerCase().endsWith(".lnk") ? name.substring(0, name.length() - 4) : name;
	}
}
