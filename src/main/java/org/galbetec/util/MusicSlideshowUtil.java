/*
 * Gathers pictures to show while a music track plays: images in the track's folder or a configured
 * folder, an embedded cover extracted to the image cache, and results of a web image search built
 * from the track's tags. An instance covers only the folder scan: its constructor fills a table
 * keyed by URL string, and getUrls or getUrlsStrings read it back. The static getSlideFormMusic
 * combines the three sources. It puts the cover first, then the search results, then the folder
 * images when the current-folder option is set.
 */
package org.galbetec.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.java.FilenameFilterByExtension;
import org.galbetec.util.java.FilenameFilterByPattern;

import sun.awt.image.codec.JPEGImageEncoderImpl;

public class MusicSlideshowUtil {
	
	/**
	 * Keyed by URL string, so a file found by several filters or in both folders is stored once;
	 * enumeration order follows the table, not the order of discovery.
	 */
	private Hashtable<String, URL> ht = new Hashtable<String, URL>(); 

	public MusicSlideshowUtil(Music music){
		getImagesURLsFromDirectories(music);
	}
	
	/** 
	 * Construction de la liste des Images dans le directory ...
	 */
	private void getImagesURLsFromDirectories(Music music)
	{
		String fileFilters = HPConf.getString(HPConf.OPTIONS_MUSIC_FILEFILTER);
		
		boolean getFromCurrentDirectory = HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT);
		String specificDirectory        = HPConf.getString(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_SPEC);
		
		// On remplace les mots clefs
		fileFilters = fileFilters.replace("Artiste", music.getArtist());
		fileFilters = fileFilters.replace("Album", music.getAlbum());

		// The semicolon-separated filters become pattern strings, and each one gets its own
		// filename filter below.
		String[] tokens = StringUtil.convertFilterStringToPatternString(fileFilters,";");
		
		// Construction Liste de FileFilter
		ArrayList<FilenameFilterByPattern> listFilter = new ArrayList<FilenameFilterByPattern>();
		for(int i = 0 ; i < tokens.length ; i++){
			FilenameFilterByPattern l = new FilenameFilterByPattern(tokens[i]);
			listFilter.add(l);
		}
		
		if (getFromCurrentDirectory)
		{
			// Get parent directory du Music File
			 String currentMusicPath = music.getPlayPath();
			 // Falls back from the play path to the stored path when the play path is null or
			 // empty.
			 if ( currentMusicPath == null || currentMusicPath.equals("") )
			 {
				 currentMusicPath = music.getPath();
			 }
			 
			 // Si on a toujours un chemin sans problème
			 if ( currentMusicPath != null && !currentMusicPath.equals("") && !currentMusicPath.toLowerCase().startsWith("http"))
			 {
				 File fichierMusic     = new File(currentMusicPath);
				 if ( fichierMusic != null )
				 {
					 File parentDirectory  = fichierMusic.getParentFile();
					 if ( parentDirectory != null )
					 {
						 getImagesURLsFromDirectory(parentDirectory, listFilter);
					 }
				 }
			 }
		}

