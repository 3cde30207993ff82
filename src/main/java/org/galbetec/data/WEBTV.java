package org.galbetec.data;

/**
 * Web TV channel. An empty icon or country is kept in the field, and the getter returns a default
 * in its place.
 */
public class WEBTV extends WEBMediaItem {

	public static final String nomType = "WEBTV";

	private String icon = "";

	private String country = "";

	public WEBTV() {
		super();
		setTypeMedia(nomType);
	}

	public String getCountry() {
		return country == null || country.equals("") ? "Inconnu" : country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? "./media/images/defaultwebtv.gif" : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
