package org.galbetec.ihm.univers;

import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.ihm.mediaplayer.TVPanel;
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
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public TVPanel getTvpanel() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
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

    /**
     * The list the current media was chosen from, null when none.
     */
    public Vector<MediaItem> getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void showPlayList() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void showOSD() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void playNext() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void playPrev() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void addFavorite() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    /**
     * Adds one playlist per tag of the filter, holding the items with that tag.
     */
    protected void addFilteredItemsTagsToPlaylists(MediaItemFilter filter) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    protected void loadDynamicPlaylists() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }
}
