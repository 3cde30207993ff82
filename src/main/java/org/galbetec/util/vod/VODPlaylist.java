/*
 * Playlist element whose stream list can be fetched as XML from a URL and refetched once a cache
 * period has passed. getStreams loads lazily through loadStreams, which parses with VODManager's
 * formatter and stamps lastLoadTime; when reload is set, an expired list is dropped and fetched
 * again. In pattern mode the URL's $PATTERN placeholder is filled with the URL-encoded pattern,
 * and setting a different pattern resets lastLoadTime so the next read with reload set fetches
 * again.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class VODPlaylist extends VODStream {
	String streamsURL;

	
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	
	ArrayList<VODStream> streams;
	/**
	 * With reload set, elapsed time must exceed this value: loaded at 1000000 ms with 60000, a
	 * call at 1070000 sees 70000 > 60000 and refetches; the default -1 makes every call refetch,
	 * since elapsed time is never negative.
	 */
	long cacheTime = -1;//ms
	boolean reload = false;
	boolean patternMode = false;
	/**
	 * Not read from XML; 0 makes any expiry check pass, as if the list had never been loaded.
	 */
	transient long lastLoadTime = 0;
	transient String pattern;
	
	String contentURL = null;
	
	/**
	 * Expiry sets streams to null and recurses once, so the nested call takes the null branch and
	 * loads; without a URL an empty list is kept.
	 */
	public ArrayList<VODStream> getStreams() {
		if (streams==null){
			if (getStreamsURL()!=null){
				streams = loadStreams();
			}else{
				streams = new ArrayList<VODStream>(); 
			}
		}else{
			if (reload){
				if (System.currentTimeMillis()-lastLoadTime>cacheTime){
					streams = null;
					return getStreams();
				}
			}
		}
		return streams;
	}
	
	/**
	 * Applies the same expiry test that getStreams uses on an already loaded list, without
	 * fetching anything.
	 */
	public boolean mustBeReload(){
		if (reload){
			if (System.currentTimeMillis()-lastLoadTime>cacheTime){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the inherited path is non-null and non-empty.
	 */
	public boolean isDefaultStream(){
		if (getPath()!=null && !getPath().equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	public void setStreams(ArrayList<VODStream> streams) {
		this.streams = streams;
	}
	
	public String getStreamsURL() {
		if (isPatternMode()){
			return StringUtil.gsub(streamsURL,"$PATTERN", WebUtil.urlEncode(pattern));
		}else{
			return streamsURL;
		}
	}
	public void setStreamsURL(String streamsURL) {
		this.streamsURL = streamsURL;
	}

	/**
	 * On failure returns an empty list and leaves lastLoadTime unchanged, so with reload set the
	 * next getStreams retries, and without it the empty list stays.
	 */
	private ArrayList<VODStream> loadStreams(){
		try {
			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayOutputStream bout;
			bout = new ByteArrayOutputStream();
			StreamUtils.copy(new URL(VODManager.getTrueURL(getStreamsURL())).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			ArrayList<VODStream> streams = (ArrayList<VODStream>) xmlParser.fromXML(bin);
			lastLoadTime = System.currentTimeMillis();
			return streams;
		}catch (Exception e) {
		  e.printStackTrace();
		  System.out.println("VOD Playlist '"+getTitle()+"' loading error");
		  return new ArrayList<VODStream>();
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

	public boolean isPatternMode() {
		return patternMode;
	}

	public void setPatternMode(boolean patternMode) {
		this.patternMode = patternMode;
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * Only a changed pattern, including the first one set, resets lastLoadTime; setting the same
	 * pattern again keeps the cached streams.
	 */
	public void setPattern(String pattern) {
		if (this.pattern!=null && this.pattern.equals(pattern)){
			
		}else{
			this.lastLoadTime=0;
		}
		this.pattern = pattern;
	}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	
	
}
