package org.galbetec.ihm.univers;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;

/**
 * OSD of the web stream mode: the current video.
 */
public class WEBStreamRenderer extends OSDRenderer {

    /**
     * Called off the event thread.
     */
    public void setMedia(WEBVideoStream stream) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }
}
