/*
 * Gives each object one libvlc instance, held as an int id that is created lazily. The id is -1
 * while no instance exists. play, pause, addTarget and the variable setters create the instance
 * first, while stop, the playlist calls and the getters do nothing, or return 0 or false, until
 * then. Every wrapper registers itself in a static list so that die() can destroy all instances on
 * exit. The native library is loaded during the first constructor. Init arguments are the VLC
 * executable path, then any one-shot static options, then the per-instance options.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

/**
 * VLCWrapper wraps JLibVLC.
 */
public class VLCWrapper { 
	
	public static final String LIBNAME = HPConf.getString(HPConf.LIBVLC_NAME);
	/**
	 * Each flag is a distinct bit, used as the mode argument of addTarget.
	 */
	public static final int PLAYLIST_INSERT = 0x0001;
	public static final int PLAYLIST_REPLACE = 0x0002;
	public static final int PLAYLIST_APPEND = 0x0004;
	public static final int PLAYLIST_GO = 0x0008;
	public static final int PLAYLIST_CHECK_INSERT = 0x0010;
	public static final int PLAYLIST_PREPARSE = 0x0020;
	/**
	 * -1 means no native instance; cleanUpVLC and destroyVLC set it back to -1, so a later
	 * ensureCreateInstance builds a fresh one.
	 */
	int id = -1;
	
	String vlcPath;
	
	/**
	 * Wrappers are added here but never removed, so die() also visits destroyed ones, which return
	 * at once because their id is -1.
	 */
	static Vector<VLCWrapper> wvlcs = new Vector<VLCWrapper>();
	
	String[] options = null;
	
	/**
	 * Shared by all wrappers: the next creatInstance on any wrapper consumes these options and
	 * then clears them.
	 */
	static String[] volatilleInitOptions = null; 
	
