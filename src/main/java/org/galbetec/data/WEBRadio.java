/*
 * Models a web radio station and works out what is currently playing on it. getPlayPath turns the
 * stored path into a playable URL. getCurrentMusic chooses a now-playing source: the player's
 * media info page when no programme URL is set, one of two scrapers when the URL contains the
 * marker "yacast", and otherwise a text page whose first line is "artist - title". getCurrentMusic
 * and getShoutCastMusic share the cached currentMusic field, which persists between polls so that
 * an "A suivre" entry does not replace the track already shown.
 */
package org.galbetec.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.HomePlayer;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class WEBRadio extends WEBMediaItem
{

  /**
   * Type tag that the constructor passes to setTypeMedia, so the item is stored and filtered as a
   * web radio.
   */
  public static final String nomType = "WEBRADIO";
  
  /**
   * Empty strings mean the value is unset, and the getters then return display defaults instead.
   */
  String icon = "";
  String country = "";
  String programmURL = "";
  
  public WEBRadio()
  {
    setTypeMedia(nomType);
  }
  
  public String getCountry()
  {
    // An empty country reads back as "Inconnu", so a display never shows a blank value.
    return country.equals("")?"Inconnu":country;
  }
  public void setCountry(String country)
  {
    this.country = country;
  }
  @Override
  public String getIcon()
  {
    // Falls back to the bundled default radio image when no icon has been set.
    return icon.equals("")?"./media/images/defaultwebradio.gif":icon;
  }
  @Override
  public void setIcon(String icon)
  {
    this.icon = icon;
  }
  
   @Override
   public String getPlayPath()
   {
     if(getPath().startsWith("http://homeplayer"))
     {
       return getPath().replaceAll("http://homeplayer","http://127.0.0.1:"+HomePlayer.getHttpPort());
     }
     if(getPath().startsWith("rtsp://mafreebox"))
     {
       int index = getPath().indexOf("&audio-track-id");
       if(index != -1)
       {
         return getPath().substring(0,index);
       }
     }
      return getPath();
   }

   /**
    * Last accepted now-playing track, shared by getCurrentMusic and getShoutCastMusic; it is set
    * back to null when a lookup fails.
    */
   Music currentMusic = null;
   public Music getCurrentMusic()
   {
     Music music = null;
     String[] tabContents = null;
     if(getProgrammURL().equals(""))
     {
       //utilisation VLC
       music = processVLC();
     }
     else
     {
       if(getProgrammURL().indexOf("yacast")==-1)
       {
         try 
         {
             String contents =IOUtil.loadURLPage(getProgrammURL());

             if(contents == null)
             {
               System.out.println("Service "+getProgrammURL()+" indisponible.");
               return null;
             }

             tabContents = StringUtil.split(contents,"\n");
             music = new Music();
             music.setArtist(tabContents[0].split("-")[0].trim());
             music.setTitle(tabContents[0].split("-")[1].trim());
             music.setIcon(tabContents[1]);
         }
         catch (Exception e)
         {
           System.out.println("Service "+getProgrammURL()+" non compatible.");
           music = null;
         }


       }
       else
       {
         music = processYacast();
       }
     }
     // An entry starting with "A suivre" announces the next track, so the previously cached track
     // is returned unchanged.
     if(music != null)
     {
       if(music.getArtist().startsWith("A suivre"))
       {
         return currentMusic; //return current
       }
     }
     // A failed lookup clears the cache, so the next successful poll is always accepted as a new
     // track.
     if(music == null)
     {
       currentMusic = null; //forget current
     }
     else
     {
       if(currentMusic == null)currentMusic = music;
       else
       {
         // The cache is replaced only when the artist or the title differs, so an unchanged track
         // keeps returning the same Music instance across polls.
         if(!currentMusic.getArtist().equals(music.getArtist()) || !currentMusic.getTitle().equals(music.getTitle()))
         {
           currentMusic = music; //set current
         }
       }
     }
     return currentMusic;
   }
   
   /**
    * Reads the station playlist at getPath and follows the first "File...=" entry whose URL lacks
    * "stream". It then scrapes that page's "Current Song:" cell into artist and title, using the
    * same "A suivre" and caching rules as getCurrentMusic.
    */
   public Music getShoutCastMusic()
   {
     try 
     {
      String contents =IOUtil.loadURLPage(getPath());
      
      if(contents == null)
      {
        System.out.println("Service "+getProgrammURL()+" indisponible.");
        return null;
      }

      Pattern patUrl = Pattern.compile(".*File.*=(.*)");
      Pattern patProg = Pattern.compile(".*Current Song:(.*)</b></td></tr>.*");
      Matcher m = patUrl.matcher(contents);

      //premiere URL qui n'est pas un flux
      while(m.find())
      {
        String url = m.group(1);
        // URLs containing "stream" are skipped, and the loop moves on to the next File entry.
        if(url.indexOf("stream")!=-1) continue;
        contents =IOUtil.loadURLPage(url);

        if(contents != null)
        {
          m = patProg.matcher(contents);
          if(m.find())
          {
            String currentProg = StringUtil.removeHTMLCode(m.group(1)).trim();
            Music music = new Music();
            music.setArtist(currentProg.split("-")[0].trim());
            music.setTitle(currentProg.split("-")[1].trim());
            if(music != null)
            {
              if(music.getArtist().startsWith("A suivre"))
              {
                return currentMusic; //return current
              }
            }
            if(currentMusic == null)currentMusic = music;
            else
            {
              if(!currentMusic.getArtist().equals(music.getArtist()) || !currentMusic.getTitle().equals(music.getTitle()))
              {
                currentMusic = music; //set current
              }
            }
            return currentMusic;
          }

        }
        // Only the first non-stream entry is tried: if its page can't be read or lacks the song
        // cell, the cache is cleared and the loop stops.
        System.out.println("Service "+getProgrammURL()+" non compatible.");
        currentMusic = null;
        break;
      }
    }
    catch (Exception e)
    {
      System.out.println("Service "+getProgrammURL()+" non compatible.");
    }
    return currentMusic;
   }
   /**
    * Fetches mediainfo.html through the shared VLCControl instance and parses its "Actuellement:
    * artist - title" line; a missing line gives null.
    */
   private Music processVLC()
   {
     try 
     {
      VLCControl vlc = VLCControl.shareInstance();
      String contents =vlc.getHtmlVLC("mediainfo.html");

      if(contents == null)
      {
        System.out.println("Service VLC indisponible.");
        return null;
      }

      // The first group is greedy, so the split falls on the last " - " of the line: "A - B - C"
      // yields artist "A - B" and title "C".
      Pattern pattern = Pattern.compile(".*Actuellement: (.*) - (.*)");
      Matcher m = pattern.matcher(contents);

      if(m.find())
      {
        String artist = m.group(1);
        String title = m.group(2);

        //nettoyage
        int index = -1;
        // Everything from the first '(' and then from the first '[' is dropped, so "Song (Live)
        // [HD]" becomes "Song".
        index = title.indexOf("(");
        if(index!=-1)title = title.substring(0,index);
        index = title.indexOf("[");
        if(index!=-1)title = title.substring(0,index);

        Music music = new Music();
        music.setArtist(artist.trim());
        music.setTitle(title.trim());

        return music;
      }
      return null;

    }
    catch (Exception e)
    {
      System.out.println("Service VLC non compatible.");
    }
    return null;
   }
   private Music processYacast()
   {
     // Programme URLs ending in ".js" go to the line-based script parser, and all others go to the
     // HTML page parser.
     if(getProgrammURL().endsWith(".js"))return processYacast1();
     else return processYacast2();
   }
   /**
    * Loads the page and follows a meta refresh redirect if there is one. It then reads the first
    * entry of each cover-art array into title, album, artist and duration.
    */
   private Music processYacast2()
   {
     Pattern patredirect = Pattern.compile(".*<meta http-equiv.* url=(.*)\">.*");
     Pattern patTitre = Pattern.compile(".*titresPochettes\\[0\\] = \"(.*)\";.*");
     Pattern patAlbum = Pattern.compile(".*.albumsPochettes\\[0\\] = \"(.*)\";.*");
     Pattern patArtist = Pattern.compile(".*interpretesPochettes\\[0\\] = \"(.*)\";.*");
     Pattern patTime = Pattern.compile(".*dureePochettes\\[0\\] = (.*);.*");
     
    try 
    {
      String url = getProgrammURL();
      String contents = IOUtil.loadURLPage(url);

      if(contents == null)
      {
        System.out.println("Service "+getProgrammURL()+" indisponible.");
        return null;
      }

      Matcher m = null;
      
      //il y a une redirection
      m = patredirect.matcher(contents);
      if(m.find())
      {
        url = url.substring(0,url.lastIndexOf("/")+1)+m.group(1);
      }
      // The page is fetched a second time even without a redirect, in which case the same URL is
      // loaded again.
      contents = IOUtil.loadURLPage(url);
      Music music = null;
      if(contents != null)
      {
        music = new Music();

        m = patTitre.matcher(contents);
        if(m.find())music.setTitle(m.group(1));
        m = patAlbum.matcher(contents);
        if(m.find())music.setAlbum(m.group(1));
        m = patArtist.matcher(contents);
        if(m.find())music.setArtist(m.group(1));
        m = patTime.matcher(contents);
        // A non-numeric duration throws NumberFormatException, and the catch then makes the whole
        // lookup return null.
        if(m.find())music.setTime(Integer.parseInt(m.group(1)));
      }

      // A failed second load returns null, while a page with no matching arrays returns a Music
      // with no fields set.
      return music;

    }
    catch (Exception e)
    {
      System.out.println("Service "+getProgrammURL()+" non compatible.");
    }
    return null;
   }
   /**
    * Parses the radio_entry[0] assignments of the script for title, album, artist, cover URL and
    * duration.
    */
   private Music processYacast1()
   {
     Pattern patTitre = Pattern.compile(".*radio_entry\\[0\\].titre = \"(.*)\";.*");
     Pattern patAlbum = Pattern.compile(".*radio_entry\\[0\\].album = \"(.*)\";.*");
     Pattern patArtist = Pattern.compile(".*radio_entry\\[0\\].interprete = \"(.*)\";.*");
     Pattern patIcon = Pattern.compile(".*radio_entry\\[0\\].urlPochette = \"(.*)\";.*");
     Pattern patTime = Pattern.compile(".*radio_entry\\[0\\].duree = (.*);.*");
    try 
    {
      String contents = IOUtil.loadURLPage(getProgrammURL());

      if(contents == null)
      {
        System.out.println("Service "+getProgrammURL()+" indisponible.");
        return null;
      }

      Matcher m = null;
      
      Music music = new Music();
      String[] tabContents = contents.split("\n");
      for(int i=4; i<13; i++)
      {
        m = patTitre.matcher(tabContents[i]);
        if(m.find())music.setTitle(m.group(1));
        m = patAlbum.matcher(tabContents[i]);
        if(m.find())music.setAlbum(m.group(1));
        m = patArtist.matcher(tabContents[i]);
        if(m.find())music.setArtist(m.group(1));
        m = patIcon.matcher(tabContents[i]);
        if(m.find())music.setIcon(m.group(1));
        m = patTime.matcher(tabContents[i]);
        if(m.find())music.setTime(Integer.parseInt(m.group(1)));
      }
      return music;
    }
    catch (Exception e)
    {
      System.out.println("Service "+getProgrammURL()+" non compatible.");
    }
    return null;
   }
   
  /**
   * A null programme URL reads as empty, which getCurrentMusic treats as "use the player's media
   * info page".
   */
  public String getProgrammURL(){return programmURL==null?"":programmURL;}
  public void setProgrammURL(String programmURL){this.programmURL = programmURL;}
  
  /**
   * Manual entry point that runs the playlist scraper against a fixed station playlist URL and
   * discards the result.
   */
  public static void main(String[] args)
  {
    WEBRadio radio = new WEBRadio();
    radio.setPath("http://www.shoutcast.com/sbin/tunein-station.pls?id=7733&filename=playlist.pls");
    
    radio.getShoutCastMusic();
  }

}
