/*
 * Holds per-page rendering settings: meta entries and link relations stored under fixed keys, a
 * service list, key-enable flags, a background and extra header code. Most setters only store a
 * URL under one meta or link key, so a later call with the same key replaces the earlier value.
 * Static helpers handle the meta encoding of URLs; DecodeMetaParamHttpServletRequest applies the
 * matching decode to incoming parameters.
 */
package org.galbetec.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the metas, links and services written into a page.
 */
public class FBPageContext{
	
	/**
	 * Suffix that isMetaLink tests for.
	 */
	private static final String META_ENCODE_TRUE = "&metaEncode=true";
	
	protected final Map<String, String> metas = new HashMap<String, String>();
	
	protected final Map<String, String> links = new HashMap<String, String>();

	protected List<Service> services = new ArrayList<Service>();

	protected boolean programKeyEnabled = false;

	protected boolean volumeKeyEnabled = false;

	protected String background;
	
	/**
	 * contains additional code that will be written inside the header (<head> tag)
	 */
	protected StringBuffer additionnalHeaderCode = new StringBuffer();

	public FBPageContext() {
		// Default background; services made with the three-argument newService read it through
		// ActualBackGround.
		background = "ts://127.0.0.1";
	}
	
	public void addHeaderCode(String s) {
		this.additionnalHeaderCode.append(s);
	}
	
	/**
	 * setRefresh(5,"/next") stores "5;url=/next", so idx is 1 and the script becomes
	 * setTimeout("location='/next'", 5* 1000); a value without ";url=", such as "none" from
	 * setRefreshNone, prints a message and returns the plain header code.
	 */
	public String getAdditionnalHeaderCode() {
		String refresh = this.metas.get("refresh");
		if (refresh != null) {
			int idx = refresh.indexOf(";url=");
			if (idx >= 0)
				return this.additionnalHeaderCode.toString() + "<script>setTimeout(\"location='" + refresh.substring(idx + ";url=".length()) + "'\", " + refresh.substring(0, idx) + "* 1000);</script>";
			else
				System.out.println("refresh malformed, cannot extract url to activate javascript version");
		}
		return this.additionnalHeaderCode.toString();
	}
	
	public String getBackground() {
		return background;
	}
	
	public void setBackground(String background) {
		this.background = background;
	}
	
	public void addService(Service service) {
		this.services.add(service);
	}
	
	/**
	 * Copies into a new ArrayList because the list from Arrays.asList has a fixed size and
	 * addService must still be able to add.
	 */
	public void setServices(Service[] service) {
		this.services = new ArrayList<Service>(Arrays.asList(service)); 
	}
	
	/**
	 * Read-only view that still reflects services added later.
	 */
	public List getServices(){
		return Collections.unmodifiableList(services);
	}

	public void addMeta(String name,String content){
		metas.put(name,content);
	}
	
	public Map getMetas(){
		return Collections.unmodifiableMap(metas);
	}
	
	public void setRefresh(String url){
		setRefresh(0,url);
	}
	
	/**
	 * Stored as "seconds;url=url", the form getAdditionnalHeaderCode splits on ";url=".
	 */
	public void setRefresh(int seconds,String url){
		addMeta("refresh",Integer.toString(seconds) + ";url="+url);
	}

	public void setRefreshNone(){
		addMeta("refresh","none");
	}
	
	public void setDisappear(String url){
		addMeta("disappear",url);
	}

	public void setNoPicture(String url){
		addMeta("nopicture",url);
	}
	
	public void setChannel(int nb){
		addMeta("channel",Integer.toString(nb));
	}

	public void setSettingsPage(String url){
		addMeta("settings_page",url);
	}

	public void setChannelPage(String url){
		addMeta("channel_page",url);
	}
	
	public void setNochannelPage(String url){
		addMeta("nochannel_page",url);
	}
	
	public void setHomePage(String url){
		addLink("home",url);
	}
	
	/**
	 * Stores the URL both as a meta and as the "love" link.
	 */
	public void setLovePage(String url){
		addMeta("love_page",url);
		addLink("love",url);		
	}

	public void setLovePageLong(String url){
		addLink("love2",url);		
	}

	public void setMailPage(String url){
		addLink("mail",url);		
	}
	
	public void setMailPageLong(String url){
		addLink("mail2",url);		
	}

	public void setStarPage(String url){
		addLink("star",url);		
	}

	/**
	 * Sert a encoder les caracteres reserves (cf. urlencoded, mais adaptes a la syntaxe meta)
	 */
	public static String metaEncode(String url) {
		// Doubles every '%' and then restores "=%d": "a=%d&b=50%" becomes "a=%%d&b=50%%" and then
		// "a=%d&b=50%%".
		url = url.replaceAll("%","%%");
		url = url.replaceAll("=%%d", "=%d");
		return url;
	}
	
