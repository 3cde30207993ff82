/*
 * Starts and stops the application through static state. main parses the arguments, sets the web
 * root and user home, and redirects the logs. It then sets the Swing look, checks Java, locks and
 * migrates the database, and starts the embedded Tomcat or offers to start it. Finally it checks
 * VLC and starts the cache updater and the GUI. Tomcat and its HTTP port are shared statics:
 * startTomcat falls back to a port from UseThemAllTool when the configured one fails, and quit
 * hands that port back before exiting.
 */
package org.galbetec;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.ConfigFrame;
import org.galbetec.ihm.FTPFreeboxFrame;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.MultiMediaManagerFrame;
import org.galbetec.ihm.ProgTVFrame;
import org.galbetec.ihm.RecorderFrame;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.HPCacheUpdater;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SyncPrintStream;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.java.JavaUtils;

import tomcat.EmbeddedTomcat;

public class HomePlayer {

	/**
	 * Created on the updater thread in startCacheUpdater, so it stays null until that thread runs,
	 * and stays null for good when cache updates are disabled.
	 */
	public static HPCacheUpdater hpCacheUpdater;

	/**
	 * Set first in main and read, directly or through getLogDir, by the startup, logging and
	 * Tomcat methods; calling them before main throws NullPointerException.
	 */
	public static HPArgs hpArgs;

	/**
	 * Created lazily by the first startTomcat and reused by later stop/start cycles.
	 */
	public static EmbeddedTomcat tomcat;

	/**
	 * Stays -1 until startTomcat runs, and ends as -1 when both the configured port and the
	 * UseThemAll port fail.
	 */
	private static int httpPort = -1;

	public static final int VERSION = 20080604;

	public static final String VERSIONSTR = "1.5.6a";

	public static boolean earlyAccessAvailable = true;

	public static void main(String argv[]) {

		hpArgs = new HPArgs(argv);
		// initialize first the WEBRoot
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());

		// The home directory must be set before initializeTraceLog, because getLogDir falls back
		// to the user home for the log file.
		if (hpArgs.getHPHomeDir() != null) {
			IOUtil.setHPUserHome(hpArgs.getHPHomeDir());
		}

		// Redirecting output first makes the version line and everything after it go to the log
		// file, except in dev mode.
		initializeTraceLog();
		System.out.println("Starting HomePlayer " + VERSIONSTR + " (" + VERSION + ")");

		initializeUIEnv();

		testJava();
		// The tray menu is built only when there is a GUI that uses a tray.
		if (!(hpArgs.isNoSystray() || hpArgs.isServerOnly())) {
			SystrayMenu.initialize();
		}

		// May end the process if the database is locked by another instance or cannot be rebuilt.
		initializeHPDB();

