/*
 * Builds a fixed-layout strip of play/stop, previous, next, playlist and info buttons around a
 * clickable time bar. Each button press becomes an ActionEvent whose command is one of the
 * inherited ACTION_ constants, sent to the listener held by CommandPanel. The bar reads the player
 * set through CommandPanel. A click seeks to the clicked fraction of the clip. A one-second Swing
 * timer, started and stopped by the owning mode, refreshes the elapsed/total text and fires
 * ACTION_NEXT when playback ends or stalls.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.galbetec.ihm.ThemeIcon;

public class ClipCommandPanel extends CommandPanel
{
    public static final long serialVersionUID = 1;
    JButton playbtn;
    JButton infoBtn;
    JButton playlistBtn;
    JButton nextChannelbtn;
    JButton prevChannelbtn;
    JProgressBar timing;
    /**
     * Stays null until the first startProgressBarTimer call creates it; it is reused after that,
     * and stopProgressBarTimer checks for null.
     */
    Timer progressBarTimer;

    public ClipCommandPanel()
    {
        // The components must exist before addListeners attaches handlers to them.
        initComponents();
        addListeners();
    }

    private void initComponents()
    {
        // With a null layout every child is placed by setBounds, so the x offsets (0, 22, 44, 150,
        // 172, 194) must stay in step with the 216-pixel width from getPreferredSize.
        setLayout(null);
        setOpaque(false);
        playbtn = new JButton();
        playbtn.setIcon(new ThemeIcon("play.gif"));
        playbtn.setBounds(0, 2, 20, 20);
        playbtn.setBorderPainted(false);
        playbtn.setToolTipText("Play/Stop");
        playbtn.setOpaque(false);
        add(playbtn);
        infoBtn = new JButton();
        infoBtn.setIcon(new ThemeIcon("info.gif"));
        infoBtn.setBounds(194, 2, 20, 20);
        infoBtn.setBorderPainted(false);
        infoBtn.setToolTipText("<html>Cliquer pour afficher les informations<br>du clip courant</html>");
        infoBtn.setOpaque(false);
        add(infoBtn);
        prevChannelbtn = new JButton();
        prevChannelbtn.setIcon(new ThemeIcon("previtem.gif"));
        prevChannelbtn.setBounds(22, 2, 20, 20);
        prevChannelbtn.setBorderPainted(false);
        prevChannelbtn.setToolTipText("Précédent");
        prevChannelbtn.setOpaque(false);
        nextChannelbtn = new JButton();
        nextChannelbtn.setIcon(new ThemeIcon("nextitem.gif"));
        nextChannelbtn.setBounds(150, 2, 20, 20);
        nextChannelbtn.setBorderPainted(false);
        nextChannelbtn.setToolTipText("Suivant");
        nextChannelbtn.setOpaque(false);
        add(prevChannelbtn);
        add(nextChannelbtn);
        // Only the timer tick sets the bar's value and maximum; a click just rewrites the text
        // until the next tick.
        timing = new JProgressBar(JProgressBar.HORIZONTAL);
        timing.setBounds(44, 5, 105, 15);
        timing.setStringPainted(true);
        timing.setString("00:00");
        timing.setForeground(Color.gray);
        timing.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me)
            {
                // Clicks are ignored while nothing plays or the bar is disabled, so seeking never
                // starts playback.
                if (!getPlayer().isPlaying() || !timing.isEnabled())
                    return;
                Point clicPoint = me.getPoint();
                int x = (int) clicPoint.getX();
                int max = getPlayer().getTotalTime();
                // Trace: width 105, click at x 42, total 200 gives 42*200/105 = 80 for the label,
                // and 42/105 = 0.4 as the player position; multiplying before dividing keeps
                // integer precision.
                int newVal = x * max / timing.getWidth();
                float vlcPos = (float) x / timing.getWidth();
                // The player receives the clicked fraction, while updateProgressBar takes values
                // in the units of getTotalTime.
                getPlayer().setPosition(vlcPos);
                updateProgressBar(newVal, max);
            }
        });
        timing.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(timing);
        playlistBtn = new JButton();
        playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
        playlistBtn.setBounds(172, 2, 20, 20);
        playlistBtn.setBorderPainted(false);
        playlistBtn.setToolTipText("Afficher la liste des Clips");
        playlistBtn.setOpaque(false);
        add(playlistBtn);
    }

    private void addListeners()
    {
        // Each button relays a new event with this panel as source and id 0. The null check skips
        // presses made before setListener. Because CommandPanel wraps the listener, the receiver
        // runs later on the event thread.
        playbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (listener != null) {
                    ActionEvent newae;
                    newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_PLAYPAUSE");
                    listener.actionPerformed(newae);
                }
            }
        });
        infoBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (listener != null) {
                    ActionEvent newae;
                    newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_INFO");
                    listener.actionPerformed(newae);
                }
            }
        });
        playlistBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (listener != null) {
                    ActionEvent newae;
                    newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_PLAYLIST");
                    listener.actionPerformed(newae);
                }
            }
        });
        nextChannelbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (listener != null) {
                    ActionEvent newae;
                    newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_NEXT");
                    listener.actionPerformed(newae);
                }
            }
        });
        prevChannelbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (listener != null) {
                    ActionEvent newae;
                    newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_PREV");
                    listener.actionPerformed(newae);
                }
            }
        });
    }

    /**
     * Matches the null-layout bounds: the rightmost button ends at x 214.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(216, 25);
    }

    /**
     * true shows the stop icon, because a press would then stop playback; false shows the play
     * icon.
     */
    public void setPlayMode(boolean play)
    {
        playbtn.setIcon(new ThemeIcon(play? "stop.gif": "play.gif"));
    }

    /**
     * Does nothing while the bar is disabled. The timer is built on the first call only; later
     * calls restart it, and setInitialDelay makes the first tick come one second after each start.
     */
    public void startProgressBarTimer()
    {
        if (!timing.isEnabled())
            return;
        if (progressBarTimer == null) {
            progressBarTimer = new Timer(1000, new ActionListener() {
                // lastPos and bloc live in the listener, so they survive a stop and restart of the
                // same timer; bloc counts consecutive ticks in which the reported time did not
                // change.
                int lastPos = -1;
                int bloc = 0;

                public void actionPerformed(ActionEvent ae)
                {
                    // A tick while nothing plays changes nothing, not even bloc.
                    if (getPlayer().isPlaying()) {
                        int length = getPlayer().getTotalTime();
                        int currentPosition = getPlayer().getTime();
                        // The maximum is set before the value so the value is not clamped to an
                        // older, smaller maximum.
                        timing.setMaximum(length);
                        timing.setValue(currentPosition);
                        updateProgressBar(currentPosition, length);
                        if (lastPos == currentPosition)
                            ++bloc;
                        else
                            bloc = 0;
                        // Trace: with length 200, readings 200,200,200,200 give bloc 0,1,2,3, so
                        // the fourth identical reading at the end sends ACTION_NEXT. A time stuck
                        // anywhere else sends it at the seventh identical reading (bloc 6). A
                        // length of 0 only ever uses the stall rule.
                        lastPos = currentPosition;
                        // Move on to the next clip when the end is reached or playback is stuck
                        if (((length != 0 && length == currentPosition) && bloc == 3) || bloc == 6) {
                            if (listener != null) {
                                ActionEvent newae;
                                newae = new ActionEvent(ClipCommandPanel.this, 0, "ACTION_NEXT");
                                listener.actionPerformed(newae);
                                // the next tick counts from zero again
                                lastPos = -1;
                            }
                        }
                    }
                }
            });
            progressBarTimer.setDelay(1000);
            progressBarTimer.setRepeats(true);
        }
        progressBarTimer.setInitialDelay(1000);
        progressBarTimer.start();
    }

    /**
     * Treats time as whole seconds and pads each part to two digits: 125 gives "02:05" and 5 gives
     * "00:05". Minutes never roll into hours, so 6000 gives "100:00".
     */
    private String formatTime(int time)
    {
        int nbMinutes = time / 60;
        int nbSeconds = (time - (nbMinutes * 60));
        String minutes = "";
        if (nbMinutes > 9)
            minutes += nbMinutes;
        else
            minutes += "0" + nbMinutes;
        String seconds = "";
        if (nbSeconds > 9)
            seconds += nbSeconds;
        else
            seconds += "0" + nbSeconds;

        return minutes + ":" + seconds;
    }

    /**
     * Only the text changes here; the bar's value is left alone. The total is appended only when
     * positive, so an unknown length of 0 shows the elapsed time alone.
     */
    public void updateProgressBar(int currentPosition, int totalTime)
    {
        timing.setString(formatTime(currentPosition)
            + ((totalTime > 0)? "/" + formatTime(totalTime): ""));
        timing.repaint();
    }

    /**
     * The bar is reset only when a running timer is stopped. A call made before any start, or a
     * second call, leaves the text as it is.
     */
    public void stopProgressBarTimer()
    {
        if ((progressBarTimer != null) && progressBarTimer.isRunning()) {
            progressBarTimer.stop();
            timing.setValue(0);
            timing.setString("00:00");
        }
    }
}
