/*
 * Reads listings from a public web radio and TV directory and turns them into media items.
 * getGenres fetches the genre names, and getRadios fetches one genre's stations, tagging each with
 * those names from a given list that occur in its own genre text. getWEBTV fetches all TV
 * stations. Each method parses the response with regular expressions and keeps the first entry per
 * station id where ids are compared, decoding a fixed set of HTML character references in names.
 * When the download returns null, it reports an error and returns an empty vector.
 */
package org.galbetec.util;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

public class ShoutcastParser {
	
	/**
	 * Cette fonction analyse le site Shoutcast et retourne un Vecteur de String correspondant aux Genres des WEBRadios proposees
	 */
	public static Vector<String> getGenres() throws Exception{
		Vector<String> genres = new Vector<String>();
		String genrelist = IOUtil.loadURLPage("http://www.shoutcast.com/sbin/newxml.phtml");
		if(genrelist != null){
			// Splitting on the genre tag start leaves one piece per genre; index 0 is the text
			// before the first tag and is skipped.
			String[] genresTab = genrelist.split("<genre");
			// For a piece such as ` name="Jazz"/>` the group captures Jazz; a piece with no name
			// attribute yields an empty genre, which is not added.
			Pattern pat4 = Pattern.compile(".*name=\"(.*)\".*");
			for(int i = 1 ; i < genresTab.length ; i ++){
				Matcher m4 = pat4.matcher(genresTab[i]);
				String genre = "";
				if(m4.find()){
					genre = m4.group(1);
				}
				if(!genre.equals("")){
				    genres.add(genre);
				}
			}
			return genres;
		}
		else{
			Erreur.creationErreur("Impossible d'accéder à la liste des WEBRadios Shoutcast",null,Cause.NO_INTERNET, 2,true);
		}
		return genres;
	}
	
	/**
	 * Cette fonction retourne les WebRadios Shoutcast du genre donne, dont le bitrate est d'au moins 48,
	 * en leur associant les genres connus qu'elles declarent.
	 */
	public static Vector<MediaItem> getRadios(String genreTag, Vector genres) throws Exception{
		
		Vector<MediaItem> radios = new Vector<MediaItem>();
		// Records station ids already seen, so a station listed twice yields one item.
		Hashtable<String,String> ref = new Hashtable<String,String>();
		byte[] tab = IOUtil.readURLBytes("http://www.shoutcast.com/sbin/newxml.phtml?genre="+genreTag);
		if(tab != null){
			String playlist = new String(tab,"UTF-8");
			// Since "." does not cross line breaks, each match stays within one line, so at most
			// one station is taken per line, and the attributes must appear in exactly this order.
			Pattern pat1 = Pattern.compile(".*name=\"(.*)\" mt=.* id=\"(.*)\" br=\"(.*)\" genre=\"(.*)\" ct.*lc=\"(.*)\">.*");
            Matcher m1 = pat1.matcher(playlist);
            while (m1.find()){
            	String name  = m1.group(1);
            	String id    = m1.group(2);
            	if(ref.get(id)==null){
            		ref.put(id,id);
            	    String genre = m1.group(4).toLowerCase();
            	    String br    = m1.group(3);
            	    // A non-numeric bitrate throws NumberFormatException out of the method.
            	    int bitrate  = Integer.parseInt(br);
            	    // A station below 48 is skipped, but its id stays recorded, so a later
            	    // duplicate is also skipped.
            	    if(bitrate >= 48 ){
            	        name = name.trim();
            	        // Listed references are turned into their characters, and the ones mapped
            	        // to an empty string are removed.
            	        name = name.replaceAll("&amp;","&");
            	        name = name.replaceAll("&#42;","*");
            	        name = name.replaceAll("&#126;","~");
            	        name = name.replaceAll("&#255;","");
            	        name = name.replaceAll("&#94;","^");
            	        name = name.replaceAll("&#124;","|");
            	        name = name.replaceAll("&#205;","");
        	        	name = name.replaceAll("&#226;","");
            	        name = name.replaceAll("&#227;","");
            	        name = name.replaceAll("&#228;","");
            	        name = name.replaceAll("&#230;","");
            	        name = name.replaceAll("&#232;","");
            	        name = name.replaceAll("&#233;","");
            	        name = name.replaceAll("&#237;","");
            	        name = name.replaceAll("&#238;","");
            	        name = name.replaceAll("&#240;","");

            	        String tgenre = "";
            	        // Matching is case-insensitive substring search: with the list
            	        // "Rock","Pop" and station genre "pop rock", tgenre becomes "Rock,Pop", in
            	        // list order.
            	        for(int j = 0; j < genres.size() ; j++){
            	           if(genre.indexOf(genres.get(j).toString().toLowerCase()) != -1){
            	               tgenre += genres.get(j).toString()+",";
            	           }
            	        }
            	        // Drops the trailing comma; stays empty when no known genre matched.
            	        tgenre = tgenre.length() == 0 ? tgenre : tgenre.substring(0, tgenre.length()-1);
	            	    WEBRadio radio = new WEBRadio();	
	            	    // The station id is placed into a playlist link.
	            	    radio.setPath("http://www.shoutcast.com/sbin/tunein-station.pls?id="+id+"&filename=playlist.pls");
	            	    radio.setGenre(tgenre);
	            	    // The bitrate is appended to the title, e.g. "Name --> bitrate=128".
	            	    radio.setTitle(name+" --> bitrate="+br);
	            	    radio.setIcon("http://www.shoutcast.com/images/sc-logo.gif");		
	            	    radios.add(radio);
            	    }
            	}
            }
		}
		else{
			Erreur.creationErreur("Impossible d'accéder à la liste des WEBRadios Shoutcast",null,Cause.NO_INTERNET, 2,true);
		}
		return radios;
	}
	
