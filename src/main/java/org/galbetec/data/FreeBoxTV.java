package org.galbetec.data;

/**
 * Channel of the box TV playlist. The channel holds the raw number, such as "002".
 */
public class FreeBoxTV extends MediaItem {

	public static final String nomType = "FREEBOXTV";

	private String channel = "";

	private String icon = "";

	public FreeBoxTV() {
		super();
		setTypeMedia(nomType);
	}

	public String getChannel() {
		return channel == null ? "" : channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? "./media/images/defaultfreeboxtv.gif" : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
