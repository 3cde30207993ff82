package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.ihm.mediaplayer.WVLC.WVLCPlayer;

/**
 * Content of the player frame: the title panel holding the mode's command panel, the player
 * screen, the playlist panel and the OSD.
 */
public class TVPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	JPanel titlePanel;
	PlayerScreen playerScreen;
	PlaylistPanel playlistPanel;
	OSDPanel osdPanel;

	/**
	 * The window controls go at the right of the title strip. Throws the Error of the native
	 * library when it cannot be loaded.
	 */
	public TVPanel(JComponent windowControls) {
		super(new BorderLayout());
		setBackground(Color.black);
		// The modes place their command panel with absolute bounds.
		titlePanel = new JPanel(null);
		titlePanel.setOpaque(false);
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(Color.black);
		top.setPreferredSize(new Dimension(480, 25));
		top.add(titlePanel, BorderLayout.CENTER);
		if (windowControls != null)
			top.add(windowControls, BorderLayout.EAST);
		playerScreen = new PlayerScreen();
		playerScreen.setPreferredSize(new Dimension(480, 320));
		playlistPanel = new PlaylistPanel();
		playlistPanel.setVisible(false);
		add(top, BorderLayout.NORTH);
		add(playerScreen, BorderLayout.CENTER);
		add(playlistPanel, BorderLayout.EAST);
	}

	public PlayerScreen getPlayerScreen() {
		return playerScreen;
	}

	public JPanel getTitlePanel() {
		return titlePanel;
	}

	public PlaylistPanel getPlaylistPanel() {
		return playlistPanel;
	}

	/**
	 * Made on first use, owned by the window holding this panel.
	 */
	public OSDPanel getOsdPanel() {
		if (osdPanel == null)
			osdPanel = new OSDPanel(SwingUtilities.getWindowAncestor(this));
		return osdPanel;
	}

	/**
	 * Shows the OSD over the bottom of the player screen, painted by renderer; nothing while the
	 * screen is not on screen.
	 */
	public void showOSD(OSDRenderer renderer) {
		if (!playerScreen.isShowing())
			return;
		Point p = playerScreen.getLocationOnScreen();
		getOsdPanel().setRenderer(renderer);
		getOsdPanel().showOSD(new Rectangle(p.x, p.y, playerScreen.getWidth(), playerScreen.getHeight()));
	}

	/**
	 * In audio mode the player shows no video area.
	 */
	public void setAudioMode(boolean audio) {
		playerScreen.setVisible(!audio);
		revalidate();
	}

	/**
	 * Replaces what plays by one MRL with its item options (":name=value").
	 */
	public void play(String mrl, Object[] options) {
		String[] opts = new String[options == null ? 0 : options.length];
		for (int i = 0; i < opts.length; i++)
			opts[i] = String.valueOf(options[i]);
		WVLCPlayer player = (WVLCPlayer) playerScreen.getPlayer();
		player.stop();
		player.clearPlaylist();
		// The canvas gives VLC its window when painted: paint it now if it can be, so that the
		// video goes into it and not into a window of VLC's own.
		Component canvas = playerScreen.getVLCComponent().getComponent();
		Graphics g = canvas.isDisplayable() ? canvas.getGraphics() : null;
		if (g != null) {
			canvas.paint(g);
			g.dispose();
		}
		player.add(mrl, opts);
		player.play();
	}
}
