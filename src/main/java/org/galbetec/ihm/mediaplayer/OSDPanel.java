package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.Timer;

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

	public static final int OSDHEIGHT = 80;

	/**
	 * How long the OSD stays, in milliseconds.
	 */
	static final int OSDDELAY = 5000;

	OSDRenderer renderer;

	Timer hideTimer;

	public OSDPanel(Window owner) {
		super(owner);
		setFocusableWindowState(false);
		setContentPane(new JComponent() {
			public static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				g.setColor(Color.black);
				g.fillRect(0, 0, getWidth(), getHeight());
				if (renderer != null)
					renderer.paintOSD(OSDPanel.this, g, new Rectangle(0, 0, getWidth(), getHeight()));
			}
		});
		hideTimer = new Timer(OSDDELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		hideTimer.setRepeats(false);
	}

	public void setRenderer(OSDRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Shows the OSD along the bottom of an area given in screen coordinates, for a few seconds.
	 */
	public void showOSD(Rectangle area) {
		setBounds(area.x + 10, area.y + Math.max(0, area.height - OSDHEIGHT - 10),
				Math.max(0, area.width - 20), Math.min(OSDHEIGHT, area.height));
		setVisible(true);
		repaint();
		hideTimer.restart();
	}
}
