/*
 * Part of the VLC stand-in (see VLCStub, README "Stand-ins"): its playlist and inputs.
 */
package vlcstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Playlist and input side of the VLC stand-in (see VLCStub). Playing an entry means reading its
 * input to the end (or until stopped), copying it to every access=file destination of its sout
 * chain; nothing is decoded, nothing is streamed. m3u playlists are expanded into their entries,
 * keeping #EXTINF names and, with --m3u-extvlcopt (as VLC 0.8.6d wants it), #EXTVLCOPT options.
 */
public class Player {

	/** One playlist entry: an input with its options. */
	public static class Entry {
		int id;
		String name;
		String uri;
		Map<String, String> options;
		/** Title sent by the input (its ID3 tag's "artist - title", then ICY StreamTitle), or null. */
		String nowPlaying;
		long bytesRead;

		Entry(int id, String name, String uri, Map<String, String> options) {
			this.id = id;
			this.name = name;
			this.uri = uri;
			this.options = options;
		}
	}

	/**
	 * Id of the playlist node; entries get the following ids, so the first entry of a fresh VLC
	 * is 5, as VLCControl.playMedias counts when VLC is not running.
	 */
	public static final int NODE_ID = 4;

	private final Map<String, String> config;

	private final Map<String, String> variables = new HashMap<String, String>();

	private final List<Entry> entries = new ArrayList<Entry>();

	private int nextId = NODE_ID + 1;

	private Entry current = null;

	/** "playing", "paused" or "stop", as the 0.8 HTTP interface names them. */
	private String state = "stop";

	/** Bumped by every play/stop so that a superseded worker ends. */
	private int generation = 0;

	private InputStream currentInput = null;

	private long entryStart = 0;

	private long pausedAt = 0;

	public Player(Map<String, String> config) {
		this.config = config;
	}

	// ---- state read by the HTTP interface

	public synchronized String getState() {
		return state;
	}

	public synchronized Entry getCurrent() {
		return current;
	}

	public synchronized List<Entry> getEntries() {
		return new ArrayList<Entry>(entries);
	}

	/** Seconds played of the current entry. */
	public synchronized int getTime() {
		if (current == null || state.equals("stop")) {
			return 0;
		}
		long end = state.equals("paused") ? pausedAt : System.currentTimeMillis();
		return (int) ((end - entryStart) / 1000);
	}

	/** Nothing is decoded, so the length of an input is never known. */
	public synchronized int getLength() {
		return 0;
	}

	public synchronized void setVariable(String name, String value) {
		System.out.println("VLC stand-in: " + name + " = " + value);
		variables.put(name, value);
	}

	public synchronized String getVariable(String name) {
		return variables.get(name);
	}

	// ---- playlist control

	/**
	 * Adds an MRL, in the 0.8 form "uri :option=value ...". A .m3u/.m3u8 is fetched at once and
	 * replaced by its entries. Like playlist-autostart, an add to a stopped playlist plays the
	 * first added entry. Returns the first added id, or -1.
	 */
	public int add(String mrl, Map<String, String> options) {
		List<String> parts = splitMRL(mrl);
		if (parts.isEmpty()) {
			return -1;
		}
		String uri = parts.get(0);
		Map<String, String> itemOptions = new HashMap<String, String>(options);
		for (int i = 1; i < parts.size(); i++) {
			putOption(itemOptions, parts.get(i));
		}
		List<Entry> added;
		String lpath = uri.toLowerCase();
		int query = lpath.indexOf('?');
		if (query != -1) {
			lpath = lpath.substring(0, query);
		}
		if (lpath.endsWith(".m3u") || lpath.endsWith(".m3u8")) {
			try {
				Map<String, String> openOptions = new HashMap<String, String>(config);
				openOptions.putAll(itemOptions);
				added = parseM3U(uri, readAll(openInput(uri, openOptions).in), itemOptions);
			} catch (IOException e) {
				System.out.println("VLC stand-in: unable to open playlist " + uri + ": " + e);
				return -1;
			}
		} else {
			added = new ArrayList<Entry>();
			added.add(newEntry(uri, uri, itemOptions));
		}
		if (added.isEmpty()) {
			return -1;
		}
		boolean start;
		synchronized (this) {
			entries.addAll(added);
			start = state.equals("stop");
		}
		System.out.println("VLC stand-in: added " + added.size() + " entries from " + uri);
		if (start) {
			play(added.get(0).id);
		}
		return added.get(0).id;
	}

