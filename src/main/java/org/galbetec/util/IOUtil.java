package org.galbetec.util;

import java.io.File;
import java.io.IOException;

import com.thoughtworks.xstream.XStream;

/**
 * Paths of the program, platform tests, network and file helpers.
 */
public class IOUtil {

	private static String hpWebRoot = null;
	private static String hpUserHome = null;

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
	}

	/**
	 * The folder of the database, the user configuration and the caches, created on demand.
	 */
	public static File getHPUserHome() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static String getUserHome() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static File getCachePath() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static File getImageCachePath() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static File getTempDir() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Folder of the dynamic playlists (*.hpdp).
	 */
	public static File getDynamicPlaylistsDirectory() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * @param type 1 for the window themes, 2 for the web skins
	 */
	public static File getSkinDirectory(int type) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * File path of a classpath resource, which must be a real file.
	 */
	public static String getRessourceFilePath(String resource) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Turns the path of a file: URL into a file path (decodes %xx, drops the "/" before a Windows
	 * drive).
	 */
	public static String filePath(String urlPath) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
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
	 * Starts a command line; the program path may contain spaces.
	 */
	public static Process exec(String commandLine) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/***************
	 ***** Network
	 ***************/

	/**
	 * Body of the page, newlines kept, or null on failure.
	 */
	public static String loadURLPage(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Same as loadURLPage(String), sending the cookie.
	 */
	public static String loadURLPage(String url, String cookie) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Body of the page, or null on failure.
	 */
	public static byte[] readURLBytes(String url) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/***************
	 ***** Files
	 ***************/

	/**
	 * @param charset null for the platform charset
	 */
	public static String loadAsciiFile(File file, String charset) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Writes the object as XML, with a prolog naming its encoding.
	 */
	public static void saveXML(XStream xstream, File file, Object object) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static void copyFile(File source, File destination) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/***************
	 ***** Names
	 ***************/

	/**
	 * Title to display for a file name: the name without its extension.
	 */
	public static String getFileName(String fileName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Search words taken from an mp3 file name.
	 */
	public static String getSmartMp3FileName(String fileName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The text without accents or punctuation.
	 */
	public static String cleanString(String text) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
