/*
 * Manages the web radio catalogue and rebuilds it from a remote m3u TV playlist at a fixed URL.
 * updateFreeBoxRadio downloads that playlist and compares it with the copy saved in the user's
 * home directory. When the content changed or the copy is over a day old, it parses the channels
 * into WEBRadio items, inserts or updates them through HPDB, and refills the automatic playlist.
 * The new m3u is then saved as the reference copy. URLPatternPlaylist is an automatic playlist
 * built from those of a manager's items whose path matches a regex.
 */
package org.galbetec.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;

public class WEBRadioManager extends MediaManager
{
    
  /**
   * Names of automatic playlists; only FREEBOX_PLAYLIST is used in this file.
   */
  public static final String FREEBOX_PLAYLIST = "FreeBox Radios";
  public static final String SEEQPOD_PLAYLIST = "Seeqpod Radios";
  public static final String DEEZER_PLAYLIST = "Deezer Radios";
  
  public WEBRadioManager()
  {
    initFilters();
  }
  
  /**
   * Binds the manager to WEBRadio and offers genre and country filters; it runs in the constructor
   * and again after release.
   */
  @Override
  public void initFilters()
  {
    setMediaItemClass(WEBRadio.class);
    
    Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
    filters.addElement(new MediaItemFilter("BY_GENRE"));
    filters.addElement(new MediaItemFilter("BY_COUNTRY"));

    setFilters(filters);
  }
  
  @Override
  public void release()
  {
    super.release();
    
    // Re-run after super.release so the manager still has its item class and filters for later
    // use.
    initFilters();
  }