	/**
	 * Must be called for cleanup before exit
	 */
	public static void die(){
		// Each failure is printed and the loop goes on, so one failing instance does not keep the
		// others from being destroyed.
		for(int i=0;i<wvlcs.size();i++){
			VLCWrapper w = wvlcs.get(i);
			try{
				w.destroyVLC();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Constructor: uses the working directory as VLC path.
	 */
	public VLCWrapper() {
		this(System.getProperty("user.dir"),null);
	}
	/**
	 * Constructor: must specify VLC path (on windows, it should
	 * be the folder that contains libvlc.dll, on linux,
	 * VLC path is not used).
	 */
	public VLCWrapper(String vlcPath) {
		this(vlcPath,null);
	}
	
	/**
	 * Constructor: must specify VLC path (on windows, it should
	 * be the folder that contains libvlc.dll, on linux,
	 * VLC path is not used).
	 */
	public VLCWrapper(String vlcPath,String[] options) {
		super();
		try {
			setVlcPath(vlcPath);
			setOptions(options);
			// Because wvlcs is never emptied, this loads the native library only during the first
			// successful constructor in the process.
			if(wvlcs.size()==0) {
				JLibVLC.VLC_LoadLibrary(getLibPath());
			}
			wvlcs.add(this);
		} catch (Exception e) {
			System.err.println("VLCWrapper error: Unable to creatInstance");
			e.printStackTrace();
		} 
	}
	/**
	 * Get the absolute path of the VLC library file
	 */
	protected String getLibPath(){
		// On Windows the library file is looked up in vlcPath; on other systems its directory
		// comes from the LIBVLC_PATH setting.
		return new File(IOUtil.isWin()?getVlcPath():HPConf.getString(HPConf.LIBVLC_PATH),LIBNAME).getAbsolutePath();
	}
	
	/**
	 * Create instance method
	 */
	public void creatInstance(){

		// Guard so a second call does not create and leak another native instance.
		if(id != -1) return;

		id = JLibVLC.VLC_Create();
		
		// One slot for the executable path plus both option lists. For example, 2 volatile and 3
		// instance options give [exe, v0, v1, o0, o1, o2], a length of 6.
		String[] nargs = 
			new String[1+(getOptions()==null?0:getOptions().length)+(volatilleInitOptions==null?0:volatilleInitOptions.length)];
		
		try{
			File f = VLCControl.shareInstance().getVLCExeFile();
			nargs[0] = f.getAbsolutePath();
		}catch(Exception e){
			//first argument stays null when the VLC executable is not found
		}
		
		int offset = 1;
		if(volatilleInitOptions!=null){
			//Merge volatille option
			for(int i=0;i<volatilleInitOptions.length;i++){
				nargs[i+1] = volatilleInitOptions[i];
			}
			// Instance options start after the volatile ones; the volatile list is then cleared so
			// it applies to this creation only.
			offset += volatilleInitOptions.length;
			volatilleInitOptions = null;
		}
		
		if(getOptions()!=null){
			//Merge options
			for(int i=0;i<getOptions().length;i++){
				nargs[i+offset] = getOptions()[i];
			}
		}
		
		// argc is the full array length, which counts slot 0 even when the executable path was not
		// found.
		JLibVLC.VLC_Init(id, nargs.length, nargs);
	}
	public boolean isValid(){
		return true;
	}
	/** 
	 * @return the id of the VLC instance, -1 when none is created
	 */
	public int getId() {
		return id;
	}
	public String getVlcPath() {
		return this.vlcPath;
	}
	private void setVlcPath(String vlcPath) {
		this.vlcPath = vlcPath;
	}
	/**
	 * Used by the calls that need a live instance, so the first of them triggers creatInstance.
	 */
	private void ensureCreateInstance(){
		if(id==-1) creatInstance();
	}
	
	/**
	 * The url and options are converted by StringUtil before the native call, while the count is
	 * taken from the original array, which is 0 when options is null.
	 */
	public int addTarget(String url, String[] options,int mode, int pos){
		ensureCreateInstance();
		return JLibVLC.VLC_AddTarget(id, 
				StringUtil.getUTFString(url),
				StringUtil.getUTFStrings(options),
				options==null?0:options.length, mode, pos);
	}

	
	public boolean isPlaying(){
		if(id==-1) return false;
		// Any non-zero native result counts as playing.
		if(JLibVLC.VLC_IsPlaying(id)!=0){ return true;}
		else{return false;}
	}
	
	public void play(){
		ensureCreateInstance();
		JLibVLC.VLC_Play(id);
	}
	
	public void stop(){

		// Unlike play, stop never creates an instance just to stop it.
		if(id==-1) return;
		
		JLibVLC.VLC_Stop(id);
	}
	
	public void pause(){
		ensureCreateInstance();
		JLibVLC.VLC_Pause(id);
	}
	
	public void playlistClear(){
		if(id==-1) return;
		
		// Playback is stopped before the playlist is cleared.
		stop();
		JLibVLC.VLC_PlaylistClear(id);
	}
	public void playlistNext(){
		if(id==-1) return;
		
		JLibVLC.VLC_PlaylistNext(id);
	}
	public void playlistPrev(){
		if(id==-1) return;
		
		JLibVLC.VLC_PlaylistPrev(id);
	}
	
	/**
	 * Like the getters below, this returns 0 when no instance exists, which the caller cannot tell
	 * apart from a real 0.
	 */
	public int getPlaylistCount(){
		if(id==-1) return 0;
		return JLibVLC.VLC_PlaylistNumberOfItems(id);
	}

	public int getVolume(){
		if(id==-1) return 0;
		return JLibVLC.VLC_VolumeGet(id);
	}
	public void setVolume(int volume){
		if(id==-1) return;
		JLibVLC.VLC_VolumeSet(id, volume);
	}
	
	public void toggleMute(){
		if(id!=-1) JLibVLC.VLC_VolumeMute(id);
	}
	
	public void setPosition(float newPos){
		if(id!=-1) JLibVLC.VLC_PositionSet(id, newPos);
	}
	
	public int getTime(){
		if(id!=-1) return JLibVLC.VLC_TimeGet(id);	
		return 0;
	}
	
	public int getTotalTime(){
		if(id!=-1) return JLibVLC.VLC_LengthGet(id);
		return 0;
	}
	
	public int getPlaylistIndex(){
		if(id!=-1) return JLibVLC.VLC_PlaylistIndex(id);
		return 0;
	}
	
	/**
	 * Clean up VLC resources
	 */
	public void cleanUpVLC(){
		// Only runs native cleanup, without destroy, and forgets the id, so the next use creates a
		// new instance.
		if(id==-1) return;
		
		JLibVLC.VLC_CleanUp(id);
		id = -1;
	}
	
	/**
	 * Cleanup is run before destroy; resetting id makes repeated calls, such as those from die(),
	 * harmless.
	 */
	public void destroyVLC(){
		if(id==-1) return;
		
		JLibVLC.VLC_CleanUp(id);
		JLibVLC.VLC_Destroy(id);
		id = -1;
	}
	
	/**
	 * Creates the instance if needed, then passes the size before the native window handle through
	 * libvlc variables.
	 */
	public void setDrawable(int hwnd, int width, int height){
		ensureCreateInstance();
		setVariable("conf::width", width);
		setVariable("conf::height", height);
		setVariable("drawable", hwnd);
	}
	public void setVariable(String name, int value){
		ensureCreateInstance();
		JLibVLC.VLC_VariableSet(id, name, value);
	}
	
	public int getVariable(String name){
		ensureCreateInstance();
		return JLibVLC.VLC_VariableGet(id, name);
	}
	public void setVariable(String name, String	value){
		ensureCreateInstance();
		JLibVLC.VLC_VariableSetString(id, name, value);
	}
	
	/**
	 * Demo window: the button loads and plays a stream with deinterlace options when nothing is
	 * playing, and otherwise sends the fullscreen key. Closing the window stops playback, destroys
	 * every instance through die(), then exits.
	 */
	public static void main(String[] args) throws Exception{
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		final WVLCComponent draw = new WVLCComponent();
		draw.setPreferredSize(new Dimension(400, 400));
		
		frame.getContentPane().add(draw, BorderLayout.CENTER);
		JButton play = new JButton("Play/Stop");
		play.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				WVLCPlayer vlc = (WVLCPlayer)draw.getPlayer();
				
				if (!vlc.isPlaying())
				{
					// The old playback is stopped and the playlist cleared before the new media is
					// added, so play starts the new item.
					vlc.stop();
					vlc.clearPlaylist();
					String mediarul = "http://www.cineblogs.fr/medias/HD/C/Cars.wmv";
	
					vlc.add(mediarul, new String[]{
							 ":vout-filter=deinterlace"
							,":deinterlace-mode=blend"});
					vlc.play();
				}else{
					vlc.sendKeyAction("key-fullscreen");
				}
			}
		});
		frame.getContentPane().add(play, BorderLayout.SOUTH);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					PlayerInterface vlc = draw.getPlayer();
					vlc.stop();
					VLCWrapper.die();
					
					System.exit(0);
				} catch (Exception ex){
					//ignore
				}
			}
		});
		frame.setVisible(true);
	}
	public String[] getOptions() {
		return options;
	}
	public void setOptions(String[] options) {
		this.options = options;
	}
	/**
	 * Static, so the options apply to whichever wrapper creates its instance next.
	 */
	public static void setVolatilleInitOptions(String[] volatilleInitOptions) {
		VLCWrapper.volatilleInitOptions = volatilleInitOptions;
	}
	
}
