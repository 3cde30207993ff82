package org.galbetec.ihm.univers;

import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.ihm.mediaplayer.PlaylistPanel;
import org.galbetec.ihm.mediaplayer.TVPanel;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.util.Config;

/**
 * One kind of media in the player (clips, web TV, web streams...): its command panel, its OSD,
 * its playlists and its playback. A mode is built by its no-arg constructor, then installed in
 * the player frame's TV panel.
 */
public abstract class PlayerMode {

    OSDRenderer osdRenderer;

    String headerImage;

    MediaItem currentMedia;

    Vector<MediaItem> currentPlaylist;

    TVPanel tvpanel;

    public PlayerMode() {
        initComponents();
        addListeners();
    }

    public abstract CommandPanel getCommandPanel();

    protected abstract void initComponents();

    public abstract void installComponents();

    public abstract void uninstallComponents();

    public abstract void addListeners();

    public abstract void play(String channel);

    public abstract void play();

    public abstract MediaManager getMediaManager();

    public abstract void loadContext(Config config);

    public abstract void saveContext(Config config);

    public abstract void initPlayerFrame(MediaPlayerFrame frame);

    public abstract void initPlaylist();

    public void stop() {
        getTvpanel().getPlayerScreen().stop();
    }

    public TVPanel getTvpanel() {
        return tvpanel;
    }

    /**
     * Set by the player frame before the mode is installed.
     */
    public void setTvpanel(TVPanel tvpanel) {
        this.tvpanel = tvpanel;
    }

    public OSDRenderer getOsdRenderer() {
        return osdRenderer;
    }

    public void setOsdRenderer(OSDRenderer osdRenderer) {
        this.osdRenderer = osdRenderer;
    }

    /**
     * Name of the theme image shown on top of the playlist panel.
     */
    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public MediaItem getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(MediaItem currentMedia) {
        this.currentMedia = currentMedia;
    }

    /**
     * The list the current media was chosen from, null when none.
     */
    public Vector<MediaItem> getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(Vector<MediaItem> currentPlaylist) {
        this.currentPlaylist = currentPlaylist;
    }

    /**
     * Plays item as chosen from list (e.g. in the playlist panel).
     */
    public void play(MediaItem item, Vector<MediaItem> list) {
        setCurrentPlaylist(list);
        setCurrentMedia(item);
        play();
    }

    /**
     * Shows the playlist panel, on the list and item playing when it holds them.
     */
    public void showPlayList() {
        PlaylistPanel panel = getTvpanel().getPlaylistPanel();
        for (String name : panel.getPlaylistNames()) {
            if (panel.getPlaylist(name) == getCurrentPlaylist()) {
                panel.setSelectedPlaylist(name);
            }
        }
        panel.showPanel();
        if (getCurrentMedia() != null) {
            panel.setSelectedMedia(getCurrentMedia());
        }
    }

    public void showOSD() {
        getTvpanel().showOSD(getOsdRenderer());
    }

    public void playNext() {
        playAt(1);
    }

    public void playPrev() {
        playAt(-1);
    }

    /**
     * Plays the item that is shift places from the current one in the current playlist, going
     * round at its ends; the first item when the current one is not in it.
     */
    void playAt(int shift) {
        Vector<MediaItem> list = getCurrentPlaylist();
        if (list == null || list.isEmpty()) {
            return;
        }
        int index = list.indexOf(getCurrentMedia());
        index = index == -1 ? 0 : (index + shift + list.size()) % list.size();
        setCurrentMedia(list.get(index));
        play();
    }

    /**
     * Adds the current media to the manager's default playlist, and to the library first when
     * it is not there (e.g. a Shoutcast TV).
     */
    public void addFavorite() {
        MediaItem item = getCurrentMedia();
        if (item == null) {
            return;
        }
        MediaManager mgr = getMediaManager();
        try {
            if (mgr.getMediaItem(item.getGUID()) == null) {
                if (HPDB.readKeyMedias(mgr.getMediaItemClass()).containsKey(item.getGUID())) {
                    HPDB.updateMedia(item);
                } else {
                    HPDB.insertMedia(item);
                }
                mgr.addMediaItem(item);
            }
            MediaPlayList favorites = mgr.getPlayListManager().getDefaultPlayList();
            if (!favorites.getMediaItems().contains(item.getGUID())) {
                favorites.addMediaItem(item);
                HPDB.updatePlaylist(favorites, mgr.getMediaItemClass());
            }
            getTvpanel().getPlaylistPanel().addPlaylist(favorites.getName(),
                    favorites.getFullMediaItems(mgr));
        } catch (Exception e) {
            Erreur.creationErreur("Impossible d'ajouter " + item.getTitle() + " aux favoris", e,
                    Cause.UNKOWN, 2, true);
        }
    }

    /**
     * Adds one playlist per tag of the filter, holding the items with that tag.
     */
    protected void addFilteredItemsTagsToPlaylists(MediaItemFilter filter) {
        MediaManager mgr = getMediaManager();
        for (String tag : mgr.getMediaItemFilterTag(filter)) {
            getTvpanel().getPlaylistPanel().addPlaylist(tag, mgr.getMediaItems(filter, tag));
        }
    }

    /**
     * Adds the manager's dynamic playlists, each computed now.
     */
    protected void loadDynamicPlaylists() {
        Vector playlists = getMediaManager().getDynamicPlaylistManager().getPlaylists();
        for (int i = 0; i < playlists.size(); i++) {
            DynamicPlaylist playlist = (DynamicPlaylist) playlists.get(i);
            if (playlist.getMediaManager() == null) {
                playlist.setMediaManager(getMediaManager());
            }
            getTvpanel().getPlaylistPanel().addPlaylist(playlist.getId(),
                    new Vector<MediaItem>(playlist.getMediaItems()));
        }
    }
}
