package org.galbetec.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.galbetec.database.HPDB;

/**
 * The TV programme in XMLTV format, and the names of its channels.
 * <p>
 * The guide is kept in the database: TVChannel (id, name) with the channel's first display-name,
 * and TVProgram (channel, start, stop, title, description, category) with the channel id and the
 * times as the file writes them ("yyyyMMddHHmmss +zzzz").
 */
public class XMLTV {

	/**
	 * Guide channel names by folded name, read from TVChannel; null until needed.
	 */
	private static volatile Hashtable<String, String> channelNames;

	/**
	 * Loads an XMLTV file into the TV programme. With clear, the guide held before is dropped;
	 * otherwise the file's channels and programmes replace those with the same id, or the same
	 * channel and start. The file is read whole before the database changes.
	 */
	public static void update(File xmltvFile, boolean clear) throws IOException {
		Map<String, String> channels = new LinkedHashMap<String, String>();
		Vector<String[]> programmes = new Vector<String[]>();
		InputStream in = new BufferedInputStream(new FileInputStream(xmltvFile));
		try {
			parse(in, channels, programmes);
		} catch (XMLStreamException e) {
			throw new IOException("Invalid XMLTV file " + xmltvFile + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}

		synchronized (HPDB.class) {
			try {
				HPDB.createTVProgramTable();
			} catch (Exception e) {
				throw new IOException("Unable to create the TV programme tables", e);
			}
			try {
				HPDB.executeUpdate("BEGIN");
				try {
					if (clear) {
						HPDB.executeUpdate("DELETE FROM TVChannel");
						HPDB.executeUpdate("DELETE FROM TVProgram");
					}
					for (Map.Entry<String, String> channel : channels.entrySet()) {
						if (!clear)
							HPDB.executeUpdate("DELETE FROM TVChannel WHERE id = ?", channel.getKey());
						HPDB.executeUpdate("INSERT INTO TVChannel (id, name) VALUES (?, ?)", channel.getKey(), channel.getValue());
					}
					for (int i = 0; i < programmes.size(); i++) {
						String[] p = programmes.get(i);
						if (!clear)
							HPDB.executeUpdate("DELETE FROM TVProgram WHERE channel = ? AND start = ?", p[0], p[1]);
						HPDB.executeUpdate("INSERT INTO TVProgram (channel, start, stop, title, description, category) VALUES (?, ?, ?, ?, ?, ?)",
								(Object[]) p);
					}
					HPDB.executeUpdate("COMMIT");
				} catch (SQLException e) {
					HPDB.executeUpdate("ROLLBACK");
					throw e;
				}
			} catch (SQLException e) {
				throw new IOException("Unable to store the TV programme: " + e.getMessage(), e);
			} finally {
				channelNames = null;
			}
		}
		System.out.println("[XMLTV] " + channels.size() + " channel(s), " + programmes.size() + " programme(s) loaded");
	}

	/**
	 * Reads the channels (id → first display-name) and the programmes (channel, start, stop,
	 * title, desc, category; "" when absent, the first of each).
	 */
	private static void parse(InputStream in, Map<String, String> channels, Vector<String[]> programmes) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		// the xmltv.dtd of the DOCTYPE is not fetched
		factory.setXMLResolver(new XMLResolver() {
			public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace) {
				return new ByteArrayInputStream(new byte[0]);
			}
		});
		XMLStreamReader reader = factory.createXMLStreamReader(in);
		try {
			String channelId = null;
			boolean named = false;
			String[] programme = null;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if (name.equals("channel")) {
						channelId = attribute(reader, "id");
						named = false;
						if (channelId.equals(""))
							channelId = null;
						else if (!channels.containsKey(channelId))
							channels.put(channelId, channelId);
					} else if (name.equals("programme")) {
						programme = new String[] { attribute(reader, "channel"), attribute(reader, "start"), attribute(reader, "stop"), "", "", "" };
					} else if (name.equals("display-name") && channelId != null) {
						String text = reader.getElementText().trim();
						if (!named && !text.equals("")) {
							channels.put(channelId, text);
							named = true;
						}
					} else if (programme != null && (name.equals("title") || name.equals("desc") || name.equals("category"))) {
						int index = name.equals("title") ? 3 : name.equals("desc") ? 4 : 5;
						String text = reader.getElementText().trim();
						if (programme[index].equals(""))
							programme[index] = text;
					}
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String name = reader.getLocalName();
					if (name.equals("channel")) {
						channelId = null;
					} else if (name.equals("programme")) {
						if (!programme[0].equals("") && !programme[1].equals(""))
							programmes.add(programme);
						programme = null;
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	private static String attribute(XMLStreamReader reader, String name) {
		String value = reader.getAttributeValue(null, name);
		return value == null ? "" : value.trim();
	}

	/**
	 * Guide channel name of a Freebox channel title, never null.
	 * <p>
	 * The guide channel whose name is the title, ignoring case, accents, spaces and punctuation;
	 * else the one named like the title without its trailing "(...)" ("(bas debit)", "(h264)");
	 * else that shortened title.
	 */
	public static String getFreeboxChannelToProgChannel(String freeboxChannel) {
		if (freeboxChannel == null)
			return "";
		String title = freeboxChannel.trim();
		String shortTitle = title.replaceAll("\\s*\\([^()]*\\)$", "").trim();
		Hashtable<String, String> names = getChannelNames();
		String name = names.get(fold(title));
		if (name == null)
			name = names.get(fold(shortTitle));
		return name == null ? shortTitle : name;
	}

	private static synchronized Hashtable<String, String> getChannelNames() {
		if (channelNames == null) {
			Hashtable<String, String> names = new Hashtable<String, String>();
			ResultSet rs = HPDB.executeQuery("SELECT name FROM TVChannel");
			// no table yet: no guide, no names
			if (rs != null) {
				try {
					while (rs.next()) {
						String name = rs.getString(1);
						if (name != null && !names.containsKey(fold(name)))
							names.put(fold(name), name);
					}
				} catch (SQLException e) {
					System.out.println("Unable to read the TV channels: " + e.getMessage());
				}
			}
			channelNames = names;
		}
		return channelNames;
	}

	private static String fold(String s) {
		return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^a-z0-9]", "");
	}
}
