package org.galbetec.data;

import org.galbetec.util.StringUtil;
import org.galbetec.util.java.ClassUtil;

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
	 * French label of the attribute, for display.
	 */
	public String getLibelle() {
		String name = getAttributeName();
		if (name.equals("Genre"))
			return "Genre";
		if (name.equals("Artist"))
			return "Artiste";
		if (name.equals("Album"))
			return "Album";
		if (name.equals("Country"))
			return "Pays";
		if (name.equals("Channel"))
			return "Chaîne";
		if (name.equals("Director"))
			return "Réalisateur";
		if (name.equals("Broadcast"))
			return "Diffuseur";
		return name;
	}

	/**
	 * "BY_GENRE" gives "Genre", read by getGenre.
	 */
	private String getAttributeName() {
		return StringUtil.toNiceCase(filter.startsWith("BY_") ? filter.substring(3) : filter);
	}

	/**
	 * Value of the attribute, "" rather than null (also for an item without the attribute).
	 */
	public String getMediaItemFilterTag(MediaItem item) {
		try {
			Object value = ClassUtil.invokeMethod(item, "get" + getAttributeName());
			return value == null ? "" : value.toString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * True when one of the comma-separated values of the attribute is the tag; a blank value
	 * counts as "Inconnu", as in MediaManager.getMediaItemFilterTag.
	 */
	public boolean acceptMediaItem(MediaItem item, String tag) {
		String value = getMediaItemFilterTag(item);
		String[] tags = value.equals("") ? new String[] { "Inconnu" } : value.split(",");
		for (int t = 0; t < tags.length; t++) {
			String part = tags[t].trim();
			if (part.equals(""))
				part = "Inconnu";
			if (part.equals(tag))
				return true;
		}
		return false;
	}

	public String toString() {
		return getLibelle();
	}
}
