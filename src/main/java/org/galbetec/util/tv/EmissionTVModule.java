package org.galbetec.util.tv;

import java.util.Vector;

import org.galbetec.data.MediaPlayList;

/**
 * Playlists of TV programmes to watch again on the web.
 */
public class EmissionTVModule {

	static EmissionTVModule instance = new EmissionTVModule();

	public static EmissionTVModule shareInstance() {
		return instance;
	}

	private EmissionTVModule() {
	}

	public void initCache() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public Vector<MediaPlayList> getPlaylists() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
