/*
 * Turns skin directories into Skin objects by reading each directory's skin.xml with XStream into
 * the private SkinData holder, flattening its property entries into a map and building a Skin
 * whose path is SKIN_DIR plus the directory name. Loads by directory name go through cacheSkin, so
 * later calls with the same name return the same instance, while loads by File always re-read the
 * XML. The current skin is resolved lazily from the configured skin directory, falling back to the
 * default skin. Other helpers list local skins sorted by name, fetch a remote list of skin
 * descriptors and return a preview image scaled to fit given bounds.
 */
package org.galbetec.web;

import com.thoughtworks.xstream.XStream;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XstreamFixedDomDriver;

public class SkinManager {
	
	private static final String SKIN_CFG_FILE = "skin.xml";
	
	public static final String SKIN_DIR = "/skins/";
	
	/**
	 * nom du repertoire ou se trouve le theme web par defaut
	 */
	public static final String WEB_SKIN = "hpweb";
	public static final String DEFAULT_SKIN = "mediask";
	
	/**
	 * Null until getCurrenSkin resolves it or setCurrenSkin replaces it.
	 */
	private static Skin currenSkin = null;
	
	/**
	 * Returns an empty list when the download or the parsing throws, because skins is only
	 * reassigned after fromXML succeeds.
	 */
	public static List<Skin.SkinDesc> loadSkinDescs(){
		List<Skin.SkinDesc> skins = new ArrayList<Skin.SkinDesc>();
		
		try {
			XStream xmlParser = new XStream(new XstreamFixedDomDriver());
			xmlParser.alias("Skins", ArrayList.class);
			xmlParser.alias("SkinDesc", Skin.SkinDesc.class);
			// After the default security setup, only ArrayList and SkinDesc may be built from this
			// XML.
			XStream.setupDefaultSecurity(xmlParser);
			xmlParser.allowTypes(new Class[] { ArrayList.class, Skin.SkinDesc.class });
			// The whole response is buffered in memory before XStream parses it.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();		
			
			StreamUtils.copy(new URL("http://skins.example/skintv/list.xml").openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			skins = (ArrayList<Skin.SkinDesc>) xmlParser.fromXML(bin);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skins;
	}
	
	/**
	 * Only subdirectories holding a skin.xml are loaded; CVS and the web skin are skipped, and a
	 * skin that fails to load is reported and left out of the list.
	 */
	public static List<Skin> getSkins(File skinRootDir) {
		
		File[] skinDirs = skinRootDir.listFiles();
		List<Skin> skins = new ArrayList<Skin>();
		
		for (int i = 0; i < skinDirs.length; i++) {
			File skinDir = skinDirs[i];
			if (skinDir.isDirectory() && ! skinDir.getName().equals("CVS") && ! skinDir.getName().equals(WEB_SKIN)) {
				File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
				
				if (skinXmlFile.isFile()) {
					try {
						// Loads by File, so these skins skip cacheSkin and are re-read on every
						// call.
						Skin skin = load(skinDir);
						skins.add(skin);
					} catch (IOException e) {
						Erreur.creationErreur("Erreur lors du chargement du fichier de configuration "+ skinXmlFile, e, Cause.UNKOWN, 4, true);
						System.out.println("The loading of the skin configuration file " + skinXmlFile + " failed");
						e.printStackTrace();
					}

				} else {
					System.out.println("The directory " + skinDir + " should contain a skin.xml file");
				}

			}
		}
		
	    // Case-insensitive order, so "beta" and "Alpha" come out as Alpha, beta.
	    Collections.sort(skins, new Comparator<Skin>(){

			public int compare(Skin o1, Skin o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
	    	
	    });
		return skins;
	}
	
	/**
	 * cache des skins deja charges 
	 */
	static Hashtable<String, Skin> cacheSkin = new Hashtable<String, Skin>();
	
	
	/**
	 * load a skin from this directory
	 * the Input cfg is equals to the name of the directory
	 */
	public static Skin load(String dir) throws IOException {
		// Keyed by the bare directory name passed in, not by a full path.
		Skin skin = cacheSkin.get(dir);
		if (skin == null) {
			// The name is resolved under IOUtil.getSkinDirectory(2), and only a non-null result is
			// cached.
			skin =  load(new File(IOUtil.getSkinDirectory(2), dir));
			if (skin != null)
				cacheSkin.put(dir, skin);
		}
		return skin;
	}
	
	/**
	 * load a skin from this directory
	 */
	public static Skin load(File dir) throws IOException {
		
		File file = new File(dir, SKIN_CFG_FILE);
		// Throws FileNotFoundException, an IOException, when the directory has no skin.xml.
		FileInputStream instream = new FileInputStream(file);

		SkinData sd;
		try {
			sd = (SkinData) getXstream().fromXML(instream);
		} finally {
			// Closed in finally so the file handle is released even when parsing throws.
			instream.close();
		}

		Map<String,String> props = new HashMap<String,String>();

		// without any property element the implicit collection stays null
		if (sd != null && sd.props != null) {
			Iterator iter = sd.props.iterator();
			while (iter.hasNext()) {
				SkinData.Property prop = (SkinData.Property) iter.next();
				// A property name that appears twice keeps the value of its last occurrence.
				props.put(prop.name, prop.value);
			}
		}

		// For a directory named blue this gives "/skins/blue", whatever its location on disk.
		String path = SKIN_DIR + dir.getName();

		return new Skin(path, sd.skinName, sd.header, sd.footer, sd.smallHeader, sd.smallFooter, sd.videoIntro, sd.menuWidth, sd.menuHeight, sd.contentWidth, props);

	}
	
	/**
	 * charge la skin par defaut
	 */
	public static Skin loadDefaultSkin() {
		try {
			// An IOException is reported and rethrown as a RuntimeException, so callers get either
			// a skin or an unchecked failure.
			return load(DEFAULT_SKIN);
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement de la skin TV par défaut.",e, Cause.UNKOWN, 4, true);
			throw new RuntimeException("The loading of the default skin failed", e);
		}
	}
	
	/**
	 * charge le theme par defaut pour le web
	 * si le repertoire existe dans les skins
	 */
	public static Skin loadWebSkin() {
		try {
			File skinRootDir = IOUtil.getSkinDirectory(2);
			// Without an hpweb directory the TV default skin is used instead.
			if (new File(skinRootDir, WEB_SKIN).exists()) {
				return load(WEB_SKIN);
			}
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors du chargement de la skin WEB par défaut.",e, Cause.UNKOWN, 4, true);
			throw new RuntimeException("The loading of the default skin failed", e);
		}
		return loadDefaultSkin();
	}
	
	/**
	 * charge la skin ed TV en fonction du fichier de conf
	 */
	public static Skin loadSkinFromConfig() {
		// A missing or empty setting, or a skin that fails to load, both end in the default skin.
		String skinDir = HPConf.getString(HPConf.SERVICES_SKINDIR);
		if (skinDir != null && ! skinDir.equals("")) {
			try {
				return load(skinDir);
			} catch (IOException e) {
				Erreur.creationErreur("Erreur lors du chargement de la skin TV.",e, Cause.UNKOWN, 4, true);
				e.printStackTrace();
				System.out.println("Failed to load the skin " + skinDir + " => use the default skin");
			} 
		}
		return loadDefaultSkin();
	}
	
	
	
	/**
	 * Unlike getSkins, this scan includes the web skin and matches the skin name exactly, case
	 * included; it returns the first matching directory name, or null when none matches.
	 */
	public static String getSkinDir(String skinName){
		File skinRootDir = IOUtil.getSkinDirectory(2);
		File[] skinDirs = skinRootDir.listFiles();
		
		for (int i = 0; i < skinDirs.length; i++) {
			File skinDir = skinDirs[i];
			if (skinDir.isDirectory() && ! skinDir.getName().equals("CVS") ) {
				File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
				
				if (skinXmlFile.isFile()) {
					try {
						Skin skin = load(skinDir);
						if(skin.getName().equals(skinName)){
							return skinXmlFile.getParentFile().getName();
						}
					} catch (IOException e) {
						// unreadable skin: skip it
					}

				}

			}
		}
		return null;
	}
	
	public static ImageIcon getPreviewImage(String skinName, int maxWidth, int maxHeight){
		if(skinName == null){
			// A null name or an unknown skin yields an empty icon rather than null.
			return new ImageIcon();
		}
		ImageIcon retour = null;
		File themeDir = IOUtil.getSkinDirectory(2);
		String skinPath = getSkinDir(skinName);
		if(skinPath == null){
			return new ImageIcon();
		}
		File skinDir = new File(themeDir, skinPath);
		File preview = new File(skinDir, "preview.png");
		if(preview.exists()){
			retour = new ImageIcon(preview.getAbsolutePath());
			if(retour.getIconHeight()>maxHeight || retour.getIconWidth()>maxWidth){
				// The smaller of the two ratios is kept so both bounds hold; a 400x300 preview
				// with bounds 200x200 gives 0.667 and 0.5, so 0.5 and a 200x150 result. Images
				// already inside the bounds are never scaled up.
				float ratio = (float)maxHeight/retour.getIconHeight();
				
				if((float)maxWidth/retour.getIconWidth()<ratio)
					ratio = (float)maxWidth/retour.getIconWidth();
				
				Image img = retour.getImage().getScaledInstance((int)(retour.getIconWidth()*ratio), (int)(retour.getIconHeight()*ratio), Image.SCALE_SMOOTH);
				retour = new ImageIcon(img);
			}
		}else{
			System.out.println("pas de preview pour "+preview.getAbsolutePath());
			retour = new ImageIcon();
		}
		return retour;
		
	}
	
	
	/**
	 * Builds a fresh XStream on each call; the implicit collection lets repeated property elements
	 * sit directly under skin without a wrapping list element.
	 */
	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());

		xstream.alias("skin", SkinData.class);
		xstream.alias("property", SkinData.Property.class);
		xstream.addImplicitCollection(SkinData.class, "props", SkinData.Property.class);
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { SkinData.class, SkinData.Property.class, ArrayList.class });

		return xstream;
	}
	
	
	/**
	 * Plain holder filled by XStream, which sets each field from the child element of the same
	 * name.
	 */
	private static class SkinData {

		private String skinName;
		private String header;
		private String footer;
		private String smallHeader;
		private String smallFooter;
		private String videoIntro;
		private int menuWidth;
		private int menuHeight;
		private int contentWidth;
		private ArrayList props;

		private static class Property {
			private String name;
			private String value;
		}
	}

	/**
	 * Resolves the skin from the configuration on first use and keeps it until setCurrenSkin
	 * replaces it.
	 */
	public static Skin getCurrenSkin() {
		if(currenSkin==null)
		currenSkin = loadSkinFromConfig();
		return currenSkin;
	}

	public static void setCurrenSkin(Skin currenSkin) {
		SkinManager.currenSkin = currenSkin;
	}
	
}
