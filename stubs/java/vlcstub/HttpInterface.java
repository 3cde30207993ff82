/*
 * Part of the VLC stand-in (see VLCStub, README "Stand-ins"): its HTTP interface.
 */
package vlcstub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP interface of the VLC stand-in (see VLCStub): serves the files of --http-src, running in
 * .html and .xml pages this subset of the VLC 0.8 HTTP interface macros:
 * <ul>
 * <li>{@code <vlc id="control" param1="cmd,cmd"/>}: runs the request's control= command if the
 * list allows it: play (item=id), pause, stop, next, previous, add (mrl="uri :opt ..."), empty,
 * shutdown.</li>
 * <li>{@code <vlc id="value" param1="rpn"/>} prints the top of the stack left by the RPN
 * expression; {@code <vlc id="rpn" param1="rpn"/>} only runs it.</li>
 * <li>{@code <vlc id="foreach" param1="pl" param2="playlist"/> ... <vlc id="end"/>}: once for the
 * playlist node then for each entry, with pl.index, pl.type ("node"/"leaf"), pl.name, pl.uri,
 * pl.current ("current" or "").</li>
 * </ul>
 * RPN: 'quoted strings' and numbers are pushed, other words are variables (version,
 * stream_state, stream_time, stream_length, foreach fields) or functions: url_extract (name ->
 * request parameter), strcat (a b -> ab), xml_encode, vlc_var_set (value name ->), vlc_get_meta
 * (TITLE, URI or NOW_PLAYING of the current entry; NOW_PLAYING is what the input tells: its ID3
 * artist and title, then its ICY title, else empty), playlist_add (mrl -> id), playlist_empty, vlc_play (id ->, -1 for the current),
 * vlc_stop.
 */
public class HttpInterface implements HttpHandler {

	private static final Pattern MACRO = Pattern.compile(
			"<vlc\\s+id=\"([^\"]*)\"(?:\\s+param1=\"([^\"]*)\")?(?:\\s+param2=\"([^\"]*)\")?\\s*/>");

	private final Player player;

	private final File root;

	private final HttpServer server;

	private volatile boolean shutdown = false;

