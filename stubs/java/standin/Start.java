package standin;

import java.io.File;
import java.io.IOException;

import org.galbetec.HomePlayer;

import sitesstub.SitesStub;
import usethemall.UseThemAllServer;

/**
 * Start command (README "Start"): starts the stand-ins of the outside programs on 127.0.0.1, then
 * the program itself with the given arguments.
 */
public class Start {

	public static void main(String[] args) {
		try {
			UseThemAllServer.start(UseThemAllServer.PORT);
		} catch (IOException e) {
			System.out.println("UseThemAll stand-in not started: " + e);
		}
		try {
			// the program's JVM reaches every web site through this proxy
			SitesStub.startAsProxy(new File("stubs/sites/catalogue"));
		} catch (IOException e) {
			System.out.println("Sites stand-in not started: " + e);
		}
		try {
			FreeboxFtpServer.startFromConfig();
		} catch (Exception e) {
			System.out.println("Freebox FTP stand-in not started: " + e);
		}
		HomePlayer.main(args);
	}
}
