package org.galbetec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;

/**
 * Paths of the program, platform tests, network and file helpers.
 */
public class IOUtil {

	private static String hpWebRoot = null;
	private static String hpUserHome = null;

	/** Name of the user home of the program under the OS user's home when [Options] HomeDir is not set. */
	private static final String DEFAULT_HOME_DIR = ".homeplayer";

	/** Timeouts of the network reads, in milliseconds. */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/***************
	 ***** Paths
	 ***************/

	/**
	 * The web root: the folder holding settings.html, bases/ and skins/.
	 */
	public static void setHPWEBRoot(String webRoot) {
		hpWebRoot = webRoot;
	}

	/**
	 * Null until set.
	 */
	public static String getHPWEBRoot() {
		return hpWebRoot;
	}

	public static void setHPUserHome(String userHome) {
		hpUserHome = userHome;
		UserConfig.forget();
	}

	/**
	 * The folder of the database, the user configuration and the caches, created on demand. Unless
	 * set (option -home), it is the folder [Options] HomeDir of config.ini, relative to the OS
	 * user's home when not absolute. Null when the folder cannot be created.
	 */
	public static File getHPUserHome() {
		File home;
		if (hpUserHome != null) {
			home = new File(hpUserHome);
		} else {
			String name = DEFAULT_HOME_DIR;
			try {
				String conf = MMPConfig.shareInstance().get(HPConf.OPTIONS_HOME_DIR.getSection(), HPConf.OPTIONS_HOME_DIR.getName(), "");
				if (!conf.trim().equals("")) {
					name = conf.trim();
				}
			} catch (RuntimeException e) {
				// no default configuration: the fixed name is used
			}
			home = new File(name);
			if (!home.isAbsolute()) {
				home = new File(getUserHome(), name);
			}
		}
		return makeDir(home);
	}

	/**
	 * The home folder of the OS user.
	 */
	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	public static File getCachePath() {
		return subDir(getHPUserHome(), "cache");
	}

	/**
	 * Folder of the cached images (covers, resized icons): imagecache in the web root, so that
	 * the web server serves them as /imagecache/..., or images of the cache folder while no web
	 * root is set.
	 */
	public static File getImageCachePath() {
		if (getHPWEBRoot() != null) {
			return subDir(new File(getHPWEBRoot()), "imagecache");
		}
		return subDir(getCachePath(), "images");
	}

	public static File getTempDir() {
		return subDir(getHPUserHome(), "tmp");
	}

	/**
	 * Folder of the dynamic playlists (*.hpdp).
	 */
	public static File getDynamicPlaylistsDirectory() {
		return subDir(getHPUserHome(), "dynamicplaylists");
	}

	/**
	 * @param type 1 for the window themes (classpath folder /themes), 2 for the web skins (the
	 *            folder skins of the web root, the folder of the classpath /settings.html while
	 *            no web root is set)
	 */
	public static File getSkinDirectory(int type) {
		if (type == 1) {
			return new File(getRessourceFilePath("/themes"));
		}
		String webRoot = getHPWEBRoot();
		if (webRoot == null) {
			webRoot = new File(getRessourceFilePath("/settings.html")).getParent();
		}
		return new File(webRoot, "skins");
	}

	private static File subDir(File parent, String name) {
		if (parent == null) {
			return null;
		}
		return makeDir(new File(parent, name));
	}