	public HttpInterface(Player player, File root, String address, int port) throws IOException {
		this.player = player;
		this.root = root;
		this.server = HttpServer.create(new InetSocketAddress(address, port), 10);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this);
	}

	public void start() {
		server.start();
		System.out.println("VLC stand-in: HTTP interface on " + server.getAddress() + ", pages from " + root);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/")) {
			path += "index.html";
		}
		File file = new File(root, path);
		byte[] body;
		int status = 200;
		String type = "text/plain";
		if (path.indexOf("..") != -1 || !file.isFile()) {
			status = 404;
			body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".xml")) {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String page = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			StringBuilder out = new StringBuilder();
			try {
				run(parse(page), 0, out, query, new HashMap<String, String>());
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
			}
			body = out.toString().getBytes(StandardCharsets.UTF_8);
			type = (path.endsWith(".xml") ? "text/xml" : "text/html") + "; charset=UTF-8";
		} else {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
		if (shutdown) {
			System.out.println("VLC stand-in: shutdown requested");
			player.stop();
			server.stop(0);
			System.exit(0);
		}
	}

	// ---- pages

	/** A page part: text (id == null) or a macro. */
	private static class Part {
		String text;
		String id;
		String param1;
		String param2;
	}

	private static List<Part> parse(String page) {
		List<Part> parts = new ArrayList<Part>();
		Matcher m = MACRO.matcher(page);
		int last = 0;
		while (m.find()) {
			Part text = new Part();
			text.text = page.substring(last, m.start());
			parts.add(text);
			Part macro = new Part();
			macro.id = m.group(1);
			macro.param1 = m.group(2) == null ? "" : m.group(2);
			macro.param2 = m.group(3) == null ? "" : m.group(3);
			parts.add(macro);
			last = m.end();
		}
		Part text = new Part();
		text.text = page.substring(last);
		parts.add(text);
		return parts;
	}

	/** Runs the parts from index until a matching "end"; returns the index after it. */
	private int run(List<Part> parts, int index, StringBuilder out, Map<String, String> query,
			Map<String, String> vars) {
		while (index < parts.size()) {
			Part part = parts.get(index++);
			if (part.id == null) {
				out.append(part.text);
			} else if (part.id.equals("end")) {
				return index;
			} else if (part.id.equals("foreach")) {
				List<Map<String, String>> rows = part.param2.equals("playlist") ? playlistRows()
						: new ArrayList<Map<String, String>>();
				int after = skip(parts, index);
				for (Map<String, String> row : rows) {
					Map<String, String> scope = new HashMap<String, String>(vars);
					for (Map.Entry<String, String> field : row.entrySet()) {
						scope.put(part.param1 + "." + field.getKey(), field.getValue());
					}
					run(parts, index, out, query, scope);
				}
				index = after;
			} else if (part.id.equals("control")) {
				control(part.param1, query);
			} else if (part.id.equals("value")) {
				LinkedList<String> stack = rpn(part.param1, query, vars);
				out.append(stack.isEmpty() ? "" : stack.peek());
			} else if (part.id.equals("rpn")) {
				rpn(part.param1, query, vars);
			}
		}
		return index;
	}

	/** Index after the "end" matching the block that starts at index. */
	private static int skip(List<Part> parts, int index) {
		int depth = 1;
		while (index < parts.size()) {
			Part part = parts.get(index++);
			if ("foreach".equals(part.id)) {
				depth++;
			} else if ("end".equals(part.id) && --depth == 0) {
				return index;
			}
		}
		return index;
	}

	private List<Map<String, String>> playlistRows() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> node = new HashMap<String, String>();
		node.put("index", String.valueOf(Player.NODE_ID));
		node.put("type", "node");
		node.put("name", "Playlist");
		node.put("uri", "");
		node.put("current", "");
		rows.add(node);
		Player.Entry current = player.getCurrent();
		for (Player.Entry entry : player.getEntries()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("index", String.valueOf(entry.id));
			row.put("type", "leaf");
			row.put("name", entry.name);
			row.put("uri", entry.uri);
			row.put("current", entry == current ? "current" : "");
			rows.add(row);
		}
		return rows;
	}

	private void control(String allowed, Map<String, String> query) {
		String command = query.get("control");
		if (command == null || !Arrays.asList(allowed.split(",")).contains(command)) {
			return;
		}
		if (command.equals("play")) {
			player.play(query.containsKey("item") ? Integer.parseInt(query.get("item").trim()) : -1);
		} else if (command.equals("pause")) {
			player.pause();
		} else if (command.equals("stop")) {
			player.stop();
		} else if (command.equals("next")) {
			player.next();
		} else if (command.equals("previous")) {
			player.previous();
		} else if (command.equals("add") && query.containsKey("mrl")) {
			player.add(query.get("mrl"), new HashMap<String, String>());
		} else if (command.equals("empty")) {
			player.empty();
		} else if (command.equals("shutdown")) {
			shutdown = true;
		}
	}

	// ---- RPN

	private LinkedList<String> rpn(String expression, Map<String, String> query, Map<String, String> vars) {
		LinkedList<String> stack = new LinkedList<String>();
		Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(expression);
		while (m.find()) {
			if (m.group(1) != null) {
				stack.push(m.group(1));
				continue;
			}
			String word = m.group(2);
			if (word.matches("-?[0-9]+")) {
				stack.push(word);
			} else if (word.equals("url_extract")) {
				String value = query.get(pop(stack));
				stack.push(value == null ? "" : value);
			} else if (word.equals("strcat")) {
				String b = pop(stack);
				stack.push(pop(stack) + b);
			} else if (word.equals("xml_encode")) {
				stack.push(pop(stack).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replace("\"", "&quot;"));
			} else if (word.equals("vlc_var_set")) {
				String name = pop(stack);
				player.setVariable(name, pop(stack));
			} else if (word.equals("vlc_get_meta")) {
				stack.push(meta(pop(stack)));
			} else if (word.equals("playlist_add")) {
				stack.push(String.valueOf(player.add(pop(stack), new HashMap<String, String>())));
			} else if (word.equals("playlist_empty")) {
				player.empty();
			} else if (word.equals("vlc_play")) {
				String id = pop(stack);
				player.play(id.matches("-?[0-9]+") ? Integer.parseInt(id) : -1);
			} else if (word.equals("vlc_stop")) {
				player.stop();
			} else {
				String value = variable(word, vars);
				stack.push(value == null ? "" : value);
			}
		}
		return stack;
	}

	private static String pop(LinkedList<String> stack) {
		return stack.isEmpty() ? "" : stack.pop();
	}

	private String variable(String name, Map<String, String> vars) {
		if (vars.containsKey(name)) {
			return vars.get(name);
		}
		if (name.equals("version")) {
			return VLCStub.VERSION;
		} else if (name.equals("stream_state")) {
			return player.getState();
		} else if (name.equals("stream_time")) {
			return String.valueOf(player.getTime());
		} else if (name.equals("stream_length")) {
			return String.valueOf(player.getLength());
		}
		return player.getVariable(name);
	}

	private String meta(String name) {
		Player.Entry entry = player.getCurrent();
		if (entry == null) {
			return "";
		}
		if (name.equals("TITLE")) {
			return entry.name;
		} else if (name.equals("URI")) {
			return entry.uri;
		} else if (name.equals("NOW_PLAYING")) {
			synchronized (player) {
				return entry.nowPlaying != null ? entry.nowPlaying : "";
			}
		}
		return "";
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			try {
				query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				query.put(name, value);
			}
		}
		return query;
	}
}
