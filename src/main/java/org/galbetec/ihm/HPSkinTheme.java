package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.StringUtil;

/**
 * <B>Classe chargeant les images, les répertoires... des
 * différents thèmes disponibles pour l'IHM. </B>
 */
public class HPSkinTheme {
	
	/** Meilleure vitesse d'acces aux images (men : Cache) */
	private Hashtable < String, Image > cacheImage = new Hashtable < String, Image >();
	
	/** Nom du thème */
	private String name;
	
	/** Couleurs et images des fenêtres de l'interface */
	private Hashtable < String, String > 	windowsSkins = new Hashtable < String, String >();
	
	/** Thème courant */
	static HPSkinTheme 	currentTheme;
	/** Nom du thème particulier par défaut */
	public static final String DEFAULT_SKIN_NAME = "default";
	/** Nom de l'image par défaut du thème courant */
	public static final String ERROR_THEME_IMG = "/org/galbetec/ihm/images/Cancel.gif";
	
	/**
	 * Its only use here is as the component MediaTracker requires in its constructor.
	 */
	protected static final Component component = new Component() {
		public static final long serialVersionUID = 1L;
	};
	
	protected static final MediaTracker tracker = new MediaTracker(HPSkinTheme.component);
	
	/**
	 * Retourne la liste des noms des thèmes disponibles.
	 * 
	 * @return La liste des noms des thèmes disponibles
	 */
	public static String[] getStringNames() {
		ArrayList < String > al = new ArrayList < String >();
		
		// Every subdirectory of the skin directory counts as a theme; plain files are ignored.
		File directory = IOUtil.getSkinDirectory(1);
		String[] subdirs = directory.list();
		for (int i= 0; i < subdirs.length; i++) {
			File f = new File(directory,subdirs[i]);
			if (f.isDirectory()) {
				al.add(subdirs[i]);
			}
		}
		return al.toArray(new String[0]);
	}
	
	/**
	 * Fixe le thème courant
	 * 
	 * @param name
	 *            nom du theme
	 */
	public static void setCurrentTheme(String name) {
		String[] skinsAvailable = getStringNames();
		boolean found = false;
		for (int i = 0; i < skinsAvailable.length && !found; i++) {
			if (skinsAvailable[i].equals(name)) found = true;
		}
		
		if (!found)  {
			// An unknown or null name falls back to the "default" theme.
			name = DEFAULT_SKIN_NAME;
		}
		
		// Clearing the old cache does not affect images already handed out to their users.
		if (currentTheme != null) currentTheme.release();
		currentTheme = new HPSkinTheme(name);
		
	}
	
	/**
	 * Retourne le thème courant
	 * 
	 * @return le thème courant
	 */
	public static HPSkinTheme getCurrentTheme() {
		return currentTheme;
	}
	
	/** Précise que le thème n'est plus utilisé */
	public void release() {
		cacheImage.clear();
	}
	
	/**
	 * Crée le thème à partir de son nom.
	 * 
	 * @param name
	 *            : nom du thème
	 */
	private HPSkinTheme(String name) {
		setName(name);
		loadWindowsSkinFile();
		
	}
	
	/**
	 * permet de fixer un theme pour les composants connus
	 * 
	 * @param comp
	 *            composant à thémer
	 * @param property
	 *            propriété à rechercher
	 */
	public void setBackground(Component comp, String property) {
		// Values start with a type letter: "C" followed by a color, or "I" for an image each
		// component applies itself. A missing or other value leaves comp untouched.
		String propertyValue = windowsSkins.get(property);
		if (propertyValue == null) {
			// propriété non configurée
		} else if (propertyValue.startsWith("C")) {
			String v = propertyValue.substring(1);
			Color c = getColor(v);
			// A malformed value gives a null color, which AWT treats as inheriting the parent's
			// background.
			if (comp != null) comp.setBackground(c);
		} else if (propertyValue.startsWith("I")) {
			// Cas particulier géré par chaque composant
		}
	}
	
	/**
	 * retourne une couleur à partir des données contenu dans value
	 * 
	 * @param value
	 *            valeur à parser
	 * @return Color
	 */
	private static Color getColor(String value) {
		Color 		retour = null;
		// Parts are separated by "/": three give RGB, four give RGBA, so "255/0/0/128" is
		// half-transparent red. Any other count, a non-numeric part or one outside 0 to 255 yields
		// null.
		String[]	colorsValues = StringUtil.split(value, "/");
		
		try {
			if (colorsValues != null) {
				switch (colorsValues.length) {
					case 3 :
						retour = new Color(Integer
								.valueOf(colorsValues[0]).intValue(), Integer
								.valueOf(colorsValues[1]).intValue(), Integer
								.valueOf(colorsValues[2]).intValue());
						break;
					case 4 :
						retour = new Color(Integer
								.valueOf(colorsValues[0]).intValue(), Integer
								.valueOf(colorsValues[1]).intValue(), Integer
								.valueOf(colorsValues[2]).intValue(), Integer
								.valueOf(colorsValues[3]).intValue());
						break;
					default :
				}
			}
		} catch (IllegalArgumentException exc) {
			System.out.println("la propriete est invalide");
		}
		return retour;
	}

