package org.galbetec.util.vod;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;

/**
 * A video of a VOD feed (XML alias "Stream"), played by VLC with the WEBVideoStream options. The
 * field names are the XML element names.
 */
public class VODStream extends MediaItem implements VODElement {

	String description;
	String icon;

	public VODStream() {
		setTypeMedia(WEBVideoStream.nomType);
	}

	/**
	 * XStream builds the streams without the constructor.
	 */
	protected Object readResolve() {
		if (getTypeMedia() == null) {
			setTypeMedia(WEBVideoStream.nomType);
		}
		return this;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	@Override
	public String getIcon() {
		return icon == null || icon.equals("") ? "./media/images/defaultwebtv.gif" : icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Paths starting with http://homeplayer/ are served by the local web server.
	 */
	@Override
	public String getPlayPath() {
		String path = getPath();
		return path == null ? null : VODManager.getTrueURL(path);
	}
}
