/*
 * A media item of type "WEBCLIP" whose path holds a clip id. Its getters substitute defaults for
 * an empty artist or icon. getPlayPath routes playback through the application's local HTTP
 * server. The static getURL turns a clip id into a stream address by chaining three page loads: a
 * player page yields a media hash, a second URL built from the id and hash returns a link, and
 * that link's page text is the result.
 */
package org.galbetec.data;

import java.text.MessageFormat;

import org.galbetec.HomePlayer;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;

public class WEBClip extends WEBMediaItem {

  public final static String nomType = "WEBCLIP";
  String icon = "";
  String artist = "";
  /**
   * A value of 0 means the clip is not ranked; WEBClipManager only lists clips whose position is
   * above 0.
   */
  int topPosition = 0;

  public WEBClip() {
    setTypeMedia(nomType);
  }

  public String getArtist() {
    // An empty artist is shown as "Inconnu" instead of a blank.
    return artist.equals("") ? "Inconnu" : artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getIcon() {
    return icon.equals("") ? "./media/images/defaultwebclip.gif" : icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }
  
  public int getTopPosition() {
    return topPosition;
  }
  
  public void setTopPosition(int top) {
    topPosition = top;
  }
  
  public String getPlayPath() {    
    return "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getwebclip?ID=" + getPath(); 
  }


  static String cookie = "YOUR_SERVICE_COOKIE";
  public static String getURL(String id){
    // {0} receives the clip id.
    MessageFormat urly = new MessageFormat("http://launchtoday.fr.launch.yahoo.com/player/default.asp?cid=512&pid=512&gid=791030219&isid=791030941&sx=default.xml&sgm=0&vid={0}&bw=310&csid=791030118&uguid=&sk=0&uid=YOUR_UID&im=0&pls=&asp=fr&l=1");
    // {0} receives the clip id and {1} the media hash taken from the first page.
    MessageFormat clipurl = new MessageFormat("http://launchtoday.fr.launch.yahoo.com/player/medialog.asp?vid={0}&bw=310&mf=1&pid=512&ps=0&p1=2&p2=21&p3=2&rpid=35&pv=9&bp=Windows%2520NT&csid=791030118&uid=YOUR_UID&pguid=YOUR_PGUID&etid=0&uguid=YOUR_UGUID&fcv=&mh={1}&z=ms.asx");
    String url = urly.format(new Object[] { id });
    String page = IOUtil.loadURLPage(url,cookie);
    // Failure is signalled by an empty string, never null, so callers test for "".
    if (page == null){
      Erreur.creationErreur("URL inconnue pour le WEBClip " + id, null, Cause.NO_INTERNET,2,true);
      System.out.println("Impossible to get the url for the WebClip "+id);
      return "";
    }
    // The hash is the text between the marker and the next "';": from "var mediaHash = 'abc';" the
    // substring keeps the marker, and replaceAll strips it, leaving "abc".
    int index = page.indexOf("var mediaHash = '");
    if (index != -1){
      int index2 = page.indexOf("';",index);
      String mh = page.substring(index,index2);
      mh = mh.replaceAll("var mediaHash = '","");
      String url1 = clipurl.format(new Object[] { id,mh });
      String url2 = IOUtil.loadURLPage(url1);
      if (url2 != null){
        // The second page's text is itself the address of the third page, whose trimmed content is
        // the stream URL.
        String url3 = IOUtil.loadURLPage(url2);
        if (url3 == null)
          System.out.println("Impossible to get the url for the WebClip "+id);
        return (url3 == null) ? "" : url3.trim();
      }
    }
    System.out.println("Impossible to get the url for the WebClip "+id+ " return \"\"");
    return "";
    
  }
  
  public static void main(String[] args){
    getURL("30658140");
  }

}
