/*
 * Reads an M3U playlist, from a local file or an http: address, into a list of Playlist.Item
 * entries, and notes whether it carries VLC option lines. Parsing is lazy: getItems and
 * containsVLCOptions call parseM3u only while items is still null, and parseM3u reads through
 * getBufferReader. Each #EXTINF line creates a pending Item with a duration and title. The next
 * non-comment line supplies that item's path, resolved against the playlist's own location, and
 * then the item is stored. Read errors are reported through Erreur rather than thrown to the
 * caller.
 */
package org.galbetec.data;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;

public class Playlist extends MediaItem {
  /**
   * Set while parsing whenever a #EXTVLCOPT: line is seen; the option text itself is not kept.
   */
  private boolean containsVLCOptions = false;
  /**
   * Null until the first parse; it doubles as the "already parsed" marker for the lazy getters.
   */
  private java.util.List items = null;
  
  public BufferedReader getBufferReader() throws IOException{
    // An http: playlist is downloaded in full into memory and read from there; any other path is
    // opened as a local file.
    if (getPath().toLowerCase().startsWith("http:")){
      ByteArrayOutputStream buff = new ByteArrayOutputStream();
      StreamUtils.copy(new URL(getPath()).openStream(),buff);
      return new BufferedReader(
          new InputStreamReader(
              new ByteArrayInputStream(buff.toByteArray())));
    } else {
      return new BufferedReader(new FileReader(getPath()));
    }
  }
  
  private void parseM3u(){
      try{
        BufferedReader reader = getBufferReader();
        try{
          items = new ArrayList();
          String line;
          Playlist.Item item = null;
          while ((line = reader.readLine()) != null){
            // The #EXTM3U header carries no data and is skipped.
            if (line.equals("#EXTM3U"))
            ;
            else if (line.startsWith("#EXTINF:")){
              // For "#EXTINF:123,Artist - Title", idx is the comma, so the item gets length 123
              // and title "Artist - Title".
              line = line.substring("#EXTINF:".length());
              int idx = line.indexOf(",");
              // Without a comma there is no duration: the length is 0 and the whole remainder
              // becomes the title.
              if (idx < 0) {
                System.out.println("WARNING : Playlist " + getPath() + 
                    " EXTINF line without duration : #EXTINF:" + line);
                item = new Playlist.Item(0, line);
              } else {
                try {
                  // A non-numeric duration such as "abc,Title" raises NumberFormatException; the
                  // catch gives length 0 and keeps "abc,Title" as the title.
                  item = new Playlist.Item(Integer.parseInt(line.substring(0,idx)), line.substring(idx + 1));
                } catch (NumberFormatException e) {
                  System.out.println("WARNING : Playlist " + getPath() + 
                                     " invalide duration : #EXTINF:" + line);
                  item = new Playlist.Item(0, line);
                }
              }
            } else if (line.startsWith("#EXTVLCOPT:")){
              containsVLCOptions = true;
            } else if (line.startsWith("#") || line.equals("")) {
              // do nothing, continue
            } else if (item == null) {
              // A path line that comes before any #EXTINF line has no item to attach to, so it is
              // skipped with a warning.
              System.out.println("WARNING : Playlist " + getPath() + 
              " file path without EXTINF line");
            } else { 
              // MRL path
              boolean absolute = false;
              if (IOUtil.isWin()) {
                // On Windows a path counts as absolute when ":\" sits right after a drive letter,
                // as in "C:\music\a.mp3", where ":\" is at index 1.
                if (line.indexOf(":\\") == 1) {
                  absolute = true;
                } else {
                  absolute = false;
                }
              } else {
                if (line.startsWith("/")) {
                  absolute = true;
                } else {
                  absolute = false;
                }
              }
              if (line.indexOf("://") != -1) // protocol
                absolute = true;
              // An http playlist's relative entries resolve against its own address.
              if (!absolute && getPath().toLowerCase().startsWith("http:")) {
                line = new URL(new URL(getPath()), line).toString();
                absolute = true;
              }
              String path = "";
              File playlistFile = new File(getPath()).getAbsoluteFile();
              if (!absolute) {
                // A leading backslash is relative to the drive root. For a playlist in "C:\lists"
                // the prefix is "C:", so "\a.mp3" becomes "C:\a.mp3". The prefix stays empty if
                // the directory holds no backslash after its first character.
                if (line.startsWith("\\")) {
                  String playlistFilePath = playlistFile.getParentFile().getAbsolutePath();
                  int idx = playlistFilePath.indexOf('\\');
                  if (idx > 0)
                    path = playlistFilePath.substring(0,idx);
                } else {
                  // Other relative entries are placed in the playlist's folder: "a.mp3" next to
                  // "/home/u/lists/p.m3u" becomes "/home/u/lists/a.mp3".
                  path = playlistFile.getParentFile().getAbsolutePath() + File.separator;
                }
              }
              path = path + line;
              item.setPath(path);
              items.add(item);
              // One path per EXTINF line: a further path line without its own is skipped.
              item = null;
              
            }
          }
        } catch (IOException e) {
          // error reading the playlist
          System.out.println("Error reading the playlist " + getPath());
          e.printStackTrace();
          Erreur.creationErreur("Erreur lors de la lecture de la playlist " + getPath(), e, Cause.UNKOWN, 4, true);
          // The partly built list is dropped, so a read failure leaves an empty playlist rather
          // than a truncated one.
          items = new ArrayList();
        } finally {
          // The reader is closed on every path; an IOException from close is caught by the outer
          // handler.
          reader.close();
        }
      } catch (FileNotFoundException e){
        // the playlist does not exist
        System.out.println("Error reading the playlist : the playlist does not exist");
        // Here items stays null, so a later call to getItems or containsVLCOptions tries the parse
        // again.
        Erreur.creationErreur("Erreur lors de la lecture de la playlist " + getPath(), e, Cause.FILE_NOT_FOUND, 4, true);
        e.printStackTrace();
      } catch (IOException e){
        Erreur.creationErreur("Erreur lors de la lecture de la playlist " + getPath(), e, Cause.UNKOWN, 4, true);
        e.printStackTrace();
      }
  }

  public void setPath(String path){
    super.setPath(path);
  }
  /**
   * does the playlist contain some VLC specific options ?
   * 
   * @return boolean
   */
  public boolean containsVLCOptions(){
    // Parsing first is needed because the flag is only set as a side effect of parseM3u.
    if (items == null)
      parseM3u();
    return containsVLCOptions;
  }
  /**
   * return the items of the playlist as a list of Playlist.Item
   */
  public java.util.List getItems(){
    if (items == null)
      parseM3u();
    return items;
  }
  
  public String getDefaultDesc(){
    return getTitle();
  }
  
  public boolean exists(){
    return new File(getPath()).exists();
  }
  
  /**
   * A single playlist entry: its title and length come from the #EXTINF line, and its path is set
   * once the following path line has been resolved.
   */
  public static class Item extends MediaItem {
    /** the playing length */
    private int length;
    /**
     * constructor
     * @param length
     * @param title
     */
    public Item(int length, String title){
      this.length = length;
      setTitle(title);
    }
    
    public Item(int length, String title, String path){
      this.length = length;
      setTitle(title);
      setPath(path);
    }
    
    /**
     * return the playing length in seconds
     * @return int
     */
    public int getLength() {
      return length;
    }
    
    /**
     * Sets the playing length in seconds
     * @param i
     */
    public void setLength(int i) {
      length = i;
    }

  }
}