	/**
	 * Decode un parametre de requete pour lequel metaEncode==true
	 */
	public static String metaDecode(String url){
		// "_p" is replaced before "__": "a_p41__b" becomes "a%41__b" and then "a%41_b".
		String s = url.replaceAll("_p","%");
		s = s.replaceAll("__","_");
		return s;
	}
	
	/**
	 * rend vrai si et seulement si l'adresse se termine par le suffixe metaEncode
	 */
	public static boolean isMetaLink(String url) {
		// Case-sensitive suffix test only; the parameter anywhere else in the URL does not count.
		return url.endsWith(META_ENCODE_TRUE);
	}
	
	public void addLink(String rel,String href){
		links.put(rel,href);
	}
	
	public Map getLinks(){
		return Collections.unmodifiableMap(links);
	}
	
	public void setBlueLink(String href){
		addLink("blue",href);
	}
	public void setGreenLink(String href){
		addLink("green",href);
	}
	public void setRedLink(String href){
		addLink("red",href);
	}
	public void setYellowLink(String href){
		addLink("yellow",href);
	}
	public void setGuideLink(String href){
		addLink("guide",href);
	}
	public void setOptionsLink(String href){
		addLink("options",href);
	}
	public void setHelpLink(String href){
		addLink("help",href);
	}
	public void setInfoLink(String href){
		addLink("info",href);
	}
	
	/**
	 * Puts the same href under both "pause" and "play".
	 */
	public void setPauseLink(String href){
		addLink("pause",href);
		addLink("play",href);		
	}

	public void setRecLink(String href){
		addLink("rec",href);
	}
	
	public void setStopLink(String href){
		addLink("stop",href);
	}
	
	/**
	 * Setting an up or down link clears programKeyEnabled; the right and left setters below clear
	 * volumeKeyEnabled in the same way.
	 */
	public void setProgrammUpLink(String href){
		setProgramKeyEnabled(false);
		addLink("up",href);
	}
	
	public void setProgrammDownLink(String href){
		setProgramKeyEnabled(false);			
		addLink("down",href);
	}
	
	public void setRightLink(String href){
		setVolumeKeyEnabled(false);
		addLink("right",href);
	}

	public void setLeftLink(String href){
		setVolumeKeyEnabled(false);
		addLink("left",href);
	}
	
	/**
	 * Writes the "star" key, the same one setStarPage uses, so the two overwrite each other.
	 */
	public void setStartLink(String href){
		addLink("star",href);
	}
	
	public void setSharpLink(String href){
		addLink("sharp",href);
	}
	
	public void setPrevLink(String href){
		addLink("prev",href);
	}
	
	public void setNextLink(String href){
		addLink("next",href);
	}
	
	public void setRevLink(String href){
		addLink("rev",href);
	}
	
	public void setFwdLink(String href){
		addLink("fwd",href);
	}

	public boolean isProgramKeyEnabled() {
		return programKeyEnabled;
	}

	public void setProgramKeyEnabled(boolean programKeyEnabled) {
		this.programKeyEnabled = programKeyEnabled;
	}
	
	public interface ServiceUrl {		
		public String toString();
	}
	
	/**
	 * Reads the background when toString is called, so a later setBackground also changes the URL
	 * of services already created.
	 */
	public class ActualBackGround implements ServiceUrl {
		@Override
		public String toString() {
			return FBPageContext.this.getBackground();
		}
	}
	
	public Service newService(int num, String shortName, String page){
		return new Service(num, shortName, page);
	}
	
	public Service newService(String sid,int num, String code, String shortname,ServiceUrl url, String page){
		return new Service(sid,num, code, shortname,url, page);
	}
	
	/**
	 * The constructors are private, so services are created through newService on a page context.
	 */
	public class Service {
		
		private String sid = null;
		
		private int num = -1;
		
		private String code = null;

		private String shortname = null;
		
		private ServiceUrl url = null;

		private String page = null;

		/**
		 * The sid is num in decimal, code stays null and the URL follows the page background.
		 */
		private Service(int num, String shortName, String page) {
			this.sid = Integer.toString(num);
			this.num = num;
			this.shortname = shortName;
			this.url = new ActualBackGround();
			this.page = page;
		}

		private Service( String sid, int num,String code, String shortname, ServiceUrl url, String page) {
			this.sid = sid;
			this.num = num;
			this.code = code;
			this.shortname = shortname;
			this.url = url;
			this.page = page;
		}

		public String getCode() {
			return code;
		}

		public int getNum() {
			return num;
		}

		public String getPage() {
			return page;
		}

		public String getShortname() {
			return shortname;
		}

		public String getSid() {
			return sid;
		}

		public ServiceUrl getUrl() {
			return url;
		}

	}

	public boolean isVolumeKeyEnabled() {
		return volumeKeyEnabled;
	}

	public void setVolumeKeyEnabled(boolean volumeKeyEnabled) {
		this.volumeKeyEnabled = volumeKeyEnabled;
	}

}
