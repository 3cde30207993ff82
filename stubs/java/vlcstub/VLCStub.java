/*
 * Stand-in for the external VLC 0.8.6 executable (README "Stand-ins"): entry point of the VLC stand-in.
 */
package vlcstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the external VLC 0.8.6 executable that util.VLCControl and recorder.VLCRecorder
 * start (launcher: stubs/vlc/vlc, named by [VLC3] exe). It reads the command line those classes
 * build, loads the vlcrc named by --config, answers the HTTP interface on --http-host with the
 * pages of --http-src (macros of the 0.8 HTTP interface, see HttpInterface), really fetches the
 * MRLs it is given, keeps their entries, options and state, copies an input to a file when its
 * sout chain names an access=file destination, and exits on shutdown. It decodes and streams
 * nothing.
 */
public class VLCStub {

	/** Version reported by the "version" variable of the HTTP interface. */
	public static final String VERSION = "0.8.6d";

	/** Options that take the next argument as value when written "--name value". */
	private static final Set<String> VALUE_OPTIONS = new HashSet<String>(Arrays.asList("intf",
			"extraintf", "http-host", "http-src", "config", "sout"));

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		List<String> mrls = new ArrayList<String>();
		Map<String, String> cmdline = parseCommandLine(args, mrls);
		if (cmdline.containsKey("config")) {
			options.putAll(readVlcrc(new File(cmdline.get("config"))));
		}
		options.putAll(cmdline);
		System.out.println("VLC stand-in " + VERSION + " options " + cmdline + " mrls " + mrls);

		Player player = new Player(options);
		String intf = options.get("intf") + "," + options.get("extraintf");
		if (intf.indexOf("http") != -1) {
			String host = options.containsKey("http-host") ? options.get("http-host") : ":8080";
			int colon = host.lastIndexOf(':');
			int port = Integer.parseInt(host.substring(colon + 1));
			// An empty host would listen on every interface: the stand-in keeps to this machine.
			String address = colon <= 0 ? "127.0.0.1" : host.substring(0, colon);
			File src = options.containsKey("http-src") ? new File(options.get("http-src")) : new File(".");
			new HttpInterface(player, src, address, port).start();
		}
		// MRLs given on the command line are queued and played at once.
		int first = -1;
		for (String mrl : mrls) {
			int id = player.add(mrl, new HashMap<String, String>());
			if (first == -1) {
				first = id;
			}
		}
		if (first != -1) {
			player.play(first);
		}
	}

	/**
	 * "--name=value", "--name value" (for VALUE_OPTIONS), "--name" (true), "--no-name" (false),
	 * "-I intf"; any other argument is an MRL.
	 */
	static Map<String, String> parseCommandLine(String[] args, List<String> mrls) {
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-I") && i + 1 < args.length) {
				options.put("intf", args[++i]);
			} else if (arg.startsWith("--")) {
				String name = arg.substring(2);
				int eq = name.indexOf('=');
				if (eq != -1) {
					options.put(name.substring(0, eq), name.substring(eq + 1));
				} else if (VALUE_OPTIONS.contains(name) && i + 1 < args.length) {
					options.put(name, args[++i]);
				} else if (name.startsWith("no-")) {
					options.put(name.substring(3), "false");
				} else {
					options.put(name, "true");
				}
			} else if (arg.length() > 0) {
				mrls.add(arg);
			}
		}
		return options;
	}

	/**
	 * A vlcrc: "[module]" sections of "key=value" lines, '#' comments. Keys are global in VLC, so
	 * the sections are flattened.
	 */
	static Map<String, String> readVlcrc(File file) {
		Map<String, String> options = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("#") || line.startsWith("[") || eq <= 0) {
					continue;
				}
				options.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			System.out.println("VLC stand-in: unable to read the config file " + file + ": " + e);
		}
		return options;
	}
}
