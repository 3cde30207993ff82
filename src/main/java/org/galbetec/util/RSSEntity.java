package org.galbetec.util;

import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A parsed RSS/Atom feed, with the iTunes podcast fields when the feed has them.
 */
public class RSSEntity {

	/**
	 * Rome 1.0 has no iTunes module: the channel's elements in this namespace are read from the
	 * feed's foreign markup.
	 */
	private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

	private SyndFeed feed;

	public RSSEntity(URL url) throws IOException, FeedException {
		XmlReader reader = new XmlReader(url);
		try {
			feed = new SyndFeedInput().build(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * A feed is valid when it has a title or at least one entry.
	 */
	public boolean isValid() {
		return feed.getTitle() != null || !feed.getEntries().isEmpty();
	}

	public SyndImage getFeedImage() {
		return feed.getImage();
	}

	public String getTitle() {
		return feed.getTitle();
	}

	public boolean isItunes() {
		return !getItunesElements().isEmpty();
	}

	/**
	 * The text attribute of the first itunes:category, or null.
	 */
	public String getCategoryName() {
		Element category = getItunesElement("category");
		return category == null ? null : category.getAttributeValue("text");
	}

	/**
	 * The itunes:author, or null.
	 */
	public String getITunesAuthor() {
		Element author = getItunesElement("author");
		return author == null ? null : author.getTextTrim();
	}

	/**
	 * The feed entries (SyndEntry).
	 */
	public List getEntries() {
		return feed.getEntries();
	}

	private List<Element> getItunesElements() {
		List<Element> elements = new ArrayList<Element>();
		Object markup = feed.getForeignMarkup();
		if (markup instanceof List) {
			for (Object o : (List) markup) {
				if (o instanceof Element && ITUNES_NAMESPACE.equals(((Element) o).getNamespaceURI())) {
					elements.add((Element) o);
				}
			}
		}
		return elements;
	}

	private Element getItunesElement(String name) {
		for (Element e : getItunesElements()) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}
}
