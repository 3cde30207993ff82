package org.galbetec.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.thoughtworks.xstream.XStream;

/**
 * Holds one manager per media kind.
 */
public class MultiMediaManager {

	private MediaManager musicManager;

	private MediaManager filmManager;

	private PhotoManager photoManager;

	private WEBClipManager webClipManager;

	private WEBRadioManager webRadioManager;

	private MediaManager webTVManager;

	private FreeBoxTVManager fbTVManager;

	private RSSChannelManager rssManager;

	private PodcastChannelManager podcastManager;

	private WEBVideoStreamManager webVideoStreamManager;

	private MultiMediaManager() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static MultiMediaManager shareInstance() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public MediaManager getMusicManager() {
		return musicManager;
	}

	public MediaManager getFilmManager() {
		return filmManager;
	}

	public PhotoManager getPhotoManager() {
		return photoManager;
	}

	public WEBClipManager getWebClipManager() {
		return webClipManager;
	}

	public WEBRadioManager getWebRadioManager() {
		return webRadioManager;
	}

	public MediaManager getWebTVManager() {
		return webTVManager;
	}

	public FreeBoxTVManager getFBTVManager() {
		return fbTVManager;
	}

	public RSSChannelManager getRSSManager() {
		return rssManager;
	}

	public PodcastChannelManager getPodcastManager() {
		return podcastManager;
	}

	public WEBVideoStreamManager getWebVideoStreamManager() {
		return webVideoStreamManager;
	}

	/**
	 * Manager of the given media type, such as "MUSIC" or "WEBCLIP".
	 */
	public MediaManager getMediaManagerFor(String typeMedia) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * French singular label of the media type.
	 */
	public String getLibelleFromMediaType(String typeMedia) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Reads a media list in the external format and stores its items; returns the number added.
	 */
	public int importMediaList(InputStream in) throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Stores the items; returns the number added.
	 */
	public int importMediaList(Vector<? extends MediaItem> medias) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Adds the media files found under dir; returns the number of new items.
	 */
	public int scanLocalDisk(File dir, boolean music, boolean video, boolean image) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * true for an item whose path is a local file.
	 */
	public boolean isMediaPC(MediaItem item) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Formatter of the media lists that are imported and exported.
	 */
	public static XStream getExternalXMLFormatter() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The catalogue file of the versions without database.
	 */
	public static File getUserCatalogFile() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static MultiMediaManager loadOld() throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
