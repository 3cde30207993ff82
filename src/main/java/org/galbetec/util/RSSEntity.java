package org.galbetec.util;

import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.io.FeedException;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * A parsed RSS/Atom feed, with the iTunes podcast fields when the feed has them.
 */
public class RSSEntity {

	public RSSEntity(URL url) throws IOException, FeedException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean isValid() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public SyndImage getFeedImage() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean isItunes() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getCategoryName() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getITunesAuthor() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The feed entries (SyndEntry).
	 */
	public List getEntries() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