		// A non-empty specific folder is scanned even when the current-folder option is off.
		if ( !specificDirectory.equals("") )
		{
			getImagesURLsFromDirectory(new File(specificDirectory), listFilter);
		}
	}
	
	private void getImagesURLsFromDirectory(File directory, ArrayList<FilenameFilterByPattern> filterList)
	{
		// The allowed image extensions are read from configuration on each call and split on
		// commas.
		String service_extensions = HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
        String[] extensions = StringUtil.split(service_extensions,",");
        FilenameFilterByExtension byExt = new FilenameFilterByExtension(extensions);
		
		for(int i = 0 ; i < filterList.size() ;i++){
			FilenameFilterByPattern ffbp = filterList.get(i); 
			// Each pattern filter runs its own scan of the folder, and every URL it returns must
			// also pass the extension filter before it is stored.
			ImageSourceFromDirectory imsf = new ImageSourceFromDirectory(directory,false,ffbp);
			URL[] urls = imsf.getImages();
			for(int j = 0 ; j < urls.length ; j++){
				if(ht.get(urls[j])==null){
					if (byExt.accept(directory, urls[j].toString()))
					{
						ht.put(urls[j].toString(),urls[j]);
					}
				}
			}
		}
	}
	
	/**
	 * Cette fonction retourne les urls des images trouvees.
	 */
	public URL[] getUrls(){
		// The array is sized from the table and filled in the table's enumeration order.
		URL[] retour = new URL[ht.size()];
		int i=0;
		Enumeration enumeration = ht.elements();
		while(enumeration.hasMoreElements()){
			retour[i] = (URL)enumeration.nextElement();
			i++;
		}
		return retour;
	}
	
	/**
	 * Cette fonction retourne les urls des images trouvees, sous forme de chaines.
	 */
	public String[] getUrlsStrings(){
		// Same walk as getUrls, but over the keys, which are the toString forms of the stored
		// URLs.
		String[] retour = new String[ht.size()];
		int i=0;
		Enumeration enumeration = ht.keys();
		while(enumeration.hasMoreElements()){
			retour[i] = (String)enumeration.nextElement();
			i++;
		}
		return retour;
	}
	
	/**
	 * Cette fonction retourne la Cover inclus dans le Tag du fichier ....
	 */
	public static BufferedImage coverInTag(Music m){
		ImageSourceFromTag isft = new ImageSourceFromTag(m);
		return isft.getEmbeddedImage();
	}
	
	/**
	 * Cette fonction extrait la Cover du Tag vers le cache d'images et retourne son url.
	 */
	public static URL extractCoverToCache(Music m){
		// Stays null when the tag holds no image or the file cannot be written.
		URL retour = null;
		ImageSourceFromTag isft = new ImageSourceFromTag(m);
		BufferedImage bi = null;
		if((bi = isft.getEmbeddedImage())!=null){
			// Artist, album and title are joined with no separator, and slashes and backslashes
			// become underscores so the name stays inside the cache folder, e.g. "AC/DC", "Live",
			// "Jailbreak" gives AC_DCLiveJailbreak.jpg; tracks with identical tags share one file.
			String filename = m.getArtist()+m.getAlbum()+m.getTitle();
			filename = filename.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
			File f = new File(IOUtil.getImageCachePath(),filename+".jpg");
			if(f!=null){
				try {
                    FileOutputStream fos = new FileOutputStream(f);
                    // The image is JPEG-encoded into memory first and only then copied to the
                    // file.
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    JPEGImageEncoderImpl jpegEncoder = new JPEGImageEncoderImpl( 
                                             arrayOutputStream); 
                    jpegEncoder.encode(bi); 
                    arrayOutputStream.writeTo(fos);
                    fos.close();
                    retour = f.toURL();
                } catch (FileNotFoundException exc) {
                	Erreur.creationErreur("Erreur lors de l'extraction de "+f.getAbsolutePath(), exc, Cause.FILE_NOT_FOUND, 4, true);
                	System.out.println(exc);
                } catch (IOException exc) {
                	Erreur.creationErreur("Erreur lors de l'extraction de "+f.getAbsolutePath(), exc, Cause.UNKOWN, 4, true);
                	System.out.println(exc);                	
                }
			}
		}
		return retour;
	}

	
	/** 
	 * transforme un tableau d'urls en VecteurURL
	 */
	public static ArrayList<URL> transformURLtoArrayList(URL[] urls){
		// Null input yields an empty list rather than null.
		ArrayList<URL> retour = new ArrayList<URL>();
		if(urls!=null){
			for(int i = 0 ; i < urls.length ; i++){
				retour.add(urls[i]);
			}
			return retour;
		}
		return retour;
	}
	

	// Fonction qui recupère les images en fonction du nom du MP3
	public static ArrayList getSlideFormMusic(Music music) {
		ArrayList pictures = new ArrayList();
		String search = null;
		String path = music.getPath();
		try {
			// For a local media item with no duration yet, the tags are reread and the search is
			// artist plus title, or artist plus album when the title is empty, e.g. artist
			// "Queen", no title, album "Jazz" gives "Queen Jazz"; otherwise the stored artist and
			// title are used.
			if (MultiMediaManager.shareInstance().isMediaPC(music) && (music.getTime()).equals("") && music.updateInfoFromID3()) {
				String artist = music.getArtist();
				String title = music.getTitle();
				String album = music.getAlbum();
				if (title.equals(""))
					search = artist + " " + album;
				else
					search = artist + " " + title;
				if (search.trim().equals(""))
					search = null;
			} else {
				search = music.getArtist() + " " + music.getTitle();
			}
		} catch (Exception e) {
			System.out.println("Error during the reading of ID3 tag of mp3 " + path);
			e.printStackTrace();
		}
		if (search == null)
			search = IOUtil.getSmartMp3FileName((new File(path)).getName());
		System.out.println("SEARCH: " + search);
		if (!search.trim().equals("")) {
			ImageSource imageSource = new ImageSourceFromGoogleImage(search);
			// The phrase is stored in the session under a fixed key, where other code can read it.
			HPSession.set("GOOGLE_IMAGE_SEARCH",search);
			imageSource = new ImageSourceRandomizer(imageSource);
			URL slides[] = imageSource.getImages();
			if (slides != null && slides.length != 0){
				pictures.addAll(MusicSlideshowUtil.transformURLtoArrayList(slides));
			}
		}
		
		boolean cover = HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_COVER);
		if ( cover ){
			 URL urlCover = MusicSlideshowUtil.extractCoverToCache(music);
			 if(urlCover!=null){
				 // Inserted at index 0 so the cover comes before the search images.
				 pictures.add(0,urlCover);
			 }
		}
		
		if ( HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT))
		{
			// Only the current-folder option is checked here, but the scan also covers the
			// configured specific folder when one is set.
			pictures.addAll(MusicSlideshowUtil.getImagesFromDirectories(music));
		}
		
		return pictures;
	}
	
	/**
	 * Cette fonction retourne les urls des images du dossier courant du fichier et du dossier specifique configure.
	 */
	public static ArrayList getImagesFromDirectories(Music music){
		// A fresh instance runs the folder scan in its constructor.
		MusicSlideshowUtil mssu = new MusicSlideshowUtil(music);
		URL[] urls = mssu.getUrls();
		return MusicSlideshowUtil.transformURLtoArrayList(urls);
	}

}