	private static File makeDir(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
			System.out.println("Impossible to create the directory " + dir);
			return null;
		}
		return dir;
	}

	/**
	 * File path of a classpath resource, which must be a real file.
	 * 
	 * @throws IllegalArgumentException when the resource is not on the classpath
	 */
	public static String getRessourceFilePath(String resource) {
		URL url = IOUtil.class.getResource(resource);
		if (url == null) {
			throw new IllegalArgumentException("Resource not found on the classpath : " + resource);
		}
		return filePath(url.getPath());
	}

	/**
	 * Turns the path of a file: URL into a file path (decodes %xx, drops the "/" before a Windows
	 * drive). "/C:/Program%20Files/x" gives "C:/Program Files/x"; a "+" stays a "+".
	 */
	public static String filePath(String urlPath) {
		if (urlPath == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < urlPath.length()) {
			char c = urlPath.charAt(i);
			if (c == '%' && i + 2 < urlPath.length() && isHex(urlPath.charAt(i + 1)) && isHex(urlPath.charAt(i + 2))) {
				bytes.write(Integer.parseInt(urlPath.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				if (bytes.size() > 0) {
					result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
					bytes.reset();
				}
				result.append(c);
				i++;
			}
		}
		if (bytes.size() > 0) {
			result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		}
		String path = result.toString();
		if (path.length() >= 3 && path.charAt(0) == '/' && Character.isLetter(path.charAt(1)) && path.charAt(2) == ':') {
			path = path.substring(1);
		}
		return path;
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) != -1;
	}

	/***************
	 ***** Platform
	 ***************/

	public static boolean isWin() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}

	/**
	 * Starts a command line; the program path may contain spaces. Arguments are separated by
	 * spaces, a double-quoted part stays one argument (without its quotes). The program is the
	 * longest run of leading words naming an existing file, so "/opt/my vlc/vlc -I dummy" starts
	 * "/opt/my vlc/vlc" with "-I" and "dummy".
	 */
	public static Process exec(String commandLine) throws IOException {
		List<String> words = splitCommandLine(commandLine);
		if (words.isEmpty()) {
			throw new IOException("Empty command line");
		}
		int programWords = 1;
		String joined = words.get(0);
		for (int i = 1; i < words.size(); i++) {
			joined += " " + words.get(i);
			if (new File(joined).isFile()) {
				programWords = i + 1;
			}
		}
		List<String> command = new ArrayList<String>();
		command.add(String.join(" ", words.subList(0, programWords)));
		command.addAll(words.subList(programWords, words.size()));
		return new ProcessBuilder(command).start();
	}

	private static List<String> splitCommandLine(String commandLine) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean inWord = false;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				inWord = true;
			} else if (c == ' ' && !quoted) {
				if (inWord) {
					words.add(word.toString());
					word.setLength(0);
					inWord = false;
				}
			} else {
				word.append(c);
				inWord = true;
			}
		}
		if (inWord) {
			words.add(word.toString());
		}
		return words;
	}

	/***************
	 ***** Network
	 ***************/

	/**
	 * Body of the page, newlines kept, or null on failure. The text is decoded with the charset of
	 * the Content-Type; without one, as UTF-8 when it is valid UTF-8, else as ISO-8859-1.
	 */
	public static String loadURLPage(String url) {
		return loadURLPage(url, null);
	}

	/**
	 * Same as loadURLPage(String), sending the cookie.
	 */
	public static String loadURLPage(String url, String cookie) {
		try {
			URLConnection conn = open(url, cookie);
			byte[] body = readBody(conn);
			return decode(body, charsetOf(conn.getContentType()));
		} catch (Exception e) {
			System.out.println("Unable to load the page " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Body of the page, or null on failure.
	 */
	public static byte[] readURLBytes(String url) {
		try {
			return readBody(open(url, null));
		} catch (Exception e) {
			System.out.println("Unable to load the page " + url + " : " + e);
			return null;
		}
	}

	static URLConnection open(String url, String cookie) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * The whole body; an HTTP status other than 2xx is an IOException.
	 */
	private static byte[] readBody(URLConnection conn) throws IOException {
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) conn;
			int code = http.getResponseCode();
			if (code < 200 || code >= 300) {
				http.disconnect();
				throw new IOException("HTTP " + code + " for " + conn.getURL());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtils.copy(conn.getInputStream(), out);
		return out.toByteArray();
	}

	private static Charset charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				String name = part.substring("charset=".length()).trim().replace("\"", "");
				try {
					return Charset.forName(name);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	private static String decode(byte[] bytes, Charset charset) {
		if (charset != null) {
			return new String(bytes, charset);
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/***************
	 ***** Files
	 ***************/

	/**
	 * @param charset null for the platform charset
	 */
	public static String loadAsciiFile(File file, String charset) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return charset == null ? new String(bytes, Charset.defaultCharset()) : new String(bytes, charset);
	}

	/**
	 * Writes the object as XML in UTF-8, with a prolog naming its encoding.
	 */
	public static void saveXML(XStream xstream, File file, Object object) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xstream.toXML(object, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void copyFile(File source, File destination) throws IOException {
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/***************
	 ***** Names
	 ***************/

	/**
	 * Title to display for a file name: the name without its extension ("Mon film.avi" gives "Mon
	 * film"; ".profile" stays as it is).
	 */
	public static String getFileName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Search words taken from an mp3 file name: no extension, no leading track number, "_", "-"
	 * and "." as spaces. "01 - Artiste_Nom - Titre.mp3" gives "Artiste Nom Titre".
	 */
	public static String getSmartMp3FileName(String fileName) {
		String name = getFileName(fileName);
		name = name.replaceAll("[_\\-.]", " ");
		name = name.replaceAll("^\\s*\\d+\\s+", "");
		return name.replaceAll("\\s+", " ").trim();
	}

	/**
	 * The text without accents or punctuation: "Fun Radio (Pop/Rock)!" gives "Fun Radio PopRock",
	 * "Europe 1 Élysée" gives "Europe 1 Elysee".
	 */
	public static String cleanString(String text) {
		String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return s.replaceAll("[^A-Za-z0-9 ]", "");
	}
}
