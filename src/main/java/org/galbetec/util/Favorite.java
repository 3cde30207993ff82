package org.galbetec.util;

/**
 * A named URL kept by FavoriteManager. The field names are the XML element names.
 */
public class Favorite {

	private String name;
	private String url;

	public Favorite(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String toString() {
		return name + " (" + url + ")";
	}
}
