/*
 * Shows libvlc video inside an AWT Canvas. init builds one VLCWrapper from the folder of the VLC
 * executable; outside Windows it also adds space-separated extra options from configuration. paint
 * and resize events hand the canvas's native window handle and size to the wrapper as its
 * drawable. paint also fills the area with a solid color when nothing is playing. getPlayer
 * returns a new player object around the same wrapper on each call.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.galbetec.ihm.mediaplayer.IVLCComponent;
import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class WVLCComponent extends Canvas implements IVLCComponent {

	
	public static final long serialVersionUID = 1L;
	VLCWrapper wvlc;

	public WVLCComponent() {
		super();
		init();
		
		this.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent cde){
				// Resizing only updates an instance that already exists, whereas paint calls
				// setDrawable, which creates the instance when missing.
				if( wvlc != null && wvlc.getId() != -1 ) {
					wvlc.setDrawable((int)getHandle(), getWidth(), getHeight()  );
				}
			}
		
		});
	}
	
	public void init(){
		// Guard so a repeated init keeps the existing wrapper and its native instance.
		if (wvlc == null)
		{
			try {
				String libVLCExePath = VLCControl.shareInstance().getVLCExeFile().getParent();
				if (IOUtil.isWin()) 
				{
					wvlc = new VLCWrapper(libVLCExePath);
				}
				else
				{
					String extraExpertOptions = StringUtil.applyConfig( HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS), "VLC3");
					
					System.out.println("liblvc command line : ");
					System.out.println("libvlc " + ((extraExpertOptions.equals("") || extraExpertOptions == null)?
							StringUtil.applyConfig( HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS), "VLC3"): extraExpertOptions ));
					
					// Splitting on a single space keeps empty entries between consecutive spaces,
					// so "a  b" yields three options.
					String[] listOptions = extraExpertOptions.split(" ");
					wvlc = new VLCWrapper(libVLCExePath,listOptions);
				}
			} catch (Exception e) {
				// On any exception wvlc stays null, so isValid returns false and paint only draws
				// the background.
				System.out.println(e.getMessage());
			}
		}
	}
	public boolean isValid() {
		if (wvlc != null && wvlc.isValid()) return true;
		else return false;
	}
	
	public Component getComponent() {
		return this;
	}
	public PlayerInterface getPlayer() {
		return new WVLCPlayer(wvlc);
	}
	
	/**
	 * Native window handle of this canvas, -1 when it cannot be read
	 */
	private long getHandle() {
		if (IOUtil.isWin()) {
			try {
                Class<?> cl = Class.forName("sun.awt.windows.WComponentPeer");
                Field f = cl.getDeclaredField("hwnd");
                f.setAccessible(true);
                return f.getLong(sun.awt.AWTAccessor.getComponentAccessor().getPeer(this));
            } catch (Exception ex) {
                System.err.println("Fatal Error:");
                return -1;
            }   
        } else if (IOUtil.isLinux()) {
            try {
                Class<?> cl = Class.forName("sun.awt.X11ComponentPeer");
                Method m = cl.getMethod("getContentWindow", new Class[0]);
                Object obj = m.invoke(sun.awt.AWTAccessor.getComponentAccessor().getPeer(this), new Object[0]);
                return Long.parseLong(obj.toString());
            } catch (Exception ex) {
                System.err.println("Fatal Error:" + ex.getMessage());
                return -1;
            }
        } else if (IOUtil.isMac()) {
            try {
                Class<?> cl = Class.forName("apple.awt.ComponentModel");
                Method m = cl.getMethod("getViewPtr", new Class[0]);
                Object obj = m.invoke(sun.awt.AWTAccessor.getComponentAccessor().getPeer(this), new Object[0]);
                return Long.parseLong(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
	}
	public void paint(Graphics g){
		try{
			if (wvlc != null) {
				// Runs on every repaint, so the first paint creates the native instance and later
				// paints refresh the size.
				wvlc.setDrawable((int)getHandle(), getWidth(), getHeight());
			}
			// Also covers a wrapper whose instance was cleaned up, since isPlaying returns false
			// when id is -1.
			if (wvlc == null || !wvlc.isPlaying() || wvlc.getId() == -1) 
			{
				//background while nothing is playing
				g.setColor(new Color(0,0, 1));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
