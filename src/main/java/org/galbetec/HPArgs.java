package org.galbetec;

/**
 * Command-line switches of the program. Unknown switches are ignored; every getter answers null or
 * false for a switch that is absent.
 */
public class HPArgs {

	private String hpHomeDir = null;
	private String logDir = null;
	private boolean devMode = false;
	private boolean pgsSkin = false;
	private boolean noSystray = false;
	private boolean serverOnly = false;
	private boolean noCacheUpdate = false;
	private boolean hpmOnly = false;

	public HPArgs(String[] argv) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Folder replacing the user home of the program (database, user configuration, caches), or
	 * null.
	 */
	public String getHPHomeDir() {
		return hpHomeDir;
	}

	/**
	 * Folder of the program log and the web server access log, or null for the user home of the
	 * program.
	 */
	public String getLogDir() {
		return logDir;
	}

	/** Standard output and error are not redirected to the log file. */
	public boolean isDevMode() {
		return devMode;
	}

	/** The PGS look and feel replaces the system one. */
	public boolean isPgsSkin() {
		return pgsSkin;
	}

	/** No tray icon: the media manager window is shown directly and closing it quits. */
	public boolean isNoSystray() {
		return noSystray;
	}

	/** Web server only: no look and feel, tray or window. */
	public boolean isServerOnly() {
		return serverOnly;
	}

	/** No background cache updater. */
	public boolean isNoCacheUpdate() {
		return noCacheUpdate;
	}

	/** Closing the media manager window quits the program. */
	public boolean isHPMOnly() {
		return hpmOnly;
	}
}
