/*
 * Drives playback of web video streams in the shared player panel: it creates a
 * WEBStreamCommandPanel, turns that panel's action commands into play, stop, next, previous,
 * playlist and info calls, and fills the playlist panel from the web video stream manager.
 * Starting a stream also starts the panel's progress timer, and stop or uninstall halts it, so
 * polling follows this mode's playback. The on-screen info for the current stream is set on a
 * background thread and then shown on the Swing event thread.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.tv.EmissionTVModule;

public class WEBStreamMode extends PlayerMode {

    WEBStreamCommandPanel cmdPanel;

    @Override
    public CommandPanel getCommandPanel() {
        return cmdPanel;
    }

    @Override
    protected void initComponents() {
        cmdPanel = new WEBStreamCommandPanel();
        cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
                cmdPanel.getPreferredSize().height);

        setOsdRenderer(new WEBStreamRenderer());
        setHeaderImage("webvideo.png");
    }

    @Override
    public void installComponents() {
        // Gives the panel the player it polls for position and length; the timer and seek clicks
        // go through it.
        cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
        getTvpanel().getTitlePanel().add(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
        getTvpanel().setAudioMode(false);
        getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
        // Installing always begins with the play icon, whatever state the panel had before.
        cmdPanel.setPlayMode(false);
    }

    @Override
    public void uninstallComponents() {
        // Stops polling the player before the panel leaves the title bar.
        cmdPanel.stopProgressBarTimer();
        getTvpanel().getTitlePanel().remove(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
    }

    @Override
    public void addListeners() {
        cmdPanel.setListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
                    // Sorts the manager's item list by title before the playlist is shown.
                    MediaItemSorter.sort(getMediaManager().getMediaItems(),
                            "getTitle");
                    showPlayList();
                }
                else if (e.getActionCommand()
                        .equals("ACTION_PLAYPAUSE")) {
                    if (getTvpanel().getPlayerScreen().isPlaying()) {
                        stop();
                    }
                    else {
                        play();
                    }
                }
                else if (e.getActionCommand().equals("ACTION_INFO")) {
                    showOSD();
                }
                else if (e.getActionCommand().equals("ACTION_NEXT")) {
                    playNext();
                }
                else if (e.getActionCommand().equals("ACTION_PREV")) {
                    playPrev();
                }
            }
        });
    }

    @Override
    public void stop() {
        // Ends progress polling and resets the bar to 00:00, then stops playback and restores the
        // play icon.
        cmdPanel.stopProgressBarTimer();
        super.stop();
        cmdPanel.setPlayMode(false);
    }

    @Override
    public void play(String channel) {
        // The channel argument is ignored: restoring context only opens the playlist and does not
        // resume the saved item.
        showPlayList();
    }

    @Override
    public void play() {
        getTvpanel().getOsdPanel().setVisible(false);
        // Nothing to play without a selected item; the OSD has already been hidden at this point.
        if (getCurrentMedia() == null) {
            return;
        }
        String path = getCurrentMedia().getPlayPath();
        System.out.println(path);
        if (path != null) {
            // The first option is :spdif when stereo mode is off and :no-spdif when it is on; the
            // two caching options apply to HTTP and MMS sources.
            getTvpanel().play(
                    path,
                    new Object[] {
                            (!HPConf.getBool(HPConf.SERVICES_STEREO_MODE)) ? ":spdif"
                                    : ":no-spdif", ":http-caching=4000",":mms-caching=4000" });
            cmdPanel.setPlayMode(true);
            cmdPanel.startProgressBarTimer();
            // setMedia runs off the calling thread, and showOSD is then queued back onto the Swing
            // event thread.
            Thread t = new Thread(new Runnable(){
                public void run(){
                   ((WEBStreamRenderer)getOsdRenderer()).setMedia((WEBVideoStream)getCurrentMedia()); 
                   SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                                showOSD();
                        }
                   });
                }
            },"UPDATEOSD");
            t.start();
        }
        else {
            // An item without a play path stops whatever the screen was playing.
            getTvpanel().getPlayerScreen().stop();
        }
    }

    @Override
    public MediaManager getMediaManager() {
        return MultiMediaManager.shareInstance().getWebVideoStreamManager();
    }

    @Override
    public void loadContext(Config config) {
        play(config.get("PlayerFrame", "LastMedia", ""));
    }

    @Override
    public void saveContext(Config config) {
        // Saves the current item's GUID, or an empty string when nothing is selected.
        config.set("PlayerFrame", "LastMedia",
                (getCurrentMedia() == null) ? "" : getCurrentMedia().getGUID());
    }

    @Override
    public void initPlayerFrame(MediaPlayerFrame frame) {
        frame.getWinPanel().setEnabledDecoreted(true);
        frame.getWinPanel().setEnabledMaximized(true);
    }

    @Override
    public void initPlaylist() {
        // Playlists are added in order: the current playlist (only if one exists), all items, the
        // tags of the first BY_CHANNEL filter, then the TV schedule playlists from the background
        // thread.
        getTvpanel().getPlaylistPanel().clearPlaylist();
        if (getCurrentPlaylist() != null) {
            getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours",
                    getCurrentPlaylist());
        }
        getTvpanel().getPlaylistPanel().addPlaylist("Tous",
                getMediaManager().getMediaItems());
        Vector filters = getMediaManager().getFilters();
        for (int i = 0; i < filters.size(); i++) {
            MediaItemFilter filter = (MediaItemFilter) filters.get(i);
            if (filter.getFilter().equals("BY_CHANNEL")) {
                addFilteredItemsTagsToPlaylists(filter);
                break;
            }
        }
        // Schedule cache setup runs on its own thread, so initPlaylist returns before these
        // playlists appear.
        new Thread(new Runnable() {
            public void run() {
                // Show tv playlist
                EmissionTVModule.shareInstance().initCache();
                Vector playlisttv = EmissionTVModule.shareInstance()
                        .getPlaylists();
                for (int i = 0; i < playlisttv.size(); i++) {
                    MediaPlayList playlist = (MediaPlayList) playlisttv.get(i);
                    getTvpanel().getPlaylistPanel().addPlaylist(
                            playlist.getName(),
                            playlist.getFullMediaItems(getMediaManager()));
                }

            }
        }).start();

    }
}