  public void updateFreeBoxRadio()
  {
    // Holds the last processed m3u bytes, and its modification time records when the catalogue was
    // last rebuilt.
    File lastUpadateFile = new File(IOUtil.getHPUserHome(),".fbradioupdate");
    
    String lastm3u ="";
    byte[] playListBytes =  IOUtil.readURLBytes("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
    if(playListBytes == null)
    {
      System.out.println("playlist.m3u could not be read. Impossible to update radios");
      return;
    }
    
    String freeboxm3u = "";
      
    try
    {
      freeboxm3u = new String(playListBytes,"UTF-8");
      lastm3u = lastUpadateFile.exists()?IOUtil.loadAsciiFile(lastUpadateFile,"UTF-8"):"";
    }
    catch (UnsupportedEncodingException e)
    {
      Erreur.creationErreur("Erreur lors de la mise à jour des radios FreeBox.",e,Cause.UNKOWN,4,false);
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      Erreur.creationErreur("Erreur lors de la mise à jour des radios FreeBox.",e,Cause.UNKOWN,4,false);
      throw new RuntimeException(e);
    }
      
    
    // The rebuild is skipped only when the content is identical and the file is less than
    // 86,400,000 ms (24 h) old. A missing file gives an empty lastm3u and lastModified 0, so the
    // rebuild then always runs.
    if(lastm3u.equals(freeboxm3u) && (new Date().getTime()-lastUpadateFile.lastModified()<24*3600*1000))return;
    
    //play list different => update
    System.out.println("[AUTO_UPDATE] refresh FreeboxTV radios "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
    
    //exploitation
    Vector<WEBRadio> radios = new Vector<WEBRadio>();
    
    // pat1 reads "...,number - name" title lines, pat2 reads rtsp URLs and pat3 reads audio-track
    // ids; the three matchers advance in step, so the nth title pairs with the nth URL.
    Pattern pat1 = Pattern.compile(".*,([0-9]*) - (.*)");
    Pattern pat2 = Pattern.compile("rtsp:(.*)");
    Pattern pat3 = Pattern.compile(".*audio-track-id=(.*)");
    
    Matcher m11 = pat1.matcher(freeboxm3u);
    Matcher m12 = pat2.matcher(freeboxm3u);
    Matcher m13 = pat3.matcher(freeboxm3u);
    
    while(m11.find())
    {
      // m12 advances once per title line, keeping URLs paired with titles even when a channel is
      // skipped.
      m12.find();

      String channel = m11.group(1);
      //seuls les canaux numérotés sur plus de 3 chiffres sont retenus
      if(channel.length()>3)
      {    
        // m13 advances only for kept channels, so the nth kept channel takes the nth track id;
        // channel 1000 is kept, while 201 is skipped.
        m13.find();

        WEBRadio radio = new WEBRadio();
        radio.setTitle(m11.group(2));
        // The track id is appended to the rtsp URL, and WEBRadio.getPlayPath strips it again
        // before playback.
        String path = "rtsp:"+m12.group(1)+"&audio-track-id="+m13.group(1);

        radio.setPath(path);

        radios.add(radio);
        //icon
        try
        {
          // The icon name is the cleaned title without spaces under ./images/radiofb/; setIcon is
          // reached only when toUrl and openConnection don't throw, otherwise the default icon
          // stays.
          String filename = IOUtil.cleanString(radio.getTitle()).replaceAll(" ","");
          String icon = "./images/radiofb/"+filename+".gif";
          URL url = ImageUtil.toUrl(icon);
          url.openConnection();
          radio.setIcon(icon);
        }
        catch (Exception e)
        {
          System.out.println("No icon for '"+radio.getTitle()+"'");
        }
      }
    }

    try
    {
      // An existing playlist is emptied and
      // refilled, so channels that were dropped disappear from it.
      MediaPlayList fbplaylist = HPDB.readPlaylist(getMediaItemClass(),FREEBOX_PLAYLIST);
      if(fbplaylist == null)
      {
        //create radio FreeBox playlist
        fbplaylist = new MediaPlayList();
        fbplaylist.setName(FREEBOX_PLAYLIST);
        fbplaylist.setAutomatic(true);
        // A new playlist is registered with the playlist manager only when this is the current
        // manager; HPDB.updatePlaylist saves it in either case.
        if(getCurrentMediaManager()==this)
        {
          getCurrentMediaManager().getPlayListManager().addPlaylist(fbplaylist);
        }
      }
      else
      {
        //clear
        fbplaylist.getMediaItems().clear();
      }
      
      // Radios are sorted by title before they are added, so the playlist lists channels
      // alphabetically.
      MediaItemSorter.sort(radios,"getTitle");

      //update database
      Hashtable<String,String> currentRadios = HPDB.readKeyMedias(getMediaItemClass());
      for(int i=0; i<radios.size(); i++)
      {
        WEBRadio radio = radios.get(i);
        //dans la database ?
        if(!currentRadios.containsKey(radio.getGUID()))
        {
          HPDB.insertMedia(radio);
        }
        else
        {
          HPDB.updateMedia(radio);
        }
        fbplaylist.addMediaItem(radio);
      }
      HPDB.updatePlaylist(fbplaylist,getMediaItemClass());
    }
    catch(Exception e)
    {
      System.out.println("Error insert new Radio");
      e.printStackTrace();
    }
    //save info
    try
    {
      // The reference copy is rewritten even when the database step failed, so a failed rebuild
      // isn't retried until the playlist changes or a day passes.
      lastUpadateFile.delete();
      FileOutputStream out = new FileOutputStream(lastUpadateFile);
      out.write(playListBytes);
      out.close();
    }
    catch (Exception e)
    {
      System.out.println("Error writting '"+lastUpadateFile.getAbsolutePath()+"'");
      e.printStackTrace();
    }
    
  }
  
  public class URLPatternPlaylist extends MediaPlayList
  {
    Pattern pattern;
   
    /**
     * The pattern is compiled once, so an invalid regex throws PatternSyntaxException from this
     * constructor.
     */
    public URLPatternPlaylist(String name,String patternStr)
    {
      this.setName(name);
      this.setAutomatic(true);
      pattern = Pattern.compile(patternStr);
    }
    @Override
    public Vector<MediaItem> getFullMediaItems(MediaManager mm)
    {
      // Items are recomputed on every call from the given manager, and a path must match the whole
      // pattern, not just contain a match.
      Vector<MediaItem> allitems = mm.getMediaItems();
      Vector<MediaItem> items = new Vector<MediaItem>();
      
      for(MediaItem item : allitems)
      {
        Matcher m = pattern.matcher(item.getPath());
        
        if(m.matches())items.add(item);
      }
      
      return items;
    }
  }
}
