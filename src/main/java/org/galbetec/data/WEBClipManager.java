/*
 * Holds WEBClip items for the application. The constructor sets the item class, two filters and
 * the top-list playlist. search matches a pattern against titles, genres and artists through a
 * throwaway dynamic playlist. updateTOP100 releases the items and reloads them from the database.
 * It then refills the top-list playlist with every clip that has a positive top position, sorted
 * by that position.
 */
package org.galbetec.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * Manager for web clips
 */
public class WEBClipManager extends MediaManager {
  /**
   * Name of the automatic playlist holding the ranked clips; updateTOP100 looks it up by this
   * name.
   */
  public final static String TOP100_PLAYLIST = "Le Top 100";
  
  public WEBClipManager(){    
      initFilters();    
  }
  
  public void initFilters(){
    setMediaItemClass(WEBClip.class);
    Vector filteroption = new Vector();

    filteroption.addElement(new MediaItemFilter("BY_ARTIST"));

    filteroption.addElement(new MediaItemFilter("BY_GENRE"));

    setFilters(filteroption);

    createAutoPlaylist(TOP100_PLAYLIST);

    // Tags dynamic playlists built by this manager with the WEBCLIP type.
    getDynamicPlaylistManager().setType(WEBClip.nomType);
      
  }

  /**
   * Searches trough WEB clips titles, genres and artist names for pattern
   *
   * @param pattern String
   * @return MediaItemCollection
   */
  public MediaItemCollection search(String pattern) {
    DynamicPlaylist playlist = new DynamicPlaylist();
    playlist.setMediaManager(this);
    // With OR, a clip is returned when any one of the three fields contains the pattern.
    playlist.setAggregate("OR");
    playlist.addOperation(Operation.build(DynaParam.TITLE,
                                          Contains.class,
                                          pattern));
    playlist.addOperation(Operation.build(DynaParam.GENRE,
                                          Contains.class,
                                          pattern));
    playlist.addOperation(Operation.build(DynaParam.ARTIST,
                                          Contains.class,
                                          pattern));
    return playlist.getMediaItems();
  }
  
  public void updateTOP100() {
    // Existing items are released before reloading; if loading throws, the error is only printed
    // and the update goes on with whatever items were loaded.
    release();
    // reload the webclip list
    try {
      HPDB.loadManager(this);
    }
    catch (Exception x) {
      System.out.println("Unable to load WEBClipManager");
    }
    
    // check the TOP 100 playlist exists
    createAutoPlaylist(TOP100_PLAYLIST);

    // get the TOP 100 playlist
    MediaPlayList top100 = getPlayListManager().getMediaPlayList(TOP100_PLAYLIST);
    // The playlist is emptied first, so clips that lost their ranking do not linger.
    top100.getMediaItems().clear();
    
    // get the elements which has a TOP position > 0
    Vector topmedias = new Vector();
    for (int i=0; i < getMediaItems().size(); i++) {
      WEBClip clip = (WEBClip) getMediaItems().elementAt(i);
       // Clips with position 0 or below are left out of the top list.
       if (clip.getTopPosition() > 0) {
         topmedias.add(clip);
       }
     }
    
    // sort it
    Collections.sort(topmedias,new Comparator() {
      public int compare (Object w1, Object w2) {
        return Integer.compare(((WEBClip) w1).getTopPosition(), ((WEBClip) w2).getTopPosition()); 
      }
    });
    // and add it to the playlist
    top100.addMediaItems(getMediaItemRefs(topmedias));
  }
}
