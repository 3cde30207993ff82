/*
 * Builds a fixed-position row of four icon buttons and a green-on-black text label, and turns each
 * button click into an ActionEvent carrying one of the inherited action commands, sent to the
 * inherited listener. The constructor creates the components first, then wires the buttons.
 * Afterwards only setLEDText and setPlayMode change the display.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.galbetec.ihm.ThemeIcon;

/**
 * Title-bar controls for web TV channels: play/stop, info, playlist and add-favorite, with a
 * label showing a short text.
 */
public class WEBTVCommandPanel extends CommandPanel {

    public static final long serialVersionUID = 1L;

    JButton playbtn;

    JLabel led;

    JButton favoriteBtn;

    JButton playlistBtn;

    JButton infoBtn;

    public WEBTVCommandPanel() {
        initComponents();
        addListeners();
    }

    private void initComponents() {
        // Same row as the other command panels: play 0-20, label 44-149, favorite 150-170,
        // playlist 172-192 and info 194-214, inside 216x25.
        setLayout(null);
        setOpaque(false);
        playbtn = makeButton("play.gif", 0, "Play/Stop");
        led = new JLabel("", SwingConstants.CENTER);
        led.setBounds(44, 5, 105, 15);
        led.setOpaque(true);
        led.setBackground(Color.black);
        led.setForeground(Color.green);
        led.setFont(new Font("Monospaced", Font.BOLD, 11));
        add(led);
        favoriteBtn = makeButton("addfavorite.gif", 150, "Ajouter aux favoris");
        playlistBtn = makeButton("playlist.gif", 172, "Afficher la liste des WEB TV");
        infoBtn = makeButton("info.gif", 194,
                "<html>Cliquer pour afficher les informations<br>de la chaîne courante.</html>");
    }

    /**
     * The button is added to the panel here, so callers keep the reference only for wiring or icon
     * changes; a height of 20 at y=2 centres it in the 25-pixel row.
     */
    private JButton makeButton(String icon, int x, String tooltip) {
        JButton button = new JButton();
        button.setIcon(new ThemeIcon(icon));
        button.setBounds(x, 2, 20, 20);
        button.setBorderPainted(false);
        button.setToolTipText(tooltip);
        button.setOpaque(false);
        add(button);
        return button;
    }

    private void addListeners() {
        forward(playbtn, ACTION_PLAYPAUSE);
        forward(favoriteBtn, ACTION_ADDFAVORITE);
        forward(playlistBtn, ACTION_PLAYLIST);
        forward(infoBtn, ACTION_INFO);
    }

    /**
     * The event's source is this panel and its id is 0, so the receiver can tell buttons apart
     * only by the command string; clicks made while listener is null are dropped.
     */
    private void forward(JButton button, final String command) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(WEBTVCommandPanel.this, 0, command));
                }
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // With a null layout the panel cannot size itself, so this fixed size must cover its
        // children: the info button ends at 194+20=214.
        return new Dimension(216, 25);
    }

    public void setLEDText(String text) {
        led.setText(text);
    }

    /**
     * Set ui to play mode
     */
    public void setPlayMode(boolean play) {
        // When play is true the button shows the stop icon, offering the action that ends the
        // current state.
        playbtn.setIcon(new ThemeIcon(play ? "stop.gif" : "play.gif"));
    }
}
