/*
 * Loads a remote XML list of VOD module descriptions and fetches each described module the first
 * time it is asked for by name. A lazily created single instance loads the description list once;
 * getModule searches that list, loads the module's own XML through loadModule and caches the
 * result in its description. getXMLFormatter builds the restricted XStream parser that VODSection
 * and VODPlaylist also use for their remote lists.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.galbetec.HomePlayer;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XstreamFixedDomDriver;

public class VODManager {
	
	public static final String ROOT_URL = "http://media-portal.example";
	private static final String URL_VOD = ROOT_URL + "/vod/modules.xml";
	private static VODManager instance;

	/**
	 * Creates the instance on the first call and loads the description list at once; the boolean
	 * from loadDesc is not checked, so the instance is kept whether or not the list loaded.
	 */
	public static VODManager shareInstance(){
		if (instance==null){
			instance = new VODManager();
			instance.loadDesc();
		}
		return instance;
	}
	
	public static String getTrueURL(String path){
		if (path.startsWith("http://homeplayer/")){
			return path.replaceAll("http://homeplayer/","http://127.0.0.1:"+HomePlayer.getHttpPort()+"/");
		}else{
			return path;
		}
	}
	
	/**
	 * One entry of the module list; module is transient, so XStream neither reads nor writes it,
	 * and it holds the module cached by getModule.
	 */
	public class VODModuleDesc{
		String name;
		String icon;
		String description;
		String url;
		boolean defaultSection;
		transient VODModule module;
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
		public VODModule getModule() {
			return module;
		}
		public void setModule(VODModule module) {
			this.module = module;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public boolean isDefaultSection() {
			return defaultSection;
		}
		public void setDefaultSection(boolean defaultSection) {
			this.defaultSection = defaultSection;
		}
		
	}
	
	ArrayList<VODModule> modules;
	/**
	 * Set by loadDesc from the parsed list and unset until that load succeeds.
	 */
	ArrayList<VODModuleDesc> modulesDesc;
	/**
	 * Builds a fresh parser on each call: it first denies all types, then allows null, primitives,
	 * String, ArrayList and any class in this package or its subpackages, and maps the XML element
	 * names onto those classes so that a "Modules" root parses into an ArrayList.
	 */
	public static XStream getXMLFormatter(){
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{String.class, ArrayList.class});
		xstream.allowTypesByWildcard(new String[]{VODManager.class.getPackage().getName() + ".**"});
		
		xstream.alias("Modules", ArrayList.class);
		xstream.alias("ModuleDesc", VODModuleDesc.class);
		xstream.alias("Module", VODModule.class);
		xstream.alias("Section", VODSection.class);
		xstream.alias("Playlist", VODPlaylist.class);
		xstream.alias("Stream",VODStream.class);
		return xstream;
	}
	
	/**
	 * Reads the whole response into memory before parsing; on any exception it logs and returns
	 * false, leaving modulesDesc as it was.
	 */
	public boolean loadDesc(){
		try {

			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayOutputStream bout;
			bout = new ByteArrayOutputStream();
			StreamUtils.copy(new URL(URL_VOD).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			modulesDesc = (ArrayList<VODManager.VODModuleDesc>) xmlParser.fromXML(bin);
			return true;
		}catch (Exception e) {
		  e.printStackTrace();
		  System.out.println("VOD module desc loading error");
		  return false;
		}
	}
	
	/**
	 * Uses the description's URL as given, without the getTrueURL rewrite applied to section and
	 * playlist URLs, then has the parsed module load its local section; returns null after logging
	 * on any failure.
	 */
	public VODModule loadModule(VODManager.VODModuleDesc moduleDesc){
		try {
			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayOutputStream bout;
			bout = new ByteArrayOutputStream();
			StreamUtils.copy(new URL(moduleDesc.getUrl()).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			VODModule module = (VODModule) xmlParser.fromXML(bin);
			module.loadLocalSection();
			return module;
		}catch (Exception e) {
		  e.printStackTrace();
		  System.out.println("VOD module '"+moduleDesc.getName()+"' loading error");
		  return null;
		}
	
	}

	/**
	 * Linear search by exact name, so the first of any duplicate names wins; a failed load stores
	 * null, which makes the next call for that name try again, and an unknown name returns null.
	 */
	public VODModule getModule(String name) {
		for (Iterator<VODModuleDesc> iterator = modulesDesc.iterator(); iterator.hasNext();) {
			VODModuleDesc moduleDesc = iterator.next();
			if (moduleDesc.getName().equals(name)){
				VODModule module = moduleDesc.getModule();
				if (module==null){
					module = loadModule(moduleDesc);
					moduleDesc.setModule(module);
				}
				return module;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by callers affect later lookups.
	 */
	public ArrayList<VODModuleDesc> getModulesDesc() {
		return modulesDesc;
	}
	
	

}
