/*
 * Runs the web TV mode: live web channels play through the shared player panel with a
 * WEBTVCommandPanel whose playlist, add-favourite, play/pause and info commands are dispatched
 * here. Unlike the web stream mode there is no progress timer; it passes repeat and reconnect
 * options to the player instead. The playlist panel is filled from the web TV manager plus a
 * Shoutcast list fetched once and kept in shoutcastTVs for later rebuilds.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBTV;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.util.Config;
import org.galbetec.util.ShoutcastParser;

public class WEBTVMode extends PlayerMode {

    WEBTVCommandPanel cmdPanel;

    @Override
    public CommandPanel getCommandPanel() {
        return cmdPanel;
    }

    @Override
    protected void initComponents() {
        cmdPanel = new WEBTVCommandPanel();
        cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
                cmdPanel.getPreferredSize().height);
        // The panel's LED display shows this mode's name.
        cmdPanel.setLEDText("WEBTV");
        setOsdRenderer(new WEBTVRenderer());
        setHeaderImage("webtv.png");
    }

    @Override
    public void installComponents() {
        getTvpanel().getTitlePanel().add(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
        getTvpanel().setAudioMode(false);
        getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
    }

    @Override
    public void uninstallComponents() {
        getTvpanel().getTitlePanel().remove(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
    }

    @Override
    public void addListeners() {
        cmdPanel.setListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
                    showPlayList();
                }
                else if (e.getActionCommand()
                        .equals("ACTION_ADDFAVORITE")) {
                    addFavorite();
                }
                else if (e.getActionCommand()
                        .equals("ACTION_PLAYPAUSE")) {
                    // stop() is not overridden in this class, so the icon is reset right after it;
                    // play() sets it back to stop.
                    if (getTvpanel().getPlayerScreen().isPlaying()) {
                        stop();
                        cmdPanel.setPlayMode(false);
                    }
                    else {
                        play();
                    }
                }
                else if (e.getActionCommand().equals("ACTION_INFO")) {
                    showOSD();
                }
            }
        });
    }

    @Override
    public void play(String channel) {
        // Ignores the channel and only shows the playlist, so loadContext never resumes the saved
        // item directly.
        showPlayList();
    }

    @Override
    public void play() {
        // Returns before hiding the OSD, so with no selected item the current OSD stays as it is.
        if (getCurrentMedia() == null) {
            return;
        }
        getTvpanel().getOsdPanel().setVisible(false);
        // The repeat init option is set before calling play so the player has it when this media
        // starts; the per-media options ask for HTTP reconnection and no packetizer.
        VLCWrapper
                .setVolatilleInitOptions(new String[] { "--repeat" });
        getTvpanel().play(
                getCurrentMedia().getPlayPath(),
                new Object[] { ":http-reconnect",
                        ":packetizer=none" });
        cmdPanel.setPlayMode(true);
        // As in the stream mode, the renderer gets its media off the calling thread and showOSD is
        // queued on the event thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                ((WEBTVRenderer) getOsdRenderer())
                        .setMedia((WEBTV) getCurrentMedia());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showOSD();
                    }
                });
            }
        }, "UPDATEOSD");
        t.start();
    }

    @Override
    public MediaManager getMediaManager() {
        return MultiMediaManager.shareInstance().getWebTVManager();
    }

    @Override
    public void loadContext(Config config) {
        play(config.get("PlayerFrame", "LastMedia", ""));
    }

    @Override
    public void saveContext(Config config) {
        // Stores the current channel's GUID or an empty string; loadContext reads it back but only
        // passes it to play(String).
        config.set("PlayerFrame", "LastMedia",
                (getCurrentMedia() == null) ? "" : getCurrentMedia().getGUID());
    }

    @Override
    public void initPlayerFrame(MediaPlayerFrame frame) {
        frame.getWinPanel().setEnabledDecoreted(true);
        frame.getWinPanel().setEnabledMaximized(true);
    }

    /**
     * Shoutcast channels cached across initPlaylist calls; null means not yet fetched or the last
     * fetch threw or returned null, and the next call fetches again.
     */
    Vector<MediaItem> shoutcastTVs = null;

    @Override
    public void initPlaylist() {
        // Playlists are added in order: all items sorted by title, FreeWeb TV if the playlist
        // manager has it, Shoutcast, then the default playlist under its own name.
        getTvpanel().getPlaylistPanel().clearPlaylist();
        MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
        getTvpanel().getPlaylistPanel().addPlaylist("Tous",
                getMediaManager().getMediaItems());
        MediaPlayList fbplaylist = getMediaManager().getPlayListManager()
                .getMediaPlayList("FreeWeb TV");
        if (fbplaylist != null) {
            getTvpanel().getPlaylistPanel().addPlaylist("FreeWeb TV",
                    fbplaylist.getFullMediaItems(getMediaManager()));
        }
        // Shoutcast...
        try {
            if (shoutcastTVs == null) {
                shoutcastTVs = ShoutcastParser.getWEBTV();
                MediaItemSorter.sort(shoutcastTVs, "getTitle");
            }
            // Checked again because the fetch can leave it null; in that case the Shoutcast entry
            // is skipped.
            if (shoutcastTVs != null) {
                getTvpanel().getPlaylistPanel().addPlaylist("Shoutcast",
                        shoutcastTVs);
            }
        }
        catch (Exception e) {
            // Any fetch or parse error is printed and swallowed, so the default playlist below is
            // still added.
            System.out.println("Error in init Shoutcast playlist.");
            e.printStackTrace();
        }

        // default playlist
        Vector<MediaItem> webtvs = getMediaManager().getPlayListManager()
                .getDefaultPlayList().getFullMediaItems(getMediaManager());
        // The default playlist is always added last and expanded to full media items through the
        // web TV manager.
        getTvpanel().getPlaylistPanel().addPlaylist(
                getMediaManager().getPlayListManager().getDefaultPlayList()
                        .getName(), webtvs);

    }

}