	/**
	 * Plays the entry with this id; -1 resumes a paused input, or plays the current (else the
	 * first) entry.
	 */
	public synchronized void play(int id) {
		if (id < 0 && state.equals("paused")) {
			pause();
			return;
		}
		Entry entry = find(id);
		if (entry == null && id < 0) {
			entry = current != null ? current : (entries.isEmpty() ? null : entries.get(0));
		}
		if (entry != null) {
			start(entry);
		}
	}

	/** Toggles between playing and paused. */
	public synchronized void pause() {
		if (state.equals("playing")) {
			state = "paused";
			pausedAt = System.currentTimeMillis();
		} else if (state.equals("paused")) {
			entryStart += System.currentTimeMillis() - pausedAt;
			state = "playing";
			notifyAll();
		}
	}

	public synchronized void stop() {
		generation++;
		state = "stop";
		closeInput();
		notifyAll();
	}

	public synchronized void next() {
		int index = entries.indexOf(current);
		if (index != -1 && index + 1 < entries.size()) {
			start(entries.get(index + 1));
		}
	}

	public synchronized void previous() {
		int index = entries.indexOf(current);
		if (index > 0) {
			start(entries.get(index - 1));
		}
	}

	public synchronized void empty() {
		stop();
		entries.clear();
		current = null;
	}

