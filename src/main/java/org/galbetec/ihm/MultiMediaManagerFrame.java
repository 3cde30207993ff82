/*
 * Builds and runs a single library window: a MultiMediaManagerPanel showing a tree of media
 * managers, plus a toolbar and a popup menu whose actions scan, import, export, transfer and play
 * media. The one frame lives in a static field that showFrame creates lazily, so the static
 * helpers (notifyTreeChanged, saveContext) do nothing, or record the frame as hidden, until it
 * exists. Long jobs are passed as runnables to WaitDialog.show, and they post their dialogs and
 * tree refreshes through SwingUtilities.invokeLater or invokeAndWait. After a change to the
 * library, the current MediaManager is released and the selected tree node is passed to
 * selectTreeNode again to refresh the view.
 */
package org.galbetec.ihm;

import com.sun.syndication.feed.synd.SyndEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.galbetec.HomePlayer;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.PodcastChannelManager;
import org.galbetec.data.RSSChannelManager;
import org.galbetec.data.TeleSiteManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.util.Config;
import org.galbetec.util.DEEZERParser;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.RSSEntity;
import org.galbetec.util.StringUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;

/**
 * MediaManager Frame.
 */
public class MultiMediaManagerFrame extends DecoratedFrame{
	
	/**
	 * Raised only while showFrame builds the frame. A nested showFrame call during construction or
	 * loadContext returns at once instead of building a second frame.
	 */
	static boolean locked = false;
	
	public static final long serialVersionUID = 1L;

	/**
	 * Created in initComponents. Its selection and tree drive playing, exporting and every refresh
	 * done by the actions below.
	 */
	MultiMediaManagerPanel mgrPanel;

	/**
	 * The single frame. It stays null until the first showFrame call, and getFrame and the static
	 * helpers read it from here.
	 */
	static MultiMediaManagerFrame instance = null;
	
	/**
	 * @return the shared instance of MultiMediaManagerFrame.
	 */
	public static MultiMediaManagerFrame getFrame() {
		return instance;
	}

	/**
	 * Lets other code forward a node change to the tree. When the frame was never shown, the
	 * change is ignored without error.
	 */
	public static void notifyTreeChanged( Object node ) {
		if( instance != null ) {
			instance.mgrPanel.notifyNodeChanged( node );
		}
	}
	