    public static Vector<MediaItem> getWEBTV() throws Exception{
		Vector<MediaItem> tvs = new Vector<MediaItem>();
		Hashtable<String,String> ref = new Hashtable<String,String>();
		byte[] tab = IOUtil.readURLBytes("http://www.shoutcast.com/sbin/newtvlister.phtml?alltv=1");
		if(tab != null){
			String playlist = new String(tab,"UTF-8");
			// Format : <tvstation name="..." id="..." br="..." ct="..." genre="..." lc="..." sbrc="...">
			Pattern pat1 = Pattern.compile(".*name=\"(.*)\" id=\"(.*)\" br=.*genre=\"(.*)\" lc=.*>.*");
            Matcher m1 = pat1.matcher(playlist);
            while (m1.find()){
            	String name  = m1.group(1);
            	String id    = m1.group(2);
            	String genre = m1.group(3);
            	if(ref.get(id)==null){
            		ref.put(id,id);
            	    name = name.trim();
	        	    name = name.replaceAll("&amp;","&");
	        	    name = name.replaceAll("&#42;","*");
	        	    name = name.replaceAll("&#126;","~");
	        	    name = name.replaceAll("&#255;","");
	        	    name = name.replaceAll("&#94;","^");
	        	    name = name.replaceAll("&#124;","|");
	        	    name = name.replaceAll("&#205;","");
	    	        name = name.replaceAll("&#226;","");
	        	    name = name.replaceAll("&#227;","");
	        	    name = name.replaceAll("&#228;","");
	        	    name = name.replaceAll("&#230;","");
	        	    name = name.replaceAll("&#232;","");
	        	    name = name.replaceAll("&#233;","");
	        	    name = name.replaceAll("&#237;","");
	        	    name = name.replaceAll("&#238;","");
	        	    name = name.replaceAll("&#240;","");
            	    WEBTV tv = new WEBTV();	
	            	// Genre words become a comma list: double spaces are first reduced in one
	            	// pass, then each space becomes a comma, e.g. "News  Talk" gives "News,Talk".
	            	genre = genre.trim();
	        	    genre = genre.replaceAll("&amp;","&");
	        	    genre = genre.replaceAll("  "," ");
	        	    genre = genre.replaceAll(" ",","); 
	        	    tv.setPath("http://www.shoutcast.com/sbin/tunein-tvstation.pls?id="+id);
	        	    tv.setGenre(genre);
	        	    tv.setTitle(name);
	        	    tv.setIcon("http://www.shoutcast.com/images/sc-logo.gif");		
            	    tvs.add(tv);  
                }
            }
		}
		else{
			Erreur.creationErreur("Impossible d'accéder à la liste des WEBTVs Shoutcast",null,Cause.NO_INTERNET, 2,true);
		}
		return tvs;
	}
	
	public static void main(String[] args) throws Exception{
		ShoutcastParser.getWEBTV();
	}

}
