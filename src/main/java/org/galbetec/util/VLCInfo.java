package org.galbetec.util;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * State of the external VLC read from its HTTP interface: playlist, state, time and length. An
 * instance built by the constructor stands for a VLC that is not running.
 */
public class VLCInfo {

	/**
	 * The page of /http-vlc that lists the state and the playlist: root/state, time, length and
	 * root/playlist/item elements with id, type ("node" or "leaf"), current, name and uri.
	 */
	public static final String STATUS_PAGE = "status.xml";

	String firstNodeID = "0";

	List currentPlayList = new Vector();

	String state = "stop";

	int currentPlayLength = 0;

	int currentPlayTime = 0;

	public VLCInfo() {
	}

	/**
	 * Reads the status page of the VLC listening on [VLC3] httpPort; throws when it does not answer
	 * or the page cannot be read.
	 */
	public static VLCInfo load() throws VLCControl.VLCException {
		String page = IOUtil.loadURLPage("http://127.0.0.1:" + VLCControl.getPort() + "/" + STATUS_PAGE);
		if (page == null) {
			throw new VLCControl.VLCException("VLC doesn't answer on " + STATUS_PAGE);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(page.trim().getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			VLCInfo info = new VLCInfo();
			info.state = text(root, "state");
			info.currentPlayTime = Integer.parseInt(text(root, "time"));
			info.currentPlayLength = Integer.parseInt(text(root, "length"));
			NodeList items = root.getElementsByTagName("item");
			boolean nodeFound = false;
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				if (item.getAttribute("type").equals("node")) {
					if (!nodeFound) {
						info.firstNodeID = item.getAttribute("id");
						nodeFound = true;
					}
				} else {
					info.currentPlayList.add(item.getAttribute("name"));
				}
			}
			return info;
		} catch (Exception e) {
			throw new VLCControl.VLCException("Unable to read the VLC status page", e);
		}
	}

	private static String text(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/**
	 * Node id of the playlist's first item, a number.
	 */
	public String getFirstNodeID() {
		return firstNodeID;
	}

	/**
	 * Names of the playlist entries.
	 */
	public List getCurrentPlayList() {
		return currentPlayList;
	}

	/**
	 * "playing" while VLC plays.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Length of the current item in seconds.
	 */
	public int getCurrentPlayLength() {
		return currentPlayLength;
	}

	/**
	 * Elapsed time of the current item in seconds.
	 */
	public int getCurrentPlayTime() {
		return currentPlayTime;
	}
}
