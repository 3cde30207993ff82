package org.galbetec.ihm.univers;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;

/**
 * OSD of the web stream mode: the current video, with its icon, channel and genre.
 */
public class WEBStreamRenderer extends OSDRenderer {

    WEBVideoStream stream;
    Image imageCache = null;

    /**
     * Called off the event thread.
     */
    public void setMedia(WEBVideoStream stream) {
        this.stream = stream;
        imageCache = stream == null ? null : loadIcon(stream.getIcon());
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        if (stream != null)
            paintMedia(panel, g, rect, imageCache, stream.getDisplayTitle(), "Chaîne: " + stream.getChannel(), "Genre: " + stream.getGenre());
    }
}
