package org.galbetec.data;

/**
 * Groups items by one attribute; the code names it, such as "BY_GENRE".
 */
public class MediaItemFilter {

	private String filter;

	public MediaItemFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Value of the attribute, "" rather than null.
	 */
	public String getMediaItemFilterTag(MediaItem item) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public boolean acceptMediaItem(MediaItem item, String tag) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
