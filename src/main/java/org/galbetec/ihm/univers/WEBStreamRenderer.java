package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

/**
 * OSD of the web stream mode: the current video, with its icon, channel and genre.
 */
public class WEBStreamRenderer extends OSDRenderer {

    WEBVideoStream stream;
    Font titleFont = new Font("Arial", Font.BOLD, 18);
    Font infoFont = new Font("Arial", Font.PLAIN, 12);
    Image imageCache = null;

    /**
     * Called off the event thread.
     */
    public void setMedia(WEBVideoStream stream) {
        this.stream = stream;
        if (stream == null) {
            imageCache = null;
            return;
        }
        String imgPath = stream.getIcon().replaceAll("http://127.0.0.1:8080/", "./");
        imageCache = ImageUtil.loadImage(ImageUtil.toUrl(imgPath));
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        g.setColor(Color.white);
        // Same layout as the clip OSD: no icon on a panel narrower than OSDWIDTH.
        int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
        if (stream != null) {
            if (xbase == 80) {
                if (imageCache != null)
                    g.drawImage(imageCache, 6, 6, 65, 65, panel);
                g.setColor(Color.gray);
                g.draw3DRect(5, 5, 66, 66, false);
            }
            FontMetrics fm = panel.getFontMetrics(titleFont);
            g.setFont(titleFont);
            g.setColor(Color.white);
            drawString3D(g, stream.getDisplayTitle(), xbase, 5 + fm.getAscent());
            fm = panel.getFontMetrics(infoFont);
            g.setFont(infoFont);
            drawString3D(g, "Chaîne: " + stream.getChannel(), xbase, 30 + fm.getAscent());
            drawString3D(g, "Genre: " + stream.getGenre(), xbase, 50 + fm.getAscent());
            g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
            g.fillRect(rect.x + 1, rect.height - 3, rect.width - 2, 2);
        }
    }
}
