/*
 * Runs web-clip playback inside the shared TV panel. installComponents mounts a ClipCommandPanel
 * in the title panel and hands it the screen's player. The listener set in addListeners maps each
 * panel command to playlist display, play/stop, OSD, next or previous. Playing a clip starts the
 * panel's progress timer and, on a background thread, loads the clip into the ClipRenderer before
 * showing the OSD. uninstallComponents removes the panel and stops its timer.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBClipManager;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;

public class ClipMode extends PlayerMode
{
    ClipCommandPanel cmdPanel;

    public CommandPanel getCommandPanel()
    {
        return cmdPanel;
    }

    protected void initComponents()
    {
        // The panel sits at (10,3) in the title panel at its preferred 216x25 size.
        cmdPanel = new ClipCommandPanel();
        cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width, cmdPanel.getPreferredSize().height);
        setOsdRenderer(new ClipRenderer());
        setHeaderImage("clip.png");
    }

    public void installComponents()
    {
        // The player must be set before the time bar or timer are used, since both read it through
        // getPlayer().
        cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
        getTvpanel().getTitlePanel().add(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
        getTvpanel().setAudioMode(false);
        getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
        // Shows the play icon, since nothing is playing right after install.
        cmdPanel.setPlayMode(false);
    }

    public void uninstallComponents()
    {
        // The timer is stopped before removal so no tick keeps acting for a panel that is no
        // longer shown.
        cmdPanel.stopProgressBarTimer();
        getTvpanel().getTitlePanel().remove(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
    }

    public void addListeners()
    {
        // setListener wraps this handler, so it runs on the Swing event thread even when the event
        // came from the panel's timer.
        cmdPanel.setListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (e.getActionCommand().equals(ClipCommandPanel.ACTION_PLAYLIST)) {
                    // Sorts the manager's items by artist, passing the getter name, before the
                    // playlist is shown.
                    MediaItemSorter.sort(getMediaManager().getMediaItems(), "getArtist");
                    showPlayList();
                } else if (e.getActionCommand().equals(ClipCommandPanel.ACTION_PLAYPAUSE)) {
                    // Play/stop toggles on the screen's actual playing state, not on the icon the
                    // panel shows.
                    if (getTvpanel().getPlayerScreen().isPlaying()) {
                        stop();
                        cmdPanel.setPlayMode(false);
                    } else {
                        play();
                    }
                } else if (e.getActionCommand().equals(ClipCommandPanel.ACTION_INFO)) {
                    showOSD();
                } else if (e.getActionCommand().equals(ClipCommandPanel.ACTION_NEXT)) {
                    playNext();
                } else if (e.getActionCommand().equals(ClipCommandPanel.ACTION_PREV)) {
                    playPrev();
                }
            }
        });
    }

    public void stop()
    {
        // Stopping the timer first resets the bar to 00:00 and ends the stall check, which could
        // otherwise send ACTION_NEXT.
        cmdPanel.stopProgressBarTimer();
        super.stop();
        cmdPanel.setPlayMode(false);
    }

    /**
     * The channel argument is ignored: every call, including the one from loadContext, just opens
     * the playlist.
     */
    public void play(String channel)
    {
        showPlayList();
    }

    public void play()
    {
        // The OSD stays hidden until the background thread below has loaded the new clip's info.
        getTvpanel().getOsdPanel().setVisible(false);
        if (getCurrentMedia() == null)
            return;
        // The clip is recorded as last played even when its path is null and nothing plays.
        LastPlayed.addFileToLastPlayed(getCurrentMedia());
        String path = getCurrentMedia().getPlayPath();
        if (path != null) {
            getTvpanel().play(path, new Object[] { ":mms-caching=3000",
                            ":vout-filter=deinterlace", ":deinterlace-mode=blend" } );
            cmdPanel.setPlayMode(true);
            cmdPanel.startProgressBarTimer();
            // setMedia loads the thumbnail, so it runs off the event thread, and showOSD is posted
            // back once the renderer holds the new clip. The casts require the current media to be
            // a WEBClip and the renderer to be the ClipRenderer set in initComponents.
            Thread t = new Thread(new Runnable() {
                public void run()
                {
                    ((ClipRenderer) getOsdRenderer()).setMedia((WEBClip) getCurrentMedia());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            showOSD();
                        }
                    });
                }
            }, "UPDATEOSD");
            t.start();
        } else
            getTvpanel().getPlayerScreen().stop();
    }

    public MediaManager getMediaManager()
    {
        return MultiMediaManager.shareInstance().getWebClipManager();
    }

    public void loadContext(Config config)
    {
        // Restores only the playlist view, since play(String) ignores the stored GUID.
        play(config.get("PlayerFrame", "LastMedia", ""));
    }

    public void saveContext(Config config)
    {
        // Stores an empty string when no media is current.
        config.set("PlayerFrame", "LastMedia", getCurrentMedia() == null ? "" :
            getCurrentMedia().getGUID());
    }

    public void initPlayerFrame(MediaPlayerFrame frame)
    {
        frame.getWinPanel().setEnabledDecoreted(true);
        frame.getWinPanel().setEnabledMaximized(true);
    }

    /**
     * Rebuild order: the current playlist if any, then all clips, then TOP100 resolved from its
     * stored references to items, then the tags of the first BY_GENRE filter only, then the
     * dynamic playlists.
     */
    public void initPlaylist()
    {
        getTvpanel().getPlaylistPanel().clearPlaylist();
        if (getCurrentPlaylist() != null)
            getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours", getCurrentPlaylist());

        getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
        if (getMediaManager().getPlayListManager().getMediaPlayList(WEBClipManager.TOP100_PLAYLIST) != null) {
            Vector<String> refs = getMediaManager().getPlayListManager().
                                            getMediaPlayList(WEBClipManager.TOP100_PLAYLIST).getMediaItems();
            Vector<MediaItem> clips = getMediaManager().getMediaItems(refs);
            getTvpanel().getPlaylistPanel().addPlaylist(WEBClipManager.TOP100_PLAYLIST, clips);
        }
        Vector filters = getMediaManager().getFilters();
        for (int i = 0; i < filters.size(); ++i) {
            MediaItemFilter filter = (MediaItemFilter) filters.get(i);
            if (filter.getFilter().equals("BY_GENRE")) {
                addFilteredItemsTagsToPlaylists(filter);
                break;
            }
        }
        loadDynamicPlaylists();
    }
}
