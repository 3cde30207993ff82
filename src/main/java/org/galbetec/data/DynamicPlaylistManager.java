/*
 * Keeps a list of DynamicPlaylist objects that is filled on demand. The first getPlaylists call on
 * an empty list asks DynamicPlaylist.getAllDynamicPlaylists for the type set through setType.
 * Because the type is read only at that load, setType must come before the first getPlaylists.
 * release empties the list and clears the loaded flag, so the next getPlaylists loads again.
 */
package org.galbetec.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.galbetec.playlist.DynamicPlaylist;

public class DynamicPlaylistManager {

    private Vector<DynamicPlaylist> playlists = new Vector<DynamicPlaylist>();

    private boolean loaded = false;

    private String type = null;

    public void release() {
        playlists.clear();
        loaded = false;
    }

    public void addPlaylist(DynamicPlaylist list) {
        // Playlists with a null or empty id are dropped without notice, so every stored playlist
        // has an id that getMediaPlayList can match.
        if (list.getId() != null && !list.getId().equals(""))
            playlists.addElement(list);
    }

    public void removePlaylist(DynamicPlaylist list) {
        playlists.removeElement(list);
    }

    public Vector getPlaylists() {
        // The flag is set even when loading finds nothing, so an empty result is not fetched again
        // until release. If playlists were added before this first call, no load happens.
        if (playlists.isEmpty() && !loaded) {
            loadPlaylists();
            loaded = true;
        }
        return playlists;
    }

    public void setPlaylists(Vector<DynamicPlaylist> playlists) {
        this.playlists = playlists;
    }

    public DynamicPlaylist getMediaPlayList(String id) {
        for (int i = 0; i < playlists.size(); i++) {
            DynamicPlaylist playList = playlists.elementAt(i);
            // Linear search that returns the first playlist whose id matches, or null when none
            // does.
            if (playList.getId().equals(id))
                return playList;
        }
        return null;
    }

    //Pour le filtre playlist selon le type de media
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void loadPlaylists() {

        ArrayList dynaplay = DynamicPlaylist.getAllDynamicPlaylists(getType());
        if (dynaplay == null) return;
        if (dynaplay.isEmpty()) return;

        Iterator it = dynaplay.iterator();
        while (it.hasNext()) {
            DynamicPlaylist dp = (DynamicPlaylist) it.next();
            if (dp != null) {

                addPlaylist(dp);
            }
        }
    }

}
