/*
 * Builds the control strip for web video streams: play/stop, previous, a clickable time bar, next,
 * playlist and info controls placed at fixed pixel positions. Each button turns its click into a
 * new ActionEvent whose command string (ACTION_PLAYPAUSE, ACTION_PREV, ACTION_NEXT,
 * ACTION_PLAYLIST, ACTION_INFO) goes to the listener inherited from CommandPanel, so the owning
 * mode decides what happens. While a stream plays, a one-second Swing timer polls the player,
 * refreshes the bar and its mm:ss text, and sends ACTION_NEXT itself when playback stalls. The
 * bar's click handler and the timer both reach the player through getPlayer(), which WEBStreamMode
 * supplies with setPlayer when it installs the panel.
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

public class WEBStreamCommandPanel extends CommandPanel {

    public static final long serialVersionUID = 1L;
    /**
     * Shows the play or stop icon through setPlayMode, but its click always sends ACTION_PLAYPAUSE
     * and leaves the choice to the listener.
     */
    JButton playbtn;

    JButton infoBtn;

    JButton playlistBtn;

    JButton nextChannelbtn;

    JButton prevChannelbtn;

    /**
     * Displays elapsed/total time as text; the timer sets its maximum and value from the player,
     * and a click on it seeks.
     */
    JProgressBar timing;

    /**
     * Created on the first startProgressBarTimer call and reused afterwards, so the stall counters
     * inside its listener persist across stop and start.
     */
    Timer progressBarTimer;

    public WEBStreamCommandPanel() {
        initComponents();
        addListeners();
    }

    private void initComponents() {
        // Absolute positioning: controls run left to right at x 0 (play), 22 (prev), 44 to 149
        // (bar), 150 (next), 172 (playlist) and 194 (info), ending at 214, inside the 216-pixel
        // preferred width.
        setLayout(null);
        setOpaque(false);
        // play
        playbtn = new JButton();
        playbtn.setIcon(new ThemeIcon("play.gif"));
        playbtn.setBounds(0, 2, 20, 20);
        playbtn.setBorderPainted(false);
        playbtn.setToolTipText("Play/Stop");
        playbtn.setOpaque(false);
        add(playbtn);
        // info
        infoBtn = new JButton();
        infoBtn.setIcon(new ThemeIcon("info.gif"));
        infoBtn.setBounds(194, 2, 20, 20);
        infoBtn.setBorderPainted(false);
        infoBtn
                .setToolTipText("<html>Cliquer pour afficher les informations<br>de la vidéo courante.</html>");
        infoBtn.setOpaque(false);
        add(infoBtn);
        // prev
        prevChannelbtn = new JButton();
        prevChannelbtn.setIcon(new ThemeIcon("previtem.gif"));
        prevChannelbtn.setBounds(22, 2, 20, 20);
        prevChannelbtn.setBorderPainted(false);
        prevChannelbtn.setToolTipText("Précédent");
        prevChannelbtn.setOpaque(false);

        // next
        nextChannelbtn = new JButton();
        nextChannelbtn.setIcon(new ThemeIcon("nextitem.gif"));
        nextChannelbtn.setBounds(150, 2, 20, 20);
        nextChannelbtn.setBorderPainted(false);
        nextChannelbtn.setToolTipText("Suivant");
        nextChannelbtn.setOpaque(false);

        add(prevChannelbtn);
        add(nextChannelbtn);

        // timing
        timing = new JProgressBar(JProgressBar.HORIZONTAL);
        timing.setBounds(44, 5, 105, 15);
        timing.setStringPainted(true);
        timing.setString("00:00");
        timing.setForeground(Color.gray);
        timing.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                // Seeking happens only during playback and while the bar is enabled; other clicks
                // are ignored.
                if (getPlayer().isPlaying() && timing.isEnabled()) {
                    Point clicPoint = me.getPoint();
                    int x = (int) clicPoint.getX();
                    int max = getPlayer().getTotalTime();
                    // The click's x as a share of the bar width gives both an absolute time for
                    // the label and a 0 to 1 fraction for the player; e.g. x 21 on a 105-pixel bar
                    // with total 300 gives newVal 60 and vlcPos 0.2.
                    int newVal = x * max / timing.getWidth();
                    float vlcPos = (float) x / (float) timing.getWidth();
                    getPlayer().setPosition(vlcPos);
                    // Only the label text changes here; the bar's value is set by the timer ticks.
                    updateProgressBar(newVal, max);
                }
            }

        });

        timing.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(timing);

        // playlist
        playlistBtn = new JButton();
        playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
        playlistBtn.setBounds(172, 2, 20, 20);
        playlistBtn.setBorderPainted(false);
        playlistBtn.setToolTipText("Afficher la liste des Clips");
        playlistBtn.setOpaque(false);
        add(playlistBtn);
    }
    
    private void addListeners(){
        playbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              // Clicks before a listener is set are dropped; the new event carries this panel as
              // its source, not the button.
              if(listener!=null){
                  ActionEvent newae = new ActionEvent(WEBStreamCommandPanel.this, 0, "ACTION_PLAYPAUSE");
                  listener.actionPerformed(newae);
              }
            }
          });
          infoBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              if(listener!=null){
                  ActionEvent newae = new ActionEvent(WEBStreamCommandPanel.this, 0, "ACTION_INFO");
                  listener.actionPerformed(newae);
              }
            }
          });
          playlistBtn.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                if(listener!=null){
                    ActionEvent newae = new ActionEvent(WEBStreamCommandPanel.this, 0, "ACTION_PLAYLIST");
                    listener.actionPerformed(newae);
                }
              }
            });
          nextChannelbtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
              if(listener!=null){
                  ActionEvent newae = new ActionEvent(WEBStreamCommandPanel.this, 0, "ACTION_NEXT");
                  listener.actionPerformed(newae);
              }
            }
          });
          prevChannelbtn.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent ae){
                if(listener!=null){
                    ActionEvent newae = new ActionEvent(WEBStreamCommandPanel.this, 0, "ACTION_PREV");
                    listener.actionPerformed(newae);
                }
              }
            });  
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixed size matching the absolute layout; WEBStreamMode uses it for the panel's bounds.
        return new Dimension(216, 25);
    }

    /**
     * Set ui to play mode
     * 
     * @param play
     */
    public void setPlayMode(boolean play) {
        // While playing, the button shows stop, since its next click is meant to stop playback.
        playbtn.setIcon(new ThemeIcon((play) ? "stop.gif" : "play.gif"));
    }

    public void startProgressBarTimer() {
        // With a disabled bar no timer is started at all.
        if (!this.timing.isEnabled()) {
            return;
        }
        if (progressBarTimer == null) {
            progressBarTimer = new Timer(1000, new ActionListener() {
                // Last polled position; -1 makes the next tick see a change and reset the stall
                // count.
                int lastPos = -1;

                // Consecutive ticks with an unchanged position; e.g. positions 199, 200, 200, 200,
                // 200 give counts 0, 0, 1, 2, 3.
                int bloc = 0;

                public void actionPerformed(ActionEvent ae) {
                    // Ticks while not playing do nothing, so the stall count neither grows nor
                    // resets during a pause.
                    if (getPlayer().isPlaying()) {
                        int length = getPlayer().getTotalTime();
                        int currentPosition = getPlayer().getTime();
                        // rafraichissement de la barre de progression d'une
                        // vidéo
                        timing.setMaximum(length);
                        timing.setValue(currentPosition);
                        updateProgressBar(currentPosition, length);
                        if (lastPos == currentPosition) {
                            bloc++;
                        }
                        else {
                            bloc = 0;
                        }
                        lastPos = currentPosition;
                        // Skips to the next item in two cases. One is a known non-zero length that
                        // has been reached and then stalled for 3 ticks. The other is any stall of
                        // 6 ticks, for example a frozen stream. After a skip the count starts again
                        // from zero.
                        if (((length != 0 && (length == currentPosition) && bloc == 3) || bloc == 6)
                                && listener != null) {
                            ActionEvent newae = new ActionEvent(
                                    WEBStreamCommandPanel.this,
                                    0,
                                    "ACTION_NEXT");
                            listener.actionPerformed(newae);
                            // the next tick counts from zero again
                            lastPos = -1;
                        }
                    }
                }

            });
            progressBarTimer.setDelay(1000);
            progressBarTimer.setRepeats(true);
        }
        // Reapplied on every start so the first tick comes one second after each restart.
        progressBarTimer.setInitialDelay(1000);
        progressBarTimer.start();
    }

    /**
     * Treats the value as seconds: 65 gives 1 minute and 5 seconds, shown as 01:05; minutes above
     * 99 print with three or more digits.
     */
    private String formatTime(int time) {
        // formatage du temps en mm:ss
        int nbMinutes = time / 60;
        int nbSeconds = time - nbMinutes * 60;
        String minutes = (nbMinutes > 9) ? "" + nbMinutes : "0" + nbMinutes;
        String seconds = (nbSeconds > 9) ? "" + nbSeconds : "0" + nbSeconds;
        return minutes + ":" + seconds;
    }

    public void updateProgressBar(int currentPosition, int totalTime) {
        timing.setString(formatTime(currentPosition)
                + ((totalTime > 0) ? ("/" + formatTime(totalTime)) : ""));
        timing.repaint();
    }

    public void stopProgressBarTimer() {
        // The bar is reset only when a running timer was stopped; if none was running the display
        // is left as it is.
        if (progressBarTimer != null && progressBarTimer.isRunning()) {
            progressBarTimer.stop();
            timing.setValue(0);
            timing.setString("00:00");
        }
    }



}