	private Entry find(int id) {
		for (Entry e : entries) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	private synchronized Entry newEntry(String name, String uri, Map<String, String> options) {
		return new Entry(nextId++, name, uri, options);
	}

	private synchronized void start(final Entry entry) {
		final int gen = ++generation;
		closeInput();
		current = entry;
		state = "playing";
		entryStart = System.currentTimeMillis();
		notifyAll();
		Thread worker = new Thread("input " + entry.id) {
			public void run() {
				runInput(entry, gen);
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private void closeInput() {
		if (currentInput != null) {
			try {
				currentInput.close();
			} catch (IOException e) {
			}
			currentInput = null;
		}
	}

	// ---- input

	/**
	 * Reads the input, then goes on: the same entry again with --repeat, else the next one (back
	 * to the first with --loop), else stops.
	 */
	private void runInput(Entry entry, int gen) {
		long started = System.currentTimeMillis();
		System.out.println("VLC stand-in: playing " + entry.id + " " + entry.uri);
		try {
			read(entry, gen);
		} catch (IOException e) {
			System.out.println("VLC stand-in: input " + entry.uri + " failed: " + e);
		}
		Entry next;
		synchronized (this) {
			if (gen != generation) {
				return;
			}
			int index = entries.indexOf(entry);
			if (isTrue("repeat")) {
				next = entry;
			} else if (index != -1 && index + 1 < entries.size()) {
				next = entries.get(index + 1);
			} else if (isTrue("loop") && !entries.isEmpty()) {
				next = entries.get(0);
			} else {
				next = null;
				state = "stop";
				return;
			}
		}
		// A repeated (or looped) input that ends at once is not read again in a tight loop.
		if ((next == entry || isTrue("loop")) && System.currentTimeMillis() - started < 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		synchronized (this) {
			if (gen == generation) {
				start(next);
			}
		}
	}

	private void read(Entry entry, int gen) throws IOException {
		Map<String, String> options = effectiveOptions(entry);
		Input input = openInput(entry.uri, options);
		InputStream in = input.in;
		List<OutputStream> outputs = new ArrayList<OutputStream>();
		try {
			synchronized (this) {
				if (gen != generation) {
					in.close();
					return;
				}
				currentInput = in;
			}
			BufferedInputStream bin = new BufferedInputStream(in);
			if (isPlaylist(input.type, bin)) {
				String text = readAll(bin);
				expand(entry, parseM3U(entry.uri, text.startsWith("[playlist]") ? plsToM3U(text) : text, entry.options), gen);
				return;
			}
			String tagged = id3Title(bin);
			synchronized (this) {
				entry.nowPlaying = tagged;
			}
			for (String dst : SoutChain.fileDestinations(options.get("sout"), options)) {
				System.out.println("VLC stand-in: recording " + entry.uri + " to " + dst);
				outputs.add(new FileOutputStream(dst));
			}
			byte[] buffer = new byte[8192];
			int untilMeta = input.metaint;
			while (true) {
				waitWhilePaused(gen);
				if (gen != generation()) {
					return;
				}
				int max = untilMeta > 0 ? Math.min(buffer.length, untilMeta) : buffer.length;
				int n = bin.read(buffer, 0, max);
				if (n == -1) {
					return;
				}
				for (OutputStream out : outputs) {
					out.write(buffer, 0, n);
					out.flush();
				}
				synchronized (this) {
					entry.bytesRead += n;
				}
				if (input.metaint > 0) {
					untilMeta -= n;
					if (untilMeta == 0) {
						readIcyMeta(entry, bin);
						untilMeta = input.metaint;
					}
				}
			}
		} catch (IOException e) {
			// closing the input on stop ends the read with an exception
			if (gen == generation()) {
				throw e;
			}
		} finally {
			for (OutputStream out : outputs) {
				out.close();
			}
			in.close();
		}
	}

	private synchronized int generation() {
		return generation;
	}

	private synchronized void waitWhilePaused(int gen) {
		while (state.equals("paused") && gen == generation) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * "artist - title" (or the title alone) of the ID3v2.3/2.4 tag that starts the input, read
	 * ahead and put back; null without one.
	 */
	static String id3Title(BufferedInputStream in) throws IOException {
		in.mark(65536);
		try {
			byte[] header = in.readNBytes(10);
			if (header.length < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3' || header[3] < 3) {
				return null;
			}
			byte[] tag = in.readNBytes(Math.min(syncSafe(header, 6), 65536 - 10));
			Map<String, String> texts = new HashMap<String, String>();
			Charset[] charsets = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8 };
			int pos = 0;
			while (pos + 11 <= tag.length && tag[pos] != 0) {
				int size = header[3] == 4 ? syncSafe(tag, pos + 4)
						: ((tag[pos + 4] & 0xFF) << 24) | ((tag[pos + 5] & 0xFF) << 16) | ((tag[pos + 6] & 0xFF) << 8) | (tag[pos + 7] & 0xFF);
				if (size < 1 || pos + 10 + size > tag.length) {
					break;
				}
				int encoding = tag[pos + 10];
				String text = new String(tag, pos + 11, size - 1, charsets[encoding >= 0 && encoding < 4 ? encoding : 0]);
				texts.put(new String(tag, pos, 4, StandardCharsets.ISO_8859_1), text.replace("\0", "").trim());
				pos += 10 + size;
			}
			String title = texts.get("TIT2");
			String artist = texts.get("TPE1");
			return title == null || title.length() == 0 ? null : artist == null || artist.length() == 0 ? title : artist + " - " + title;
		} finally {
			in.reset();
		}
	}

	private static int syncSafe(byte[] b, int off) {
		return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
	}

	/** ICY metadata block: one length byte (x16), then "StreamTitle='...';". */
	private void readIcyMeta(Entry entry, InputStream in) throws IOException {
		int length = in.read() * 16;
		byte[] meta = new byte[Math.max(length, 0)];
		int off = 0;
		while (off < meta.length) {
			int n = in.read(meta, off, meta.length - off);
			if (n == -1) {
				throw new IOException("end of stream in metadata");
			}
			off += n;
		}
		String text = new String(meta, StandardCharsets.UTF_8);
		int start = text.indexOf("StreamTitle='");
		if (start != -1) {
			int end = text.indexOf("';", start);
			String title = text.substring(start + 13, end == -1 ? text.length() : end).trim();
			synchronized (this) {
				entry.nowPlaying = title.length() > 0 ? title : null;
			}
		}
	}

	/** An opened input: its stream, HTTP content type and ICY metadata interval (0: none). */
	static class Input {
		InputStream in;
		String type;
		int metaint;

		Input(InputStream in) {
			this.in = in;
		}
	}

	/**
	 * Opens http(s)/ftp URLs (asking for ICY metadata), udp, file: URLs, "fake:" images and local
	 * paths. Other access modules (rtsp, dvdsimple, cdda, v4l, dshow ...) are not available.
	 */
	static Input openInput(String uri, Map<String, String> options) throws IOException {
		String lower = uri.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")) {
			URL url = new URL(uri);
			// --http-proxy, else the http_proxy environment variable, as VLC takes them
			String proxy = options.get("http-proxy");
			if (proxy == null || proxy.length() == 0) {
				proxy = System.getenv("http_proxy");
			}
			URLConnection connection;
			if (lower.startsWith("http://") && proxy != null && proxy.length() > 0
					&& !url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost")) {
				URI p = URI.create(proxy.indexOf("://") == -1 ? "http://" + proxy : proxy);
				connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(p.getHost(), p.getPort())));
			} else {
				connection = url.openConnection();
			}
			connection.setConnectTimeout(10000);
			connection.setRequestProperty("Icy-MetaData", "1");
			connection.setRequestProperty("User-Agent", "VLC media player - version " + VLCStub.VERSION);
			Input input = new Input(connection.getInputStream());
			if (connection instanceof HttpURLConnection) {
				input.type = connection.getContentType();
				String icy = connection.getHeaderField("icy-metaint");
				if (icy != null) {
					input.metaint = Integer.parseInt(icy.trim());
				}
			}
			return input;
		}
		if (lower.startsWith("udp:")) {
			return new Input(udpInput(uri));
		}
		String path = uri;
		if (lower.startsWith("fake:")) {
			path = options.containsKey("fake-file") ? options.get("fake-file") : uri.substring(5);
		} else if (lower.startsWith("file:")) {
			path = new File(URI.create(uri)).getPath();
		} else if (uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !uri.matches("^[a-zA-Z]:[\\\\/].*")) {
			throw new IOException("no access module matching \"" + uri.substring(0, uri.indexOf(':')) + "\"");
		}
		return new Input(new FileInputStream(path));
	}

	/**
	 * "udp:@[host]:port" (or udp://@...): the datagrams received on that port, on 127.0.0.1 when no
	 * host is named.
	 */
	static InputStream udpInput(String uri) throws IOException {
		String address = uri.substring(uri.indexOf('@') + 1);
		int colon = address.lastIndexOf(':');
		String host = colon <= 0 ? "127.0.0.1" : address.substring(0, colon);
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, Integer.parseInt(address.substring(colon + 1))));
		return new InputStream() {
			private final DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
			private int offset = 65536;

			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (offset >= packet.getLength()) {
					packet.setLength(65536);
					socket.receive(packet);
					offset = 0;
				}
				int n = Math.min(len, packet.getLength() - offset);
				System.arraycopy(packet.getData(), offset, b, off, n);
				offset += n;
				return n;
			}

			public void close() {
				socket.close();
			}
		};
	}

	private boolean isPlaylist(String type, BufferedInputStream in) throws IOException {
		if (type != null && (type.toLowerCase().indexOf("mpegurl") != -1 || type.toLowerCase().indexOf("scpls") != -1)) {
			return true;
		}
		in.mark(10);
		byte[] head = new byte[10];
		int n = in.readNBytes(head, 0, 10);
		in.reset();
		String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
		return text.startsWith("#EXTM3U") || text.startsWith("[playlist]");
	}

	/** A PLS playlist (FileN=mrl, TitleN=name) as M3U text. */
	static String plsToM3U(String pls) {
		StringBuilder m3u = new StringBuilder("#EXTM3U\n");
		Matcher file = Pattern.compile("(?m)^File(\\d+)=(.*)$").matcher(pls);
		while (file.find()) {
			Matcher title = Pattern.compile("(?m)^Title" + file.group(1) + "=(.*)$").matcher(pls);
			if (title.find()) {
				m3u.append("#EXTINF:-1,").append(title.group(1).trim()).append('\n');
			}
			m3u.append(file.group(2).trim()).append('\n');
		}
		return m3u.toString();
	}

	/** Replaces a playing entry that turned out to be a playlist by its entries. */
	private void expand(Entry entry, List<Entry> children, int gen) {
		synchronized (this) {
			int index = entries.indexOf(entry);
			if (gen != generation || index == -1) {
				return;
			}
			entries.remove(index);
			entries.addAll(index, children);
			if (children.isEmpty()) {
				state = "stop";
				return;
			}
			start(children.get(0));
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * "#EXTINF:duration,name" names the next entry; "#EXTVLCOPT:option" lines apply to it (only
	 * with --m3u-extvlcopt); any other non-comment line is an MRL, relative ones resolved against
	 * the playlist.
	 */
	List<Entry> parseM3U(String base, String content, Map<String, String> inherited) {
		List<Entry> list = new ArrayList<Entry>();
		boolean extvlcopt = isTrue("m3u-extvlcopt");
		String name = null;
		Map<String, String> options = new HashMap<String, String>(inherited);
		for (String line : content.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				name = comma == -1 ? null : line.substring(comma + 1).trim();
			} else if (line.startsWith("#EXTVLCOPT:")) {
				if (extvlcopt) {
					putOption(options, line.substring(11));
				} else {
					System.out.println("VLC stand-in: option ignored without --m3u-extvlcopt: " + line);
				}
			} else if (line.length() > 0 && !line.startsWith("#")) {
				String uri = resolve(base, line);
				list.add(newEntry(name != null ? name : uri, uri, options));
				name = null;
				options = new HashMap<String, String>(inherited);
			}
		}
		return list;
	}

	private static String resolve(String base, String mrl) {
		if (mrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") || mrl.startsWith("/") || mrl.startsWith("\\")) {
			return mrl;
		}
		if (base.toLowerCase().startsWith("http")) {
			return URI.create(base).resolve(mrl).toString();
		}
		return new File(new File(base).getParentFile(), mrl).getPath();
	}

	/** "name=value", "name" (true) or "no-name" (false), with an optional leading ':'. */
	static void putOption(Map<String, String> options, String option) {
		if (option.startsWith(":")) {
			option = option.substring(1);
		}
		int eq = option.indexOf('=');
		if (eq != -1) {
			options.put(option.substring(0, eq), option.substring(eq + 1));
		} else if (option.startsWith("no-")) {
			options.put(option.substring(3), "false");
		} else if (option.length() > 0) {
			options.put(option, "true");
		}
	}

	/**
	 * Splits "uri :opt=a :opt2={x y}" at the spaces outside quotes and braces; only the parts
	 * that start with ':' are options.
	 */
	static List<String> splitMRL(String mrl) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		int depth = 0;
		char quote = 0;
		for (char c : mrl.trim().toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					part.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == ' ' && depth == 0 && part.length() > 0) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				if (c == '{') {
					depth++;
				} else if (c == '}') {
					depth--;
				}
				part.append(c);
			}
		}
		if (part.length() > 0) {
			parts.add(part.toString());
		}
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < parts.size(); i++) {
			if (i == 0 || parts.get(i).startsWith(":")) {
				result.add(parts.get(i));
			}
		}
		return result;
	}

	/** The entry's options over the command line and vlcrc ones. */
	private Map<String, String> effectiveOptions(Entry entry) {
		Map<String, String> options = new HashMap<String, String>(config);
		options.putAll(entry.options);
		return options;
	}

	private boolean isTrue(String option) {
		String value = config.get(option);
		return value != null && !value.equals("false") && !value.equals("0");
	}
}
