package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.PlaylistPanel;
import org.galbetec.ihm.mediaplayer.TVPanel;
import org.galbetec.ihm.mediaplayer.WindowPanel;
import org.galbetec.ihm.mediaplayer.WVLC.JLibVLC;
import org.galbetec.ihm.univers.ClipMode;
import org.galbetec.ihm.univers.PlayerMode;
import org.galbetec.ihm.univers.WEBStreamMode;
import org.galbetec.ihm.univers.WEBTVMode;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;

/**
 * The media player window, one shared frame. Its WindowPanel holds the window controls, its
 * TVPanel the current player mode.
 */
public class MediaPlayerFrame extends JFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * The player modes (universes), with their names in the universe menu.
	 */
	static final Class<?>[] MODES = { ClipMode.class, WEBTVMode.class, WEBStreamMode.class };
	static final String[] MODE_NAMES = { "Clips", "WEB TV", "Vidéos WEB" };

	static MediaPlayerFrame instance = null;

	/**
	 * Whether the native player loads, tried once.
	 */
	static Boolean nativeLoaded = null;

	WindowPanel winPanel;

	TVPanel tvpanel;

	PlayerMode mode;

	Map<Class<?>, PlayerMode> modes = new HashMap<Class<?>, PlayerMode>();

	/**
	 * False when the player cannot run here: on Mac, when [IHM] ActivePlayer is off, or when
	 * jlibvlc or libvlc is missing.
	 */
	public static boolean isAllowed() {
		if (IOUtil.isMac() || !HPConf.getBool(HPConf.IHM_ACTIVEPLAYER))
			return false;
		if (nativeLoaded == null) {
			try {
				Class.forName(JLibVLC.class.getName());
				nativeLoaded = IOUtil.isWin() || new File(HPConf.getString(HPConf.LIBVLC_PATH),
						HPConf.getString(HPConf.LIBVLC_NAME)).exists();
			} catch (Throwable e) {
				System.out.println("Media player unavailable: " + e);
				nativeLoaded = false;
			}
		}
		return nativeLoaded;
	}

	/**
	 * Null until showFrame has built the frame.
	 */
	public static MediaPlayerFrame getFrame() {
		return instance;
	}

	public static void showFrame() {
		if (instance == null) {
			instance = new MediaPlayerFrame();
			instance.loadContext(UserConfig.shareInstance());
		}
		instance.setVisible(true);
		instance.toFront();
	}

	/**
	 * Stops what plays and hides the window.
	 */
	public static void hideFrame() {
		if (getFrame() != null) {
			if (getFrame().mode != null)
				getFrame().mode.stop();
			getFrame().tvpanel.getOsdPanel().setVisible(false);
			getFrame().setVisible(false);
		}
	}

	public static void loadContext() {
		if (UserConfig.shareInstance().get("PlayerFrame", "Visible", false))
			showFrame();
	}

	public static void saveContext() {
		// Visibility is recorded even when no frame exists, as false.
		UserConfig.shareInstance().set("PlayerFrame", "Visible",
				getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null)
			getFrame().saveContext(UserConfig.shareInstance());
	}

	/**
	 * Plays item in the mode of its class, with medias as the current playlist. Items of a class
	 * with no mode of its own (a film from the FTP window...) play in the web stream mode.
	 */
	public static void playMedia(MediaItem item, Vector<MediaItem> medias) {
		showFrame();
		Class<?> modeClass = getModeClass(item);
		if (modeClass == null) {
			Vector<MediaItem> streams = new Vector<MediaItem>();
			for (MediaItem media : medias) {
				WEBVideoStream stream = asWebStream(media);
				streams.add(stream);
				if (media == item)
					item = stream;
			}
			if (!(item instanceof WEBVideoStream))
				item = asWebStream(item);
			medias = streams;
			modeClass = WEBStreamMode.class;
		}
		PlayerMode playerMode = instance.getMode(modeClass);
		playerMode.setCurrentPlaylist(medias);
		playerMode.setCurrentMedia(item);
		if (playerMode == instance.mode) {
			// The playlists are made again so that "Lecture en cours" holds the new list.
			playerMode.initPlaylist();
		} else {
			instance.setMode(modeClass);
		}
		instance.tvpanel.getPlaylistPanel().setVisible(false);
		playerMode.play();
	}

	/**
	 * The mode playing items of this class, null when there is none.
	 */
	static Class<?> getModeClass(MediaItem item) {
		if (item instanceof WEBClip)
			return ClipMode.class;
		if (item instanceof WEBTV)
			return WEBTVMode.class;
		if (item instanceof WEBVideoStream)
			return WEBStreamMode.class;
		return null;
	}

	static WEBVideoStream asWebStream(MediaItem item) {
		WEBVideoStream stream = new WEBVideoStream();
		stream.setGUID(item.getGUID());
		stream.setPath(item.getPlayPath());
		stream.setTitle(item.getTitle());
		stream.setGenre(item.getGenre());
		return stream;
	}

	public MediaPlayerFrame() {
		setTitle("Media Player");
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setBackground(Color.black);
		winPanel = new WindowPanel();
		winPanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		tvpanel = new TVPanel(winPanel);
		tvpanel.getPlaylistPanel().setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlaylistPanel panel = tvpanel.getPlaylistPanel();
				if (mode != null && panel.getSelectedMedia() != null) {
					panel.setVisible(false);
					mode.play(panel.getSelectedMedia(), panel.getSelectedPlaylist());
				}
			}
		});
		setContentPane(tvpanel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hideFrame();
			}
		});
		pack();
	}

	/**
	 * The actions of the window panel's buttons.
	 */
	void windowAction(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals(WindowPanel.ACTION_HPUNIVERS)) {
			showUniversMenu((Component) e.getSource());
		} else if (action.equals(WindowPanel.ACTION_WINALWAYSONTOP)) {
			setAlwaysOnTop(!isAlwaysOnTop());
			winPanel.setAlwaysOnTop(isAlwaysOnTop());
		} else if (action.equals(WindowPanel.ACTION_WINDECORED)) {
			setDecorated(isUndecorated());
		} else if (action.equals(WindowPanel.ACTION_WINICONIFIED)) {
			setExtendedState(getExtendedState() | Frame.ICONIFIED);
		} else if (action.equals(WindowPanel.ACTION_WINMAXIMIZE)) {
			boolean maximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
			setExtendedState(maximized ? Frame.NORMAL : Frame.MAXIMIZED_BOTH);
			winPanel.setMaximized(!maximized);
		} else if (action.equals(WindowPanel.ACTION_WINOPENCLOSE)) {
			hideFrame();
		}
	}

	void showUniversMenu(Component invoker) {
		JPopupMenu menu = new JPopupMenu();
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < MODES.length; i++) {
			final Class<?> modeClass = MODES[i];
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(MODE_NAMES[i]);
			item.setSelected(mode != null && mode.getClass() == modeClass);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setMode(modeClass);
				}
			});
			group.add(item);
			menu.add(item);
		}
		menu.show(invoker, 15, invoker.getHeight());
	}

	/**
	 * Shows or hides the window's decorations. The window has to be rebuilt for it, so what plays
	 * is played again from its start, in the new window.
	 */
	void setDecorated(boolean decorated) {
		if (decorated == !isUndecorated())
			return;
		boolean playing = mode != null && tvpanel.getPlayerScreen().isPlaying();
		if (playing)
			mode.stop();
		boolean visible = isVisible();
		dispose();
		setUndecorated(!decorated);
		winPanel.setDecoreted(decorated);
		if (visible)
			setVisible(true);
		if (playing)
			mode.play();
	}

	/**
	 * Makes the mode of this class the current one, building it on first use: the previous mode
	 * stops and leaves the TV panel, the new one installs its controls and playlists.
	 */
	public PlayerMode setMode(Class<?> modeClass) {
		if (mode != null && mode.getClass() == modeClass)
			return mode;
		if (mode != null) {
			mode.stop();
			mode.uninstallComponents();
		}
		tvpanel.getOsdPanel().setVisible(false);
		mode = getMode(modeClass);
		MultiMediaManager.loaded(mode.getMediaManager());
		mode.installComponents();
		mode.initPlayerFrame(this);
		mode.initPlaylist();
		return mode;
	}

	/**
	 * The mode of this class, built on first use.
	 */
	PlayerMode getMode(Class<?> modeClass) {
		PlayerMode playerMode = modes.get(modeClass);
		if (playerMode == null) {
			try {
				playerMode = (PlayerMode) modeClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("No player mode " + modeClass, e);
			}
			playerMode.setTvpanel(tvpanel);
			modes.put(modeClass, playerMode);
		}
		return playerMode;
	}

	public void loadContext(Config config) {
		setBounds(config.get("PlayerFrame", "Bounds", new Rectangle(100, 100, 720, 450)));
		setAlwaysOnTop(config.get("PlayerFrame", "AlwaysOnTop", false));
		winPanel.setAlwaysOnTop(isAlwaysOnTop());
		setDecorated(config.get("PlayerFrame", "Decorated", true));
		String univers = config.get("PlayerFrame", "Univers", ClipMode.class.getSimpleName());
		Class<?> modeClass = MODES[0];
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i].getSimpleName().equals(univers))
				modeClass = MODES[i];
		}
		setMode(modeClass).loadContext(config);
	}

	public void saveContext(Config config) {
		if ((getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
			config.set("PlayerFrame", "Bounds", getBounds());
		config.set("PlayerFrame", "AlwaysOnTop", isAlwaysOnTop());
		config.set("PlayerFrame", "Decorated", !isUndecorated());
		if (mode != null) {
			config.set("PlayerFrame", "Univers", mode.getClass().getSimpleName());
			mode.saveContext(config);
		}
	}

	public WindowPanel getWinPanel() {
		return winPanel;
	}
}
