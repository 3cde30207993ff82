package org.galbetec.data;

import java.util.List;

import com.sun.syndication.feed.synd.SyndEnclosure;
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
		return icon == null || icon.equals("") ? "./media/images/defaultpodcast.gif" : icon;
	}

	/**
	 * Media URL of the entry, "" when it has none.
	 */
	public String getMediaURL(SyndEntry entry) {
		List enclosures = entry.getEnclosures();
		for (int i = 0; enclosures != null && i < enclosures.size(); i++) {
			String url = ((SyndEnclosure) enclosures.get(i)).getUrl();
			if (url != null && !url.equals(""))
				return url;
		}
		return "";
	}
}