	/**
	 * Charge le fichier de propriété contenant l'association entre les éléments
	 * graphiques et les images
	 */
	private void loadWindowsSkinFile() {
		// Cleared first so a theme without config.properties ends up with no settings at all.
		windowsSkins.clear();
		URL confURL = getFileURL("config.properties");
		if (confURL != null) {
			// The resource must resolve to an existing file on disk; otherwise no settings are
			// loaded.
			File conf = new File(IOUtil.filePath(confURL.getPath())); 
			try {
				if (conf != null && conf.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(conf));
					try {
						String line = "";
						String[] s;
						while ((line = br.readLine()) != null) {
							if (line.startsWith("#")) continue;
							s = StringUtil.split(line,"=");
							// Only lines that split into exactly two parts around "=" are kept; a
							// later duplicate key replaces the earlier one.
							if (s!= null && s.length == 2) windowsSkins.put(s[0], s[1]);
					
						}	
					} finally {
						br.close();
					}
				}
				
				
			} catch (FileNotFoundException exc) {
				Erreur.creationErreur("Erreur lors du chargement de config.properties.",
										 exc, Cause.FILE_NOT_FOUND,
										 4, true);
				System.out.println("Aucun fichier de propriete pour l'apparence "+name+" ("+conf.getAbsolutePath()+")"); 
				
			} catch (IOException exc ) {
				Erreur.creationErreur("Erreur lors du chargement de config.properties.",
										 exc, Cause.UNKOWN,
										 4, true);
				
				System.out.println(exc);
			} 
			
		}
	}
	
	/**
	 * Retourne le nom du thème (men : nom du répertoire)
	 * 
	 * @return Le nom du thème (men : nom du répertoire)
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Positionne le nom du thème (men : nom du répertoire)
	 * 
	 * @param name
	 *            : nom du thème
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Retourne l'image demandée par le programme (par rapport au thème actuel)
	 * 
	 * @param name
	 *            : nom de l'image
	 * @return L'image demandée par le programme
	 */
	public Image getImage(String name) {
		// The cache belongs to this theme and is keyed by image name.
		Image image = getCacheImage(name);
		if (image == null) {
			URL url = getFileURL(name);
			try {
				image = ImageUtil.loadImage(url);
			} catch (Exception e) {				
				
				Erreur.creationErreur("L'image " + name 
										 + " requise par le th\u00e8me "+currentTheme.name + " est absente"
										 ,e, null, 2, true);
				
				// The shared error image stands in for a missing one and is cached under the
				// requested name, so the missing image is reported once per theme.
				try {
					url = getClass().getResource(ERROR_THEME_IMG);
					image = ImageUtil.loadImage(url);
				} catch (Exception e2) {
					Erreur.creationErreur("Le r\u00e9pertoire standard d'images de HomePlayer est incomplet"
												   ,e2, null, 2, true);
				}
				
			}
			// Image is null only if both loads failed; nothing is cached then, so the next call
			// tries again.
			if (image != null) setCacheImage(name, image);
		}
		return image;
	}

	private URL getFileURL(String name) {
		// Looked up on the classpath under /themes/<name>/, whereas getStringNames lists
		// directories on disk.
		return getClass().getResource("/themes/" + getName() + "/"+ name);
		
	}	

	/**
	 * Ajoute à la mémoire l'image imgname
	 * 
	 * @param imgname :
	 *            nom de l'image à ajouter
	 * @param image :
	 *            image à ajouter
	 */
	
	private void setCacheImage(String imgname, Image image) {
		cacheImage.put(imgname, image);
	}
	
	/**
	 * retourne l'image de nom imgname si elle était mise en cache, null sinon
	 * 
	 * @param imgname
	 *            nom de l'image
	 * @return Image
	 */
	
	private Image getCacheImage(String imgname) {
		return cacheImage.get(imgname);
	}

	
	/**
	 * Retourne l'image de prévisualisation, réduite si besoin aux dimensions maximales
	 * 
	 * @return L'image de prévisualisation
	 */
	public static ImageIcon getPreviewImage(String skinName, int maxWidth, int maxHeight) {
		// A null skin name gives an empty icon.
		if (skinName == null) return new ImageIcon();
		
		ImageIcon retour = null;
		File themeDir = IOUtil.getSkinDirectory(1);
		File skinDir = new File(themeDir, skinName);
		File preview = new File(skinDir, "preview.png");
		if (preview.exists()) {
			retour = new ImageIcon(preview.getAbsolutePath());
			if (retour.getIconHeight() > maxHeight || retour.getIconWidth() > maxWidth) {
				// Conserve les proportions de l'image
				float ratio = (float) maxHeight / retour.getIconHeight();
				// Uses the smaller of the two ratios: a 400x300 preview with maximum 200x200 gets
				// min(200/300, 200/400) = 0.5, giving 200x150.
				if ((float) maxWidth / retour.getIconWidth() < ratio) ratio = (float) maxWidth / retour.getIconWidth();
				Image img = retour.getImage().getScaledInstance((int) (retour.getIconWidth() * ratio),
						(int) (retour.getIconHeight() * ratio), Image.SCALE_SMOOTH);
				retour = new ImageIcon(img);
			}
		} else {
			System.out.println("pas de preview pour " + preview.getAbsolutePath());
			retour = new ImageIcon();
		}
		return retour;
	}
}
