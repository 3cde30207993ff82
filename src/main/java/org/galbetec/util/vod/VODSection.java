/*
 * Section element with display settings and a list of playlists that can be fetched as XML from a
 * URL and refetched after a cache period, using the same lazy-load and expiry scheme as
 * VODPlaylist.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.galbetec.util.StreamUtils;

public class VODSection implements VODElement{
	String title;
	String description;
	String icon;
	String playlistsURL;
	
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	
	/**
	 * With reload set, a list loaded at 1000000 ms and read at 1070000 with 60000 here is
	 * refetched since 70000 > 60000; the default -1 makes every read refetch.
	 */
	long cacheTime = -1;//ms
	boolean reload = false;
	/**
	 * Not read from XML; 0 lets the first expiry check pass.
	 */
	transient long lastLoadTime = 0;
	/**
	 * Only a null list triggers the URL fetch, so a section built with this empty list fetches
	 * only after a reload expiry or setPlaylists(null).
	 */
	ArrayList<VODPlaylist> playlists = new ArrayList<VODPlaylist>();
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Goes through getPlaylists, so it may fetch or refetch; matches the title exactly, returns
	 * the first match, and returns null if none matches.
	 */
	public VODPlaylist getPlaylist(String name) {
		ArrayList<VODPlaylist> playLists = getPlaylists();
		for (Iterator<VODPlaylist> iterator = playLists.iterator(); iterator.hasNext();) {
			VODPlaylist playlist = iterator.next();
			if (playlist.getTitle().equals(name)){
				return playlist;
			}
		}
		return null;
	}
	/**
	 * On expiry the list is set to null and the recursive call takes the null branch to load it
	 * again.
	 */
	public ArrayList<VODPlaylist> getPlaylists() {
		if (playlists==null){
			if (getPlaylistsURL()!=null){
				playlists = loadPlaylist();
			}else{
				playlists = new ArrayList<VODPlaylist>();
			}
		}else{
			if (reload){
				if (System.currentTimeMillis()-lastLoadTime>cacheTime){
					playlists = null; //remove cache
					return getPlaylists(); //reload cache
				}
			}
		}
		return playlists;
	}

	/**
	 * Same expiry test as getPlaylists applies to a loaded list, without fetching.
	 */
	public boolean mustBeReload(){
		if (reload){
			if (System.currentTimeMillis()-lastLoadTime>cacheTime){
				return true;
			}
		}
		return false;
	}
	
	public void setPlaylists(ArrayList<VODPlaylist> playlists) {
		this.playlists = playlists;
	}
	public String getPlaylistsURL() {
		return playlistsURL;
	}
	public void setPlaylistsURL(String playlistsURL) {
		this.playlistsURL = playlistsURL;
	}
	/**
	 * Rewrites homeplayer URLs to the local server first; on failure returns an empty list and
	 * keeps the old lastLoadTime, so a section with reload set retries on the next read.
	 */
	private ArrayList<VODPlaylist> loadPlaylist(){
		try {
			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayOutputStream bout;
			bout = new ByteArrayOutputStream();
			StreamUtils.copy(new URL(VODManager.getTrueURL(getPlaylistsURL())).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			ArrayList<VODPlaylist> playlists = (ArrayList<VODPlaylist>) xmlParser.fromXML(bin);
			lastLoadTime = System.currentTimeMillis();
			return playlists;
		}catch (Exception e) {
		  e.printStackTrace();
		  System.out.println("VOD Section '"+getTitle()+"' loading error");
		  return new ArrayList<VODPlaylist>();
		}
	}
	public String getBgImage() {
		return bgImage;
	}
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
	public String getAlinkColor() {
		return alinkColor;
	}
	public void setAlinkColor(String alinkColor) {
		this.alinkColor = alinkColor;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	public String getSlinkColor() {
		return slinkColor;
	}
	public void setSlinkColor(String slinkColor) {
		this.slinkColor = slinkColor;
	}
	public long getCacheTime() {
		return cacheTime;
	}
	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}
	public boolean isReload() {
		return reload;
	}
	public void setReload(boolean reload) {
		this.reload = reload;
	}
	
	
	
}
