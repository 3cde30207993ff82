package org.galbetec.ihm.mediaplayer;

import javax.swing.JWindow;

/**
 * On-screen display shown over the video, painted by the current mode's OSDRenderer. A
 * heavyweight window, since a lightweight component cannot paint over the video canvas.
 */
public class OSDPanel extends JWindow {

	public static final long serialVersionUID = 1L;

	/**
	 * Width under which the renderers leave out the thumbnail.
	 */
	public static final int OSDWIDTH = 300;
}
