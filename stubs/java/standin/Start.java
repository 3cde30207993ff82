/*
 * The start command of the stand-ins (README "Start"): starts the stand-ins of the outside hosts,
 * points the user settings at them, then the program.
 */
package standin;

import java.io.File;
import java.io.IOException;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;

import sitesstub.SitesStub;
import usethemall.UseThemAllServer;

/**
 * Start command (README "Start"), run from the project folder: starts the stand-ins of the outside
 * programs on 127.0.0.1, writes the settings that point the program at them into the user home's
 * hp_config.ini where they are missing, then starts the program itself with the given arguments.
 * System properties: sites.port (port of the sites stand-in, which the start command also gives
 * the VLC stand-in as http_proxy; 0 = a free one), usethemall=true (the UseThemAll stand-in on
 * port 8080, which then takes the web server's default port).
 */
public class Start {

	public static void main(String[] args) {
		if (Boolean.getBoolean("usethemall")) {
			try {
				UseThemAllServer.start(UseThemAllServer.PORT);
			} catch (IOException e) {
				System.out.println("UseThemAll stand-in not started: " + e);
			}
		}
		try {
			// the program's JVM reaches every web site through this proxy
			SitesStub.startAsProxy(new File("stubs/sites/catalogue"), Integer.getInteger("sites.port", 0));
		} catch (IOException e) {
			System.out.println("Sites stand-in not started: " + e);
		}
		try {
			FreeboxFtpServer.startFromConfig();
		} catch (Exception e) {
			System.out.println("Freebox FTP stand-in not started: " + e);
		}
		try {
			writeUserSettings(new HPArgs(args).getHPHomeDir());
		} catch (IOException e) {
			System.out.println("User settings not written: " + e);
		}
		HomePlayer.main(args);
	}

	/**
	 * In the user home of the program (homeDir, or the default one when null): [VLC3] exe names
	 * the VLC stand-in's launcher and [FTPFBHD] Host the FTP stand-in, unless the user set them.
	 */
	static void writeUserSettings(String homeDir) throws IOException {
		if (homeDir != null) {
			IOUtil.setHPUserHome(homeDir);
		}
		UserConfig config = UserConfig.shareInstance();
		boolean changed = false;
		if (config.get(HPConf.VLC_EXE.getSection(), HPConf.VLC_EXE.getName(), (String) null) == null) {
			config.set(HPConf.VLC_EXE.getSection(), HPConf.VLC_EXE.getName(), new File("stubs/vlc/vlc").getAbsolutePath());
			changed = true;
		}
		if (config.get(HPConf.FTP_HOST.getSection(), HPConf.FTP_HOST.getName(), (String) null) == null) {
			config.set(HPConf.FTP_HOST.getSection(), HPConf.FTP_HOST.getName(), "127.0.0.1");
			changed = true;
		}
		if (changed) {
			config.dump();
		}
	}
}
