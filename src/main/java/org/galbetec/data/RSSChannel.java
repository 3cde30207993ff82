/*
 * Tags RSS items and shows a default image when the inherited icon field is null or empty.
 */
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
		return icon == null || icon.equals("") ? "./media/images/defaultrss.gif" : icon;
	}
}
