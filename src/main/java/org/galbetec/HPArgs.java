package org.galbetec;

/**
 * Command-line switches of the program. Unknown switches are ignored; every getter answers null or
 * false for a switch that is absent. Switches (letter case ignored):
 * <ul>
 * <li>-home DIR: user home of the program (database, user configuration, caches)</li>
 * <li>-logdir DIR: folder of homeplayer_log.txt and webserver_access.log</li>
 * <li>-dev: no redirection of the output to the log file</li>
 * <li>-pgs: the PGS look and feel</li>
 * <li>-nosystray: no tray icon, the media manager window instead</li>
 * <li>-serveronly: the web server only</li>
 * <li>-nocacheupdate: no background cache updater</li>
 * <li>-hpmonly: closing the media manager window quits</li>
 * </ul>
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
		for (int i = 0; argv != null && i < argv.length; i++) {
			String arg = argv[i].toLowerCase();
			if (arg.equals("-home") || arg.equals("-logdir")) {
				if (i + 1 >= argv.length) {
					System.out.println("Missing folder after " + argv[i]);
					continue;
				}
				String dir = argv[++i];
				if (arg.equals("-home")) {
					hpHomeDir = dir;
				} else {
					logDir = dir;
				}
			} else if (arg.equals("-dev")) {
				devMode = true;
			} else if (arg.equals("-pgs")) {
				pgsSkin = true;
			} else if (arg.equals("-nosystray")) {
				noSystray = true;
			} else if (arg.equals("-serveronly")) {
				serverOnly = true;
			} else if (arg.equals("-nocacheupdate")) {
				noCacheUpdate = true;
			} else if (arg.equals("-hpmonly")) {
				hpmOnly = true;
			} else {
				System.out.println("Unknown option ignored : " + argv[i]);
			}
		}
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
