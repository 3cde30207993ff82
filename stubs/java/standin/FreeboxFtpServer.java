/*
 * Stand-in for the Freebox HD's FTP server (the box cannot be had here): Apache FtpServer on
 * 127.0.0.1 with the one user "freebox", over a folder holding "Disque dur" with "Video" and
 * "Enregistrements", as the FTP window, the transfer queue, FreeNav and /getstream reach it
 * through [FTPFBHD] Host and Passwd. Started by the start command (standin.Start) or alone by
 * stubs/ftp/freebox-ftp.sh.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.galbetec.util.Config;

public class FreeboxFtpServer {

	/**
	 * Creates "Disque dur/Video" and "Disque dur/Enregistrements" under root when missing, then
	 * serves root to the user "freebox" on 127.0.0.1:21 (the port the program's FTP client uses),
	 * with write rights.
	 */
	public static FtpServer start(String password, File root) throws FtpException {
		new File(root, "Disque dur/Video").mkdirs();
		new File(root, "Disque dur/Enregistrements").mkdirs();

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("freebox");
		user.setPassword(password);
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> rights = new ArrayList<Authority>();
		rights.add(new WritePermission());
		user.setAuthorities(rights);
		userManager.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/**
	 * The box as the program's defaults describe it: on 127.0.0.1:21, with the password
	 * [FTPFBHD] Passwd of bases/config.ini (the box's own, which the user's settings must match),
	 * over the folder of the system property freebox.ftp.root (default target/freebox-ftp).
	 */
	public static FtpServer startFromConfig() throws Exception {
		Config config = new Config();
		config.setCaseSensitive(false);
		InputStream in = FreeboxFtpServer.class.getResourceAsStream("/bases/config.ini");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		return start(config.get("FTPFBHD", "Passwd", ""),
				new File(System.getProperty("freebox.ftp.root", "target/freebox-ftp")));
	}

	/**
	 * Arguments: password, root folder.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: FreeboxFtpServer <password> <root folder>");
			System.exit(2);
		}
		start(args[0], new File(args[1]));
		System.out.println("Freebox FTP stand-in on 127.0.0.1:21, folder " + args[1]);
	}
}
