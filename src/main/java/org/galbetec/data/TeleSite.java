/*
 * TV site item tagged "TELESITE" with its own icon field; getIcon returns a default image when
 * that field is null or empty.
 */
package org.galbetec.data;

/**
 * TV web site; the path is its URL.
 */
public class TeleSite extends WEBMediaItem {

	public static final String nomType = "TELESITE";

	private String icon = "";

	public TeleSite() {
		super();
		setTypeMedia(nomType);
	}

	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? "./media/images/defaulttelesite.gif" : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
