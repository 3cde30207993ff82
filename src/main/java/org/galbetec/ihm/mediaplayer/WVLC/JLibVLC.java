/*
 * Declares the Java side of the native jlibvlc bridge: every call is a static native method
 * returning an int, and all but the library-loading call take the instance id that VLC_Create
 * returns. The static initializer loads the bridge library before any of these methods can run.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

/**
 * Define native functions contained in the jlibvlc library,
 * a jni bridge to libvlc.
 */
public class JLibVLC {

	static {
		// Runs once when the class is first used; if the library cannot be found on the library
		// path, class initialization fails and no native method here can be called.
		System.loadLibrary("jlibvlc");
	}

	/* VLC instance */
	public native static int VLC_LoadLibrary(String libname);

	/**
	 * The returned int is the instance id that callers pass as the first argument of every other
	 * per-instance call.
	 */
	public native static int VLC_Create();

	public native static int VLC_Init(int id, int argc, String[] ppsz_argv);

	public native static int VLC_AddTarget(int id, String winId, String[] nargs,
			int argLength, int mode, int pos);

	public native static int VLC_IsPlaying(int id);

	public native static int VLC_Play(int id);

	public native static int VLC_Stop(int id);

	public native static int VLC_Pause(int id);

	public native static int VLC_PlaylistClear(int id);

	public native static int VLC_PlaylistNext(int id);

	public native static int VLC_PlaylistPrev(int id);

	public native static int VLC_PlaylistNumberOfItems(int id);

	public native static int VLC_PlaylistIndex(int id);

	public native static int VLC_VolumeGet(int id);

	public native static int VLC_VolumeSet(int id, int volume);

	public native static int VLC_VolumeMute(int id);

	public native static int VLC_PositionSet(int id, float pos);

	public native static int VLC_TimeGet(int id);

	public native static int VLC_LengthGet(int id);

	public native static int VLC_CleanUp(int id);

	public native static int VLC_Destroy(int id);

	public native static int VLC_VariableSet(int id, String var, int data);

	public native static int VLC_VariableGet(int id, String var);

	public native static int VLC_VariableSetString(int id,
			String string, String var);

	/**
	 * Small manual check: loads a library from a fixed path, creates one instance and prints both
	 * native return codes.
	 */
	public static void main(String[] args) {
		System.out.println(JLibVLC.VLC_LoadLibrary("D:\\vlc-0.8.6\\vlc\\libvlc.dll"));
		System.out.println(JLibVLC.VLC_Create());
	}
}