		// TomcatStarted (default true) records whether the user left the server stopped. In that
		// case, outside server-only mode, startup only shows a balloon whose click starts it.
		// Server-only mode always starts it.
		if (!(UserConfig.shareInstance().get("HomePlayer", "TomcatStarted", true)) && !hpArgs.isServerOnly()) {
			SystrayMenu.showBallon("Le FreePlayer n'est pas démarré.\nPour le démarrer, veuillez cliquez ici.", new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					stopStartTomcat();
				}

			});
		} else {
			stopStartTomcat();
		}

		initVLC();

		RecorderManager.shareInstance();

		// update the caches
		startCacheUpdater();

		launchIHM();
	}

	/**
	 * If the stored VLC version is "unknown", VLCControl is asked to detect it. Any exception is
	 * shown to the user as a dialog asking for the VLC path.
	 */
	public static void initVLC() {
		boolean init = false;
		try {
			VLCControl vlc = new VLCControl();
			if (vlc.getVlcVersion().equals("unknown")) {
				vlc.initVLCVersion();
			}
			if (!vlc.getVlcVersion().equals("Unknown")) {
				init = true;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Impossible de lancer VLC.\n" + "Veuillez renseigner le bon chemin de VLC dans les préférences.", "HomePlayer",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Without a suitable Java version, GUI runs show a dialog and exit with -1. Server-only runs
	 * only print the message and carry on.
	 */
	public static void testJava() {
		if (!JavaUtils.isJavaVersionOK()) {
			if (!hpArgs.isServerOnly()) {
				JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer.\n" + "Il vous faut une version 1.5.x ou plus de java.",
						"HomePlayer", JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			} else {
				System.out.println("Il vous faut une version 1.5.x ou plus de java.");
			}
		}
	}

	/**
	 * Uses the logDir argument when it is given, else the user home. An argument that is not a
	 * directory is only reported and is still returned, so opening the log file in it can fail
	 * later.
	 */
	public static File getLogDir() {
		String logDir = hpArgs.getLogDir();
		File logDirFile;
		if (logDir == null) {
			logDirFile = IOUtil.getHPUserHome();
		} else {
			logDirFile = new File(logDir);
			if (!logDirFile.isDirectory()) {
				System.out.println("Bag logDir : " + logDirFile + " doesn't exist");
			}
		}
		return logDirFile;
	}

	/**
	 * Without a tray the main manager frame is shown directly. With a tray, the frames restore
	 * their saved context and the tray menu is activated on the Swing event thread.
	 */
	public static void launchIHM() {
		if (!(hpArgs.isServerOnly())) {

			if (hpArgs.isNoSystray()) {
				MultiMediaManagerFrame.showFrame();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						MediaPlayerFrame.loadContext();
						RecorderFrame.loadContext();
						MultiMediaManagerFrame.loadContext();
						SystrayMenu.activate();
					}
				});
			}

		}
	}

	/**
	 * Locks hp_db in the user home so a second instance exits, then migrates the database when its
	 * version is below 7. On any failure the user can quit, or let the database be recreated; a
	 * failed recreate exits with 1.
	 */
	public static void initializeHPDB() {

		try {
			File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
			if (HPDB.lockDB(dbFile.getAbsolutePath()) == false) {
				JOptionPane
						.showMessageDialog(
								null,
								"Impossible de lancer HomePlayer.\n" + "La base est bloquée, HomePlayer est déjà lancé.",
								"HomePlayer",
								JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}

			int dbNumber = MigrateDB.determineHPDBCurrentVersion();
			if (dbNumber < 7) {
				System.out.println("Migration de la base de données nécessaire");
				MigrateDB.migrateHPDB(dbNumber);
			}

		}

		catch (Exception e) {
			System.out.println("An error occured durign the loading of the MultiMediaManager");
			Erreur.creationErreur("Une erreur est survenue lors de la migration de la base de données", e, null, 4, true);
			e.printStackTrace();
			int res = JOptionPane
					.showConfirmDialog(
							null,
							"Une Erreur est survenue lors de l'initialisation de la base de données.\n"
									+ "Afin de marcher correctement, la base va être réinitialisée.\n"
									+ "Voulez-vous lancer HomePlayer?",
							"Question",
							JOptionPane.YES_NO_OPTION);
			if (res == JOptionPane.NO_OPTION) {
				System.exit(1);
			} else {
				try {
					MigrateDB.recreateHPDB();

				}

				catch (Exception e2) {
					System.out.println("An error occured durign the loading of the MultiMediaManager");
					Erreur.creationErreur("Une erreur est survenue lors de la création de la base de données", e2, null, 4,
							true);
					e2.printStackTrace();
					System.exit(1);
				}
			}
		}
	}

	/**
	 * A failure while setting the look and feel is printed and the default one stays. A bad skin
	 * name only falls back to the default theme.
	 */
	public static void initializeUIEnv() {
		if (!hpArgs.isServerOnly()) {
			try {

				System.setProperty("sun.awt.noerasebackground", "true");
				if (hpArgs.isPgsSkin()) {
					UIManager.setLookAndFeel("com.pagosoft.plaf.PgsLookAndFeel");
				} else {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

					UIManager.getLookAndFeelDefaults().put("control", Color.decode("#CCC0C0")); // control color
				}
				try {
					HPSkinTheme.setCurrentTheme(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
				} catch (Exception e) {
					e.printStackTrace();
					HPSkinTheme.setCurrentTheme("default");
				}

			} catch (Exception e) {

				System.out.println("Impossible to use the System Look&Feel. Use default Loo&Feel");
				e.printStackTrace();

			}
		}
	}

	/**
	 * Outside dev mode, stdout and stderr share one SyncPrintStream on homeplayer_log.txt.
	 * FileOutputStream opens it without append, so each start overwrites the previous log.
	 */
	public static void initializeTraceLog() {
		if (!hpArgs.isDevMode()) {
			try {
				File logDirFile = getLogDir();

				SyncPrintStream stream = new SyncPrintStream(new FileOutputStream(new File(logDirFile, "homeplayer_log.txt")));
				System.setOut(stream);
				System.setErr(stream);
			} catch (Exception e) {
				System.out.println("Impossible to redirect stdout and stderr to the ressource stream");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on its own thread so main goes on to the GUI without waiting. The MediPC update is
	 * turned off when the configured update time is 0.
	 */
	public static void startCacheUpdater() {

		if (!hpArgs.isNoCacheUpdate()) {
			new Thread(new Runnable() {
				public void run() {
					hpCacheUpdater = new HPCacheUpdater();
					hpCacheUpdater.setHPAutoUpdateActivated(true);
					hpCacheUpdater.setPlaylistUpdateActivated(true);
					hpCacheUpdater.setXMLTVActivated(true);
					hpCacheUpdater.setBACineActivated(true);
					hpCacheUpdater.setWEBClipActivated(true);
					hpCacheUpdater.setFBTVActivated(true);
					if (HPConf.getInt(HPConf.SERVICES_UPDATE_TIME) == 0) {
						hpCacheUpdater.setMediPCActivated(false);
					} else {
						hpCacheUpdater.setMediPCActivated(true);
					}

					hpCacheUpdater.start();
				}
			}).start();
		}
	}

	/**
	 * Asks for confirmation only when a recording is running outside time-shift mode, and a "no"
	 * cancels the whole shutdown. Otherwise each frame saves its context and hides, VLC and Tomcat
	 * stop, the port is released and the configuration is saved before exit(0).
	 */
	public static void quit() {
		boolean quit = true;
		if (VLCRecorder.shareInstance().isRecording() && !VLCRecorder.shareInstance().isTimeShiftMode()) {
			int result = JOptionPane.showConfirmDialog(org.galbetec.ihm.RecorderFrame.getFrame(),
					"Un enregistrement est en cours.\nVoulez-vous vraiment quitter HomePlayer", "Question",
					JOptionPane.YES_NO_OPTION);
			quit = (result == JOptionPane.YES_OPTION);
		}
		if (quit) {
			MediaPlayerFrame.saveContext();
			MediaPlayerFrame.hideFrame();
			RecorderFrame.saveContext();
			RecorderFrame.hideFrame();
			MultiMediaManagerFrame.saveContext();
			MultiMediaManagerFrame.hideFrame();
			ProgTVFrame.saveContext();
			ProgTVFrame.hideFrame();
			ConfigFrame.saveContext();
			ConfigFrame.hideFrame();
			FTPFreeboxFrame.saveContext();
			FTPFreeboxFrame.hideFrame();
			stopVLC();
			stopTomcat();
			// releasePort does nothing unless the current port was obtained from UseThemAll.
			UseThemAllTool.releasePort(httpPort);
			HPConf.saveSilently();
			System.exit(0);
		}
	}

	/**
	 * Tries the configured port first, and on failure asks UseThemAllTool for a free port and
	 * retries once. E.g. if 8080 is busy and UseThemAll returns 8085, Tomcat runs on 8085 and the
	 * activated flag is set so quit releases that port. If no port comes back, or the retry fails,
	 * a StartException is thrown and httpPort ends as -1.
	 */
	public static void startTomcat() throws EmbeddedTomcat.StartException {
		httpPort = HPConf.getInt(HPConf.OPTIONS_HTTPPORT);

		try {
			if (tomcat == null) {
				tomcat = new EmbeddedTomcat();
				// Tomcat's base path is the parent of the webapps resource directory.
				tomcat.setPath(new File(IOUtil.getRessourceFilePath("/webapps")).getParent());

				tomcat.setAccessLogDir(getLogDir().getAbsolutePath());

			}
			tomcat.startTomcat(httpPort);
		} catch (EmbeddedTomcat.StartException e) {
			// tomcat doesn't start, try to get a free port using UseThemAll
			httpPort = UseThemAllTool.getFreePort();

			// no UseThemAll, throw an exception with the previous error
			if (httpPort == -1) {
				throw new EmbeddedTomcat.StartException("Tomcat launch failed (port 8080 used ?) and impossible to get a free port by UseThemAll", e);
			}
			// tomcat starts with the port returned by UseThemAll
			try {
				tomcat.startTomcat(httpPort);
				UseThemAllTool.setUseThemAllActivated(true);
			} catch (EmbeddedTomcat.StartException ex) {
				// The finally block resets the port and the UseThemAll flag before the new
				// exception leaves the method, so quit will not release a port that was never
				// used.
				try {
					throw new EmbeddedTomcat.StartException("Tomcat launch failed using the port returned by UseThemAll " + "(" + httpPort + ")", ex);
				} finally {
					httpPort = -1;
					UseThemAllTool.setUseThemAllActivated(false);// tomcat launch failed so no use for UseThemAll here
				}
			}
		}

	}

	/**
	 * Stop errors are only printed, so quit can continue shutting down.
	 */
	public static void stopTomcat() {
		try {
			if (tomcat != null) {
				tomcat.stopTomcat();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void stopStartTomcat() {
		stopStartTomcat(false);
	}

	/**
	 * If Tomcat is running, this stops it, kills VLC and saves TomcatStarted as false, so the next
	 * launch only offers to start it. Otherwise, unless forceStop is set, it starts Tomcat, saves
	 * true, and warns through the tray when the VLC executable is unusable. Outside server-only
	 * mode, any exception is reported with the same busy-port message.
	 */
	private static void stopStartTomcat(boolean forceStop) {
		try {
			if (tomcat != null && tomcat.isStarted()) {
				tomcat.stopTomcat();

				VLCControl.shareInstance().kill();
				if (!hpArgs.isServerOnly() && !hpArgs.isNoSystray()) {
					SystrayMenu.updateFreePlayerText("Démarrer FreePlayer");
				}
				UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", false);
			} else {
				if (!forceStop) {
					startTomcat();
					if (!hpArgs.isServerOnly() && !hpArgs.isNoSystray()) {
						SystrayMenu.updateFreePlayerText("Arrêter FreePlayer");
					}
					UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", true);

					// warn the user if the configured VLC executable is not usable
					boolean testVlc = VLCControl.shareInstance().isGoodVLCExe();
					if (!testVlc) {
						
						if (!hpArgs.isServerOnly() && !hpArgs.isNoSystray()) {
							SystrayMenu.showBallon("Veuillez renseigner correctement le chemin de la VLC\ndans les préférences. Cliquez ici",
									new ActionListener() {

								public void actionPerformed(ActionEvent e) {
									ConfigFrame.showFrame();
								}

							});
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (!hpArgs.isServerOnly()) {

				// The dialog is shown on the Swing event thread because this method can run from a
				// tray balloon callback as well as from main.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer. Le port 8080 est occupé.\n"
								+ "Veuillez stopper les applications qui utilisent ce port.", "HomePlayer", JOptionPane.ERROR_MESSAGE);
					}
				});

				Erreur.creationErreur("Impossible de lancer HomePlayer. Le port 8080 est occupé.\n"
						+ "Veuillez stopper les applications qui utilisent ce port.", e, Cause.NO_PORT, 4, true);
			}

		}
	}

	/**
	 * Killing the player and stopping a recording are tried separately, so a failure in one still
	 * lets the other run.
	 */
	public static void stopVLC() {
		try {
			VLCControl.shareInstance().kill();
		} catch (Exception e) {
			System.out.println("Error stopping VLC.");
			e.printStackTrace();
		}

		try {
			if (VLCRecorder.shareInstance().isRecording()) {
				VLCRecorder.shareInstance().stopRecord();
			}
		} catch (Exception e) {
			System.out.println("Error stopping VLC.");
			e.printStackTrace();
		}
	}

	public static int getHttpPort() {
		return httpPort;
	}

}