	/**
	 * On the first call this creates the frame and applies the saved bounds and thumb mode from
	 * the UserConfig singleton. Any exception during that step prints a message and ends the whole
	 * process with exit code -1.
	 */
	public static void showFrame() {
		if (instance == null) {
			// The early return also skips setVisible below, which matters because instance is
			// still null at this point.
			if( locked ) return;	//Anti-Recursion
			locked = true;
			
			try {
				instance = new MultiMediaManagerFrame();
				instance.loadContext( UserConfig.shareInstance() );
			} 
			catch (Exception e) {
				System.out.println( "Unable to launch MultiMediaManagerFrame" );
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}
		// Runs for both a new and an existing frame, so repeated calls only show and raise the
		// same window.
		instance.setVisible( true );
		instance.toFront();
	}

	public static void hideFrame() {
		if( getFrame() != null )
			getFrame().setVisible( false );
	}

	/**
	 * The constructor only sizes the window with pack. The bounds set later by loadContext, called
	 * from showFrame, replace this size.
	 */
	public MultiMediaManagerFrame() {
		pack();
	}
	
	/**
	 * Builds the panel and roots its tree at a MediaManagerNode for the shared MultiMediaManager.
	 * It then wires the two play listeners, puts the toolbar above the panel in a dark
	 * BorderLayout container and makes that container the inner panel's viewport. initPopupMenu
	 * runs last because its mouse listener and menu button attach to the inner panel and its items
	 * use mgrPanel.
	 */
	protected void initComponents() {
		mgrPanel = new MultiMediaManagerPanel();
		
		MultiMediaManager mgr = MultiMediaManager.shareInstance();
		mgrPanel.getMediaTree().setModel( new DefaultTreeModel( new MediaManagerNode( mgr, "Mes Médias", "", this) ) );
		mgrPanel.setPlayMediasListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				playMedias();
			}
		});
		mgrPanel.setPlayFBMediasListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				playFBMedias();
			}
		});
		mgrPanel.updateToolBarContext();

		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBackground( new Color(19,21,18) );
		panel.add( mgrPanel, BorderLayout.CENTER );
		
		initToolBar( panel );
		
		getInnerPanel().setViewPort( panel );
		// 712x400 is also the fallback size that loadContext uses when no bounds were saved.
		getInnerPanel().setPreferredSize( new Dimension(712, 400) );
		getInnerPanel().setHeaderImage( HPSkinTheme.getCurrentTheme().getImage("playlistmgrtitle.png") );
		
		setIconImage( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif") ).getImage() );
		setTitle( "Bibliothèque Multimédia" );
		
		initPopupMenu();
	}
	
	/**
	 * Hands the selected items to VLCControl instead of the built-in player. It returns early when
	 * nothing is selected or when the current manager is the TV-site, photo, podcast or RSS
	 * manager. Exceptions raised inside the wait dialog are only printed.
	 */
	public void playFBMedias()
	{
		final Vector medias = mgrPanel.getSelectedMedias();
		if( medias.size() == 0 ) return;
		
		if (MediaManager.getCurrentMediaManager() instanceof TeleSiteManager  ||
			MediaManager.getCurrentMediaManager() instanceof PhotoManager  ||
			MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager ||
			MediaManager.getCurrentMediaManager() instanceof RSSChannelManager)
			return;
		
		WaitDialog.show( mgrPanel,"Chargement en cours...",new Runnable() {
			public void run() {
				try{
					VLCControl vlc = VLCControl.shareInstance();
					vlc.playMedias( medias );
					// The session key PLAY_URL is set only after vlc.playMedias returns without
					// throwing.
					HPSession.set( "PLAY_URL", "/play.jsp" );
				} catch (Exception e) {
					System.out.println("Unable to play Media on FB");
					e.printStackTrace();
				}
			}
		});
	}
		
	/**
	 * Plays the selection in MediaPlayerFrame, but only when MediaPlayerFrame.isAllowed returns
	 * true. An RSS manager plays nothing. A podcast manager with exactly one selected channel
	 * first expands the feed into streams inside a wait dialog. Every other case plays the
	 * selected items directly.
	 */
	public void playMedias()
	{
		if( !MediaPlayerFrame.isAllowed() ) 
			return;

		Vector medias = mgrPanel.getSelectedMedias();
		
		if( medias.size() == 0 ) return;

		// This is an exact class comparison, so a subclass of RSSChannelManager is not stopped
		// here and goes on to the checks below.
		if( MediaManager.getCurrentMediaManager().getClass().equals( RSSChannelManager.class ) )
		{
			return;
		}
		else if( MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager && mgrPanel.getSelectedMedias().size() == 1 )
		{
			WaitDialog.show( mgrPanel, "Chargement du podcast en cours...",new Runnable() {
				public void run() {

					// The selection is read again inside the runnable. With the single channel
					// required above, the loop below runs once.
					Vector podmedias = mgrPanel.getSelectedMedias();
					
					Vector<MediaItem> medias = new Vector<MediaItem>();
					MediaItem item = null;
					// For each channel the feed is loaded and each entry becomes a WEBVideoStream
					// that takes the channel's title, genre and icon. item keeps the first stream
					// built, and that stream is where playback starts.
					for( int i=0; i<podmedias.size(); i++ )
					{
						PodcastChannel rssch = (PodcastChannel)podmedias.get(i);
						// When load returns false, an error message is queued on the event thread
						// and any remaining channels are still processed.
						if( rssch.load() )
						{
							RSSEntity parsedFeed = rssch.getRSSEntity();
							if( parsedFeed ==  null ) continue;
							List entries = parsedFeed.getEntries();
							for (int e =0; e < entries.size(); e++) {
								SyndEntry n = (SyndEntry)entries.get(e);
								
								String mediaurl = rssch.getMediaURL( n );
								// Entries for which getMediaURL returns an empty string are left
								// out. For example, 10 entries with 3 empty URLs give a playlist
								// of 7 that starts at the first of those 7.
								if( mediaurl.equals("") ) continue;
								
								String title = n.getTitle();
								WEBVideoStream media = new WEBVideoStream();
								if( item == null ) item = media;
								
								media.setPath( mediaurl );
								media.setTitle( title );
								media.setChannel( rssch.getTitle() );
								media.setGenre( rssch.getGenre() );
								media.setIcon( rssch.getIcon() );
		
								medias.add( media );
							}
						}
						else
						{
							SwingUtilities.invokeLater( new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog( mgrPanel, "Flux podcast incorrect." );
								}
							});
						}
					}
					
					// Copied into a final local so the anonymous Runnable can capture it. A null
					// item means no entry had a media URL, and the user is told so instead.
					final MediaItem finalItem = item;
					if( finalItem != null )
					{
						SwingUtilities.invokeLater( new Runnable() {
							public void run() {
								MediaPlayerFrame.playMedia( finalItem, medias );
						     }
						});
					}
					else
					{
						SwingUtilities.invokeLater( new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog( mgrPanel, "Aucun média disponible dans le flux podcast." );
						     }
						});
					}
			     }
			});
		}
		else
		{
			// With exactly one row selected, the playlist becomes every media in the current list
			// and playback starts at that row. For example, selecting row 4 of 20 starts at the
			// fifth item of a 20-item playlist. This relies on the table's row index matching the
			// position in getAllCurrentMedias. With several rows selected, the selection itself is
			// the playlist and playback starts at its first element.
			MediaItem item = null;
			if( medias.size() == 1 )
			{
				int[] row = mgrPanel.getMediaTable().getSelectedRows();
				medias = mgrPanel.getAllCurrentMedias();
				item = (MediaItem) medias.get(row[0]);
			}
			else item = (MediaItem) medias.get(0);
			MediaPlayerFrame.playMedia( item, medias );
		}
	}
	
	/**
	 * When the program was started without a system tray, or in library-only mode, closing this
	 * window quits the whole application. Otherwise DecoratedFrame.close handles it.
	 */
	public void close() {
		if( HomePlayer.hpArgs.isNoSystray() || HomePlayer.hpArgs.isHPMOnly() ) 
			HomePlayer.quit();
		else
			super.close();
	}
	
	/**
	 * Builds one context menu covering scanning, import and export, transfer, radio and playlist
	 * sources, the recorder and TV guide, FTP, preferences and close. The menu opens on a
	 * popup-trigger mouse event over the inner panel and from a small button near the top-right
	 * corner. Each item only forwards to a private action of this class or to another frame's
	 * showFrame.
	 */
	void initPopupMenu() {
		final JPopupMenu popupmenu = new JPopupMenu();
		final JMenu searchMenu = new JMenu();
		searchMenu.setText("Scanner" );
		JMenuItem searchMusicItem = new JMenuItem();
		searchMusicItem.setMnemonic( KeyEvent.VK_M );
		searchMusicItem.setText("Musiques..." );
		searchMusicItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( true, false, false );
		        }
		});
		JMenuItem searchVideoItem = new JMenuItem();
		searchVideoItem.setMnemonic( KeyEvent.VK_V );
		searchVideoItem.setText("Vidéos..." );
		searchVideoItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( false, true, false );
		        }
		});
		JMenuItem searchPhotoItem = new JMenuItem();
		searchPhotoItem.setMnemonic( KeyEvent.VK_P );
		searchPhotoItem.setText("Photos..." );
		searchPhotoItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( false, false, true );
		        }
		});
		JMenuItem searchAllItem = new JMenuItem();
		searchAllItem.setMnemonic( KeyEvent.VK_P );
		searchAllItem.setText("Tous types..." );
		searchAllItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( true, true, true );
		        }
		});
		searchMenu.add( searchMusicItem );
		searchMenu.add( searchVideoItem );
		searchMenu.add( searchPhotoItem );
		searchMenu.addSeparator();
		searchMenu.add( searchAllItem );
		popupmenu.add( searchMenu );
		
		popupmenu.addSeparator();
		
		JMenuItem importItem = new JMenuItem();
		importItem.setMnemonic( KeyEvent.VK_I );
		importItem.setText("Importer des médias..." );
		importItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 importMedia( evt );
		        }
		});
		popupmenu.add( importItem );
		JMenuItem exportItem = new JMenuItem();
		exportItem.setMnemonic( KeyEvent.VK_E );
		exportItem.setText("Exporter des médias..." );
		exportItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 exportMedia( evt );
		        }
		});
		popupmenu.add( exportItem );
		
		popupmenu.addSeparator();
		
		JMenuItem transfertItem = new JMenuItem();
		transfertItem.setMnemonic( KeyEvent.VK_T );
		transfertItem.setText("Transférer les musiques..." );
		transfertItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 transfertMusic( evt );
		        }
		});
		popupmenu.add( transfertItem );
		 
		 
		JMenuItem shoutCastItem = new JMenuItem();
		shoutCastItem.setMnemonic( KeyEvent.VK_I );
		shoutCastItem.setText("Radios 'Shoutcast'..." );
		shoutCastItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 addShoucast( evt );
		        }
		});
		
		// The radio item is created above but added after this separator, so it opens the group
		// that also holds the playlist import.
		popupmenu.addSeparator();
		
		popupmenu.add( shoutCastItem );
		
		JMenuItem rbcItem = new JMenuItem();
		rbcItem.setMnemonic( KeyEvent.VK_I );
		rbcItem.setText("Mes Playlists 'Deezer.com'..." );
		rbcItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 importDeezerPLaylists( evt );
		        }
		});
		popupmenu.add( rbcItem );
		
		popupmenu.addSeparator();
		
		JMenuItem showRecorderWindow = new JMenuItem();
		showRecorderWindow.setMnemonic( KeyEvent.VK_V );
		showRecorderWindow.setText("PVR..." );
		showRecorderWindow.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 RecorderFrame.showFrame();
		        }
		});
		popupmenu.add( showRecorderWindow );
		
		JMenuItem showGuideTVWindow = new JMenuItem();
		showGuideTVWindow.setMnemonic( KeyEvent.VK_G );
		showGuideTVWindow.setText("Guide TV..." );
		showGuideTVWindow.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 ProgTVFrame.showFrame();
		        }
		});
		popupmenu.add( showGuideTVWindow );
		 
		popupmenu.addSeparator();
		
		JMenuItem showFTPWindow = new JMenuItem();
		showFTPWindow.setMnemonic( KeyEvent.VK_F );
		showFTPWindow.setText("FTP Freebox HD..." );
		showFTPWindow.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {

		        	 // The FTP window opens only when the FTP_ACTIVATED setting is true. Otherwise
		        	 // a message points the user to the preferences.
		        	 if( HPConf.getBool( HPConf.FTP_ACTIVATED ) )
		        	 {
		        		 FTPFreeboxFrame.showFrame();
		        	 }
		        	 else
		        	 {
		        		 JOptionPane.showMessageDialog( mgrPanel, "Activez le FTP dans les Préférences." );
		        	 }

		        }
		});
		popupmenu.add( showFTPWindow );
		
		popupmenu.addSeparator();
		
		JMenuItem showConfigWindow = new JMenuItem();
		showConfigWindow.setMnemonic( KeyEvent.VK_P );
		showConfigWindow.setText("Préférences..." );
		showConfigWindow.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 ConfigFrame.showFrame();
		        }
		});
		popupmenu.add( showConfigWindow );
		
		popupmenu.addSeparator();
		
		JMenuItem closeItem = new JMenuItem();
		closeItem.setMnemonic( KeyEvent.VK_F );
		closeItem.setText("Fermer" );
		closeItem.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent e) {
		        	 close();
		         }
		});
		popupmenu.add( closeItem );
		
		 // Both press and release are checked because isPopupTrigger reports the trigger on press
		 // on some platforms and on release on others.
		 getInnerPanel().addMouseListener( new MouseAdapter() {
			 	public void mousePressed(MouseEvent e) {
			         if (e.isPopupTrigger()) {
			        	 showPopup(popupmenu, e.getX(), e.getY() );
			         }
			     }
			     public void mouseReleased(MouseEvent e) {
			         if (e.isPopupTrigger()) {
			        	 showPopup(popupmenu, e.getX(), e.getY() );
			         }
			     }
		 });
		 
		 final JButton menuBtn = new JButton();
		 // The starting x of 680 is replaced on every resize by width minus 54. For a
		 // 712-pixel-wide frame that gives 712 - 32 - 22 = 658.
		 menuBtn.setBounds(680, 10, 20, 20);
		 menuBtn.setIcon( new ThemeIcon("menu.gif") );
		 menuBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent e) {
		        	 // The y offset of 20 equals the button's height, so the menu opens just below
		        	 // the button.
		        	 showPopup(popupmenu, menuBtn.getX(), menuBtn.getY() + 20 );
		         }
		 });
		 addComponentListener( new ComponentAdapter(){
			   public void componentResized(ComponentEvent e) {
			       menuBtn.setBounds( getBounds().width - 32 - 22, 10, 20, 20);
			   }
			});
		 getInnerPanel().add(menuBtn);
	}
	
	/**
	 * x and y are relative to the inner panel, which is also where the mouse listener and the
	 * button are attached.
	 */
	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(),x,y);
	}

	/**
	 * Builds a fixed toolbar of buttons with text under the icon, all sharing one 9-point font,
	 * and places it in the NORTH slot of the given viewport. The three scan buttons call
	 * searchMedia with one type flag each, just like the matching popup entries.
	 */
	void initToolBar( JPanel viewPort ) {
	 
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );
		
		JButton addmusicBtn = new JButton();
		addmusicBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/scanmusic.gif") ) );
		addmusicBtn.setToolTipText( "Ajouter des musiques dans le Playlist Manager" );
		addmusicBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( true, false, false );
		        }
		});
		addmusicBtn.setText( "Scan musique" );
		addmusicBtn.setVerticalTextPosition(JLabel.BOTTOM);
		addmusicBtn.setHorizontalTextPosition(JLabel.CENTER);
		// The font is derived once from the first button and reused on all seven buttons.
		Font lfont = addmusicBtn.getFont().deriveFont( 9f );
		addmusicBtn.setFont( lfont );
		
		JButton addphotoBtn = new JButton();
		addphotoBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/scanphoto.gif") ) );
		addphotoBtn.setToolTipText( "Ajouter des photos dans le Playlist Manager" );
		addphotoBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( false, false, true );
		        }
		});
		addphotoBtn.setText( "Scan photo" );
		addphotoBtn.setVerticalTextPosition(JLabel.BOTTOM);
		addphotoBtn.setHorizontalTextPosition(JLabel.CENTER);
		addphotoBtn.setFont( lfont );
		
		JButton addvideoBtn = new JButton();
		addvideoBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/scanvideo.gif") ) );
		addvideoBtn.setToolTipText( "Ajouter des vidéos dans le Playlist Manager" );
		addvideoBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
					 searchMedia( false, true, false );
		        }
		});
		addvideoBtn.setText( "Scan vidéo" );
		addvideoBtn.setVerticalTextPosition(JLabel.BOTTOM);
		addvideoBtn.setHorizontalTextPosition(JLabel.CENTER);
		addvideoBtn.setFont( lfont );
		 
		 JButton addradioBtn = new JButton();
		 addradioBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/shoutcast.gif") ) );
		 addradioBtn.setToolTipText( "Ajouter des radios SHOUTcast dans le Playlist Manager" );
		 addradioBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 addShoucast( evt );
		        }
		 });
		 addradioBtn.setText("SHOUTcast" );
		 addradioBtn.setVerticalTextPosition(JLabel.BOTTOM);
		 addradioBtn.setHorizontalTextPosition(JLabel.CENTER);
		 addradioBtn.setFont( lfont );
		 
		 JButton rbcBtn = new JButton();
		 rbcBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/seeqpod.gif") ) );
		 rbcBtn.setToolTipText( "Créer vos playlists 'Seeqpod.com'" );
		 rbcBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 SeeqpodEditorFrame.showFrame();
		         }
		 });
		 rbcBtn.setText("Seeqpod.com" );
		 rbcBtn.setVerticalTextPosition(JLabel.BOTTOM);
		 rbcBtn.setHorizontalTextPosition(JLabel.CENTER);
		 rbcBtn.setFont( lfont );
		 
		 JButton scanAllBtn = new JButton();
		 scanAllBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/scanall.gif") ) );
		 scanAllBtn.setToolTipText( "Synchroniser les dossiers paramétrés" );
		 scanAllBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 scanAllMedias(evt);
		         }
		 });
		 scanAllBtn.setText("Synchroniser" );
		 scanAllBtn.setVerticalTextPosition(JLabel.BOTTOM);
		 scanAllBtn.setHorizontalTextPosition(JLabel.CENTER);
		 scanAllBtn.setFont( lfont );
		 
		 JButton transfertBtn = new JButton();
		 transfertBtn.setIcon( new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/transfertmusic.gif") ) );
		 transfertBtn.setToolTipText( "Transférer les musiques 'A transférer' vers un appareil mobile" );
		 transfertBtn.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 transfertMusic(evt);
		         }
		 });
		 transfertBtn.setText("Transférer" );
		 transfertBtn.setVerticalTextPosition(JLabel.BOTTOM);
		 transfertBtn.setHorizontalTextPosition(JLabel.CENTER);
		 transfertBtn.setFont( lfont );
		 
		 // The buttons are added in a different order than they were created: video, photo and
		 // music scans, then synchronise, then the two source buttons, then transfer.
		 toolbar.add( addvideoBtn );
		 toolbar.add( addphotoBtn );
		 toolbar.add( addmusicBtn );
		 toolbar.addSeparator();
		 toolbar.add( scanAllBtn );
		 toolbar.addSeparator();
		 toolbar.add( addradioBtn );
		 toolbar.add( rbcBtn );
		 toolbar.addSeparator();
		 toolbar.add( transfertBtn );
	 
		 viewPort.add( toolbar, BorderLayout.NORTH );
	}
	
	/**
	 * Runs MediaPCUpdateTask.update inside a wait dialog. Afterwards, on the event thread, it
	 * releases the current MediaManager and selects the same tree node again to refresh the view.
	 */
	private void scanAllMedias(ActionEvent evt) {
		
		WaitDialog.show( this, "Scan les dossiers paramétrés en cours...",new Runnable() {
			public void run() {
		
				MediaPCUpdateTask mscan = new MediaPCUpdateTask();
				mscan.update();
				
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {

						if( MediaManager.getCurrentMediaManager() != null )
							MediaManager.getCurrentMediaManager().release();

				         // The cast below requires every node in the media tree to be a
				         // MediaManagerNode. With no tree selection, only the release happens.
				         TreePath sel = mgrPanel.getMediaTree().getSelectionPath();
				         if(sel != null){
				            MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();
				            mgrPanel.selectTreeNode( node );
				         }
				     }
				});	
			}
		});
	}
	
	/**
	 * Asks for an e-mail and then a password in two OK/Cancel dialogs, and cancelling either one
	 * stops the import. After the static authenticate succeeds, a new DEEZERParser returns the
	 * playlists as WEBRadio items, which are imported into the shared MultiMediaManager. The
	 * message reports the size of that list.
	 */
	private void importDeezerPLaylists(ActionEvent evt) {
		
		JTextField email = new HPTextField();
		email.setColumns( 40 );
		if( JOptionPane.showConfirmDialog( this, email, "Entrer votre e-mail de connexion Deezer.com:",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
		{
			JPasswordField passwordField = new JPasswordField( 40 );
			if( JOptionPane.showConfirmDialog(this, passwordField,"Entrer votre mot de passe de connexion Deezer.com:", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
			{
				
				// The password char array is turned into a String only for this call. A false
				// result shows the credentials error and imports nothing.
				if( DEEZERParser.authenticate( email.getText(), new String(passwordField.getPassword()) ) )
				{
					DEEZERParser parser = new DEEZERParser();
					Vector<WEBRadio> radios = parser.getPlaylists();
					MultiMediaManager.shareInstance().importMediaList( radios );
					
					JOptionPane.showMessageDialog( this, radios.size() + " playlist(s) ajoutée(s)/modifiée(s).\nElles sont accéssible dans la section radios.", "Information", JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(this, "E-mail/mot de passe incorrects", "Erreur", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * All the work, including any import it performs, happens inside ShoutcastDialog.
	 */
	private void addShoucast(ActionEvent evt) {
		 
		 ShoutcastDialog dial = new ShoutcastDialog(this);
		 dial.showDialog();

	}

	/**
	 * Lets the user pick a directory, scans it for the chosen media types inside a wait dialog and
	 * reports how many were added. It then offers to keep the directory synchronised, offers to
	 * build photo thumbnails, and refreshes the tree selection. Cancelling the chooser does
	 * nothing.
	 */
	private void searchMedia( final boolean selectMusic, final boolean selectVideo, final boolean selectImage )
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setApproveButtonText("Sélectionner" );
		chooser.setDialogTitle("Choisir un répertoire de recherche");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		String dftdir = HPConf.getString( HPConf.DIR_MEDIA_SEARCH );
		
		// An empty setting leaves the chooser at its default directory. The chosen directory is
		// saved to DIR_MEDIA_SEARCH as soon as it is approved, before the scan starts.
		if( !dftdir.equals("") ) chooser.setSelectedFile( new File( dftdir ) );
		
		if( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			final File dir = chooser.getSelectedFile();
			HPConf.set( HPConf.DIR_MEDIA_SEARCH, dir.getAbsolutePath() );
			HPConf.saveSilently();
			
			WaitDialog.show( this, "Ajout de médias en cours...",new Runnable() {
				public void run() {

					// count is the total added across all selected types.
					final int count = MultiMediaManager.shareInstance().scanLocalDisk( dir, selectMusic, selectVideo, selectImage );
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run() {
								JOptionPane.showMessageDialog( MultiMediaManagerFrame.getFrame(), count + " Média(s) ajouté(s)." );
							}
						});			

						// Answering yes adds the directory to the synchronised list of every type
						// that was scanned, then saves the configuration once. The question is
						// asked on the event thread too.
						final int[] result = new int[1];
						// result is a one-slot array because the Runnable can only capture final
						// locals. invokeAndWait guarantees the slot is written before it is
						// checked below.
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run() {
								result[0] = JOptionPane.showConfirmDialog(MultiMediaManagerFrame.getFrame(), "Voulez-vous maintenir ce répertoire synchronisé ? \nHomePlayer scannera régulierement ce répertoire à la recherche de nouveaux fichiers", "Synchronisation ?", JOptionPane.YES_NO_OPTION);
							}
						});
						if( result[0] == JOptionPane.YES_OPTION )
						{
							if( selectVideo )
							{
								String dirs = HPConf.getString( HPConf.SERVICES_VIDEO_DIRS );
								// Each type's list is split on commas into a set, the directory is
								// added, and the set is written back through
								// StringUtil.toStringList. The set drops duplicates, so adding an
								// already listed directory keeps the same entries, though HashSet
								// does not keep their order.
								Set<String> dirSet = new HashSet<String>( Arrays.asList(dirs.split(",") ) );
								dirSet.add( dir.toString() );
								HPConf.set(HPConf.SERVICES_VIDEO_DIRS, StringUtil.toStringList( dirSet ) );
							}
							if( selectMusic )
							{
								String dirs = HPConf.getString( HPConf.SERVICES_MUSIC_DIRS );
								Set<String> dirSet = new HashSet<String>( Arrays.asList(dirs.split(",") ) );
								dirSet.add( dir.toString() );
								HPConf.set( HPConf.SERVICES_MUSIC_DIRS, StringUtil.toStringList( dirSet ) );
							}
							if( selectImage )
							{
								String dirs = HPConf.getString( HPConf.SERVICES_IMAGE_DIRS );
								Set<String> dirSet = new HashSet<String>( Arrays.asList(dirs.split(",") ) );
								dirSet.add( dir.toString() );
								HPConf.set( HPConf.SERVICES_IMAGE_DIRS, StringUtil.toStringList( dirSet ) );
							}

							HPConf.saveSilently();
						}

					} catch (InterruptedException e) {
						// The interrupt flag is restored. The thumbnail offer and the refresh
						// below still run after either exception.
						Thread.currentThread().interrupt();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					
					// count covers all scanned types. A scan of every type that added only music,
					// and no photos, still gets this offer.
					if( selectImage && count > 0 )
					{
						SwingUtilities.invokeLater( new Runnable() {
							public void run() {
								
								int result = JOptionPane.showConfirmDialog(MultiMediaManagerFrame.getFrame(), "Voulez-vous créer les vignettes des photos?\nAttention cette action peut prendre un peu de temps\nmais rendra l'utilisation du module photo plus agréable.", "Question", JOptionPane.YES_NO_OPTION);
								if( result == JOptionPane.YES_OPTION )
								{
									// makeThumbs runs on its own thread so the event thread that
									// showed the question is not held while thumbnails are built.
									new Thread( new Runnable() {
										public void run() {
											
											if( selectImage ) {
												MultiMediaManager.shareInstance().getPhotoManager().makeThumbs();
											}
									     }
									}).start();
								}

						     }
						});
					}
					
					
					// The refresh is queued for every approved scan, whatever the count.
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {

							if( MediaManager.getCurrentMediaManager() != null )
								MediaManager.getCurrentMediaManager().release();

					         TreePath sel = mgrPanel.getMediaTree().getSelectionPath();
					         if(sel != null){
					            MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();
					            mgrPanel.selectTreeNode( node );
					         }
					     }
					});	
			     }
			});
		}
	}

	/**
	 * Gets a URL from ImportMediaListDialog, then, inside a wait dialog, opens a stream to it and
	 * passes the stream to importMediaList. The stream is closed in finally, and errors raised
	 * while closing are ignored. A malformed URL is reported at once and no wait dialog starts.
	 */
	private void importMedia(ActionEvent evt) {
		 
		ImportMediaListDialog dial = new ImportMediaListDialog(this);
		// Only OK in the dialog starts an import.
		if( dial.showDialog() == GenericDialog.BUTTON_OK )
		{
			try {
				final URL url = dial.getSelectedURL();

				WaitDialog.show( this, "Importation des médias en cours...",new Runnable() {
					public void run() {
						
						// -1 means failure. It stays -1 when opening or reading throws
						// IOException, and it is -1 when importMediaList itself returns -1. Both
						// cases show the same error message.
						int count = -1;
						InputStream in = null;
						
						try{
							in = url.openStream();
							count = MultiMediaManager.shareInstance().importMediaList( in );
						} catch (IOException e) {
							Erreur.creationErreur( new StringBuilder("Erreur lors de l'import du fichier ").append( url.getPath() ).toString(), e, Cause.UNKOWN, 4, true);
							System.out.println("Unable to import file.");
						} finally {
							try {
								if( in != null )
									in.close();
							} catch (IOException e) {
							}
						}
						
						if( count == -1 )
						{
							SwingUtilities.invokeLater( new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog( MultiMediaManagerFrame.getFrame(), "Impossible d'importer les médias.\nChemin ou format incorrect.", "Erreur", JOptionPane.ERROR_MESSAGE );
								}
							});
						}
						else
						{
							final int msgcount = count;
							SwingUtilities.invokeLater( new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog( MultiMediaManagerFrame.getFrame(), msgcount + " Média(s) ajouté(s)." );

									// On success the new count is shown and the current manager is
									// released and reselected, just as after a scan.
									if( MediaManager.getCurrentMediaManager() != null )
										MediaManager.getCurrentMediaManager().release();

									TreePath sel = mgrPanel.getMediaTree().getSelectionPath();
									if(sel != null){
										MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();
										mgrPanel.selectTreeNode( node );
									}
								}
							});	
						}
					}
				});
			
			} catch (MalformedURLException e) {
				JOptionPane.showMessageDialog( getFrame(), "URL invalide", "Erreur", JOptionPane.ERROR_MESSAGE );
				System.out.println("Invalid URL");
			}
		}
	}
	
	/**
	 * Exports the selected media to an XML file using the external formatter. It returns with a
	 * hint when nothing is selected. Writing happens on the calling thread, and any exception is
	 * only printed.
	 */
	private void exportMedia(ActionEvent evt) {
		 
		final Vector medias = mgrPanel.getSelectedMedias();
		if( medias.size() == 0 )
		{
			JOptionPane.showMessageDialog( this, "Veuillez selectionner les médias que vous voulez exporter." );
			return;
		}

		
		JFileChooser chooser = new JFileChooser();
		chooser.setApproveButtonText("Sélectionner" );
		chooser.setDialogTitle("Sauvegarder les médias");

		if( !HPConf.getString( HPConf.REPOSITORY_MEDIAEXPORT ).equals("") )
			chooser.setSelectedFile( new File( HPConf.getString( HPConf.REPOSITORY_MEDIAEXPORT ) ) );
		
		if( chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
		{
			File file = chooser.getSelectedFile();
			// Only the parent directory is remembered, through HPConf.set. This method does not
			// call saveSilently.
			HPConf.set( HPConf.REPOSITORY_MEDIAEXPORT, file.getParentFile().getAbsolutePath());

			// A name with no dot gets the .xml suffix, so "library" becomes "library.xml" while
			// "my.list" is kept as it is.
			if( !(file.getName().indexOf(".") != -1) )
				file = new File( file.getAbsolutePath()+".xml");
			
						try {

							IOUtil.saveXML( MultiMediaManager.getExternalXMLFormatter(), file, medias );
						}
						catch (Exception e) {
							System.out.println("Unable to save media in file: " + file.getAbsolutePath());
							e.printStackTrace();
						}
		}
	}

	/**
	 * Copies every Music entry of MusicManager.TRANSFER_PLAYLIST into a chosen directory. A
	 * failure to read the playlist is treated like an empty one. After the user confirms the
	 * count, the directory is remembered and the files are copied inside a wait dialog, and the
	 * first copy error shows a message and stops the remaining copies.
	 */
	private void transfertMusic(ActionEvent evt)
	{ 
		Vector musics = null;
		try {
			musics = HPDB.readMediasFormPlaylist( Music.class, MusicManager.TRANSFER_PLAYLIST );
		}
		catch (Exception e) {
			System.out.println( "Unable to read transfert music in file" );
			e.printStackTrace();
		}
		
		if( musics == null || musics.size() == 0 )
		{
			JOptionPane.showMessageDialog( this, "Il n'y a aucune musique à trannsférer." );
			return;
		}
		JFileChooser chooser = new JFileChooser(); 
		chooser.setDialogTitle("Selectionner le repertoire de transfert");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
		chooser.setApproveButtonText("Transférer" );
		
		if( !HPConf.getString( HPConf.REPOSITORY_TRANSFERT ).equals("") )
			chooser.setSelectedFile( new File( HPConf.getString( HPConf.REPOSITORY_TRANSFERT ) ) );
		
		if( chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
		{
			final File destDir = chooser.getSelectedFile();
			
			// The question states the number of tracks and the destination, and only YES goes on
			// to remember the directory and copy.
			int answer = JOptionPane.showConfirmDialog( this, "Voulez-vous transférer les " + musics.size() + " morceaux de musiques\nvers "+destDir.getAbsolutePath(), "Question", JOptionPane.YES_NO_OPTION );
			if( answer == JOptionPane.YES_OPTION )
			{
				HPConf.set( HPConf.REPOSITORY_TRANSFERT, destDir.getAbsolutePath() );
				
				final Vector tmusics = musics;
				WaitDialog.show( getFrame(), "Transfert des musiques en cours...",new Runnable() {
					public void run() {

						for( int i=0; i< tmusics.size(); i++ )
						{
							Music music = (Music)tmusics.get(i);
							
							String title = music.getArtist() + " - " + music.getTitle();							
							// The counter uses 1-based progress. For example, the third of 12
							// tracks passes 3 and 12.
							WaitDialog.updateCounter( "Transfert des musiques en cours...\n" + title, 1000L, i + 1, tmusics.size() );
							
							final String path = music.getPath();

							File srcFile = new File( path );
							// The destination keeps only the source file name, so two tracks with
							// the same file name in different folders are copied to the same
							// destination file.
							File desFile = new File( destDir, srcFile.getName() );
							try{
								IOUtil.copyFile( srcFile, desFile );
							} catch (Exception e) {
								SwingUtilities.invokeLater( new Runnable() {
									public void run() {
										JOptionPane.showMessageDialog(getFrame(), "Une erreur est survenue lors du transfert des musiques.", "Erreur", JOptionPane.ERROR_MESSAGE);
									}
								});
								break;
							}
						}
					}

				});
			}
		}
	}
	
	/**
	 * Restores the window from the "MediaManager" section. With no saved bounds, the frame gets a
	 * 712x400 rectangle at the origin. Thumb mode is only switched on, when the stored flag is
	 * true, and is never switched off here.
	 */
	public void loadContext( Config config ) {
		setBounds( config.get("MediaManager","Bounds", new Rectangle(712,400) ) );
		if( config.get( "MediaManager","ThumbMode", false ) ) 
			mgrPanel.setThumbMode();
	}
	
	/**
	 * Writes the same two keys that loadContext reads, so the bounds and thumb mode survive
	 * between runs through the given Config.
	 */
	public void saveContext( Config config ) {
		config.set("MediaManager","Bounds", getBounds() );
		config.set("MediaManager","ThumbMode", mgrPanel.isThumbMode() );
	}
	
	/**
	 * Records whether the window is visible, which is false when it was never created, and saves
	 * the frame's own state only when it exists.
	 */
	public static void saveContext() {
		UserConfig.shareInstance().set("MediaManager","Visible", getFrame()!=null ? getFrame().isVisible() : false );
		if( getFrame() != null )
			getFrame().saveContext( UserConfig.shareInstance() );
	}
	
	/**
	 * Pairs with the static saveContext: a window that was visible when its context was saved is
	 * opened again through showFrame.
	 */
	public static void loadContext() {
		if( UserConfig.shareInstance().get("MediaManager","Visible", false) )
			showFrame();
	}
}
