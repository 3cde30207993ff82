package org.galbetec.ihm.univers;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBTV;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;

/**
 * OSD of the web TV mode: the current channel, with its logo, genre and country.
 */
public class WEBTVRenderer extends OSDRenderer {

    WEBTV tv;
    Image imageCache = null;

    /**
     * Called off the event thread.
     */
    public void setMedia(WEBTV tv) {
        this.tv = tv;
        imageCache = tv == null ? null : loadIcon(tv.getIcon());
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        if (tv != null)
            paintMedia(panel, g, rect, imageCache, tv.getTitle(), "Genre: " + tv.getGenre(), "Pays: " + tv.getCountry());
    }
}
