/*
 * Loads the application's base configuration as a lazily created singleton, then writes
 * platform-specific defaults for the media player executable and its library. shareInstance builds
 * the instance once. It makes keys case-insensitive, then calls load, which reads config.ini from
 * the classpath or from the web root folder when one is set, and only after that calls
 * loadDefaultDynConfig. dump always throws, so this configuration is never written back to its
 * file.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MMPConfig extends Config {
	
	/**
	 * Held for the life of the process once shareInstance has built and filled it.
	 */
	private static MMPConfig instance = null;
	
	private MMPConfig(){}
	
	public static MMPConfig shareInstance() {
		if ( instance == null ) {
			instance = new MMPConfig();
			// Set before load so the keys read from the file are handled without regard to case.
			instance.setCaseSensitive(false);
			try {
				instance.load();
			} catch ( IOException e ) {
				// A missing or unreadable file becomes an unchecked exception, so callers of
				// shareInstance need no throws clause.
				throw new RuntimeException("Impossible to load HomePlayer general config file", e);
			}
			loadDefaultDynConfig(instance);
		}
		return instance;
	}

	public void dump() throws IllegalAccessException 
	{
		throw new IllegalAccessException("The default configuration file should not be modified");
	}
	
	public void load() throws IOException{
		InputStream in = null;
		
		// Without a web root the file is read as a classpath resource; otherwise from
		// bases/config.ini under that root.
		if ( IOUtil.getHPWEBRoot() == null ){
			in = getClass().getResource("/bases/config.ini").openStream();
		}
		else{
			File config = new File(IOUtil.getHPWEBRoot(),"/bases/config.ini");
			in = new FileInputStream(config);
		}
		
		load(in);
		in.close();
	}

	private static void loadDefaultDynConfig(MMPConfig config) {
		// Empty strings remain the value of any setting a branch does not assign, such as the
		// library path in the last branch.
		String vlcExePath = ""; 
		String libVLCName = ""; 
		String libVLCPath = ""; 
		String libVLCPluginPath = ""; 
		String libVLCVout = ""; 
		String libVLCExpertOptions = ""; 
		boolean autorestart = false;
		
		// Three branches: Windows, Linux, and every other system, which gets the macOS application
		// paths.
		if(IOUtil.isWin()){
			vlcExePath = "vlc.exe"; 
			libVLCName = "libvlc.dll";
		} 
		else if(IOUtil.isLinux()){
			vlcExePath = "/usr/bin/vlc"; 
			libVLCName = "libvlc.so";
			// Debian keeps libvlc in its multiarch folder, e.g. /usr/lib/x86_64-linux-gnu
			String multiarch = "/usr/lib/" + System.getProperty("os.arch").replace("amd64", "x86_64") + "-linux-gnu";
			libVLCPath = new File(multiarch, libVLCName).exists() ? multiarch : "/usr/lib";
			libVLCPluginPath = "/usr/lib/vlc";
			libVLCVout = "xvideo";
			// The ${...} placeholders name other settings and are stored unexpanded.
			libVLCExpertOptions = "--plugin-path ${LibPluginPath} -V ${LibVout}";
			autorestart = true;
		}
		else{
			vlcExePath = "/Applications/VLC.app/Contents/MacOS/VLC"; 
			libVLCName = "vlc_libvlc.dylib";
			libVLCPluginPath = "/Applications/VLC.app/Contents/MacOS/modules";
			libVLCVout = "quartz";
			libVLCExpertOptions = "--plugin-path ${LibPluginPath} -V ${LibVout}";
			autorestart = true;
		}
		
		// path of the VLC executable
		config.set(HPConf.VLC_EXE.getSection(),HPConf.VLC_EXE.getName(),vlcExePath);
		
		// path of HTTP VLC streamer
		config.set(HPConf.VLC_HTTP_SRC_DIR.getSection(),HPConf.VLC_HTTP_SRC_DIR.getName(),IOUtil.getRessourceFilePath("/http-vlc"));
		
		// font to use in VLC for displaying messages
		config.set(HPConf.VLC_FONT.getSection(),HPConf.VLC_FONT.getName(),IOUtil.getRessourceFilePath("/bases/arial.ttf"));
		
		// vlcrc file for VLC
		config.set(HPConf.VLC_VLCRC.getSection(),HPConf.VLC_VLCRC.getName(),IOUtil.getRessourceFilePath("/vlc-profil/vlcrc-hp"));
		
		// libVLC dynamic library name
		config.set(HPConf.LIBVLC_NAME.getSection(),HPConf.LIBVLC_NAME.getName(), libVLCName);

		// On Windows these keys are not set here at all, so any values config.ini holds for them
		// are left in place.
		if(!IOUtil.isWin()){
			config.set(HPConf.VLC_AUTORESTART.getSection(),HPConf.VLC_AUTORESTART.getName(),autorestart);
			
			// path of the libVLC library
			config.set(HPConf.LIBVLC_PATH.getSection(),HPConf.LIBVLC_PATH.getName(),libVLCPath);
			
			// path of VLC module plugin		
			config.set(HPConf.LIBVLC_PLUGIN_PATH.getSection(),HPConf.LIBVLC_PLUGIN_PATH.getName(),libVLCPluginPath);
			
			// type of VLC video output
			config.set(HPConf.LIBVLC_VOUT.getSection(),HPConf.LIBVLC_VOUT.getName(),libVLCVout);
			
			config.set(HPConf.LIBVLC_EXTRA_OPTIONS.getSection(),HPConf.LIBVLC_EXTRA_OPTIONS.getName(),libVLCExpertOptions);
		}
	}
}
