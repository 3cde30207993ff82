package org.galbetec.data;

import com.sun.syndication.feed.synd.SyndEntry;

/**
 * Podcast feed; its entries carry the media in enclosures.
 */
public class PodcastChannel extends XMLChannel {

	public static final String nomType = "PODCAST";

	public PodcastChannel() {
		super();
		setTypeMedia(nomType);
	}

	@Override
	public String getIcon() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Media URL of the entry, "" when it has none.
	 */
	public String getMediaURL(SyndEntry entry) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
