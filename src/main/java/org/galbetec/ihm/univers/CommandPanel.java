/*
 * Base for the command strips of the modes. It holds the action command names that subclasses put
 * into events, the player they read, and the listener they notify. setListener stores the given
 * listener inside a SynchroActionListener. Each event a subclass sends therefore reaches the real
 * listener later, posted to the Swing event queue, rather than during the sender's call.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

public class CommandPanel extends JPanel
{
    public static final long serialVersionUID = 1;
    public static final String ACTION_PLAYPAUSE = "ACTION_PLAYPAUSE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_SLOWPLAY = "ACTION_SLOWPLAY";
    public static final String ACTION_FASTPLAY = "ACTION_FASTPLAY";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PREV = "ACTION_PREV";
    public static final String ACTION_INFO = "ACTION_INFO";
    public static final String ACTION_PLAYLIST = "ACTION_PLAYLIST";
    public static final String ACTION_TITLENEXT = "ACTION_TITLENEXT";
    public static final String ACTION_TITLEPREV = "ACTION_TITLEPREV";
    public static final String ACTION_CHAPITERNEXT = "ACTION_CHAPITERNEXT";
    public static final String ACTION_CHAPTERPREV = "ACTION_CHAPTERPREV";
    public static final String ACTION_CHGLANG = "ACTION_CHGLANG";
    public static final String ACTION_CHGSUBTITLE = "ACTION_CHGSUBTITLE";
    public static final String ACTION_ADDFAVORITE = "ACTION_ADDFAVORITE";
    public static final String ACTION_PROGTV = "ACTION_PROGTV";
    public static final String ACTION_RECORD = "ACTION_RECORD";
    public static final String ACTION_PIP = "ACTION_PIP";
    public static final String ACTION_TURNRIGHT = "ACTION_TURNRIGHT";
    public static final String ACTION_TURNLEFT = "ACTION_TURNLEFT";
    /**
     * Set by the owning mode; subclasses query it for play state, times and seeking.
     */
    PlayerInterface player;
    /**
     * Once setListener has run, this always holds the wrapper, even for a null argument, so a
     * subclass's null check only skips events sent before the first setListener call.
     */
    ActionListener listener;

    public PlayerInterface getPlayer()
    {
        return player;
    }

    public void setPlayer(PlayerInterface player)
    {
        this.player = player;
    }

    public ActionListener getListener()
    {
        return listener;
    }

    public void setListener(ActionListener listener)
    {
        // Each call makes a new wrapper that replaces any earlier listener.
        this.listener = new SynchroActionListener(listener);
    }

    // Forwards events to the wrapped listener on the Swing event thread
    private class SynchroActionListener implements ActionListener {
        ActionListener listener = null;

        public SynchroActionListener(ActionListener listener)
        {
            this.listener = listener;
        }

        /**
         * The event is passed on unchanged and delivered in posting order; a null wrapped listener
         * drops it.
         */
        public void actionPerformed(final ActionEvent e)
        {
            if (listener != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        listener.actionPerformed(e);
                    }
                });
            }
        }
    }

}
