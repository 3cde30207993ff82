package org.galbetec.data;

/**
 * RSS feed.
 */
public class RSSChannel extends XMLChannel {

	public static final String nomType = "RSS";

	public RSSChannel() {
		super();
		setTypeMedia(nomType);
	}

	@Override
	public String getIcon() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
