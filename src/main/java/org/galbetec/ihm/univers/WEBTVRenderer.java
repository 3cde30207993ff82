package org.galbetec.ihm.univers;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.galbetec.data.WEBTV;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;

/**
 * OSD of the web TV mode: the current channel.
 */
public class WEBTVRenderer extends OSDRenderer {

    /**
     * Called off the event thread.
     */
    public void setMedia(WEBTV tv) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }
}
