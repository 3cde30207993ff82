package org.galbetec.util.vod;

import org.galbetec.data.MediaItem;

/**
 * A video of a VOD feed (XML alias "Stream"), played by VLC with the WEBVideoStream options.
 */
public class VODStream extends MediaItem {

	/**
	 * Paths starting with http://homeplayer/ are served by the local web server.
	 */
	@Override
	public String getPlayPath() {
		String path = getPath();
		return path == null ? null : VODManager.getTrueURL(path);
	}
}
