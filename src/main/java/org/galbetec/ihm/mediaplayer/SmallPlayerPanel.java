package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.galbetec.data.Music;
import org.galbetec.ihm.ThemeIcon;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.ihm.mediaplayer.WVLC.WVLCPlayer;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

/**
 * Small audio player to listen to one music: its own VLC instance without video, a play/stop
 * button and the music's name with the time played.
 */
public class SmallPlayerPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	WVLCPlayer player;
	Music music;
	JButton playBtn;
	JLabel label;
	Timer timer;

	/**
	 * Throws the Error of the native library when it cannot be loaded.
	 */
	public SmallPlayerPanel() {
		super(new BorderLayout(5, 0));
		String vlcPath = System.getProperty("user.dir");
		try {
			vlcPath = VLCControl.shareInstance().getVLCExeFile().getParent();
		} catch (Exception e) {
			// the path is only used on Windows
		}
		String[] options = new String[] { "--no-video" };
		if (!IOUtil.isWin()) {
			// As for the player window: the configured options, split on spaces.
			String extra = StringUtil.applyConfig(HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS), "VLC3");
			options = (extra + " --no-video").trim().split(" ");
		}
		player = new WVLCPlayer(new VLCWrapper(vlcPath, options));

		playBtn = new JButton(new ThemeIcon("play.gif"));
		playBtn.setToolTipText("Play/Stop");
		playBtn.setBorderPainted(false);
		playBtn.setOpaque(false);
		playBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (player.isPlaying())
					stop();
				else
					play();
			}
		});
		label = new JLabel(" ");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttons.setOpaque(false);
		buttons.add(playBtn);
		add(buttons, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateState();
			}
		});
	}

	public void setCurrentMusic(Music music) {
		this.music = music;
		updateState();
	}

	public void play() {
		if (music == null)
			return;
		player.stop();
		player.clearPlaylist();
		player.add(music.getPlayPath(), null);
		player.play();
		playBtn.setIcon(new ThemeIcon("stop.gif"));
		timer.start();
	}

	public void stop() {
		timer.stop();
		player.stop();
		updateState();
	}

	/**
	 * The name of the music, with the time played while it plays.
	 */
	void updateState() {
		boolean playing = player.isPlaying();
		String text = music == null ? " " : music.getArtist() + " - " + music.getTitle();
		if (playing)
			text += "  " + formatTime(player.getTime()) + "/" + formatTime(player.getTotalTime());
		label.setText(text);
		playBtn.setIcon(new ThemeIcon(playing ? "stop.gif" : "play.gif"));
	}

	static String formatTime(int time) {
		return String.format("%02d:%02d", time / 60, time % 60);
	}
}
