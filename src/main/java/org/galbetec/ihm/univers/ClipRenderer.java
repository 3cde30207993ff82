/*
 * Draws the on-screen info block for one web clip. setMedia stores the clip and loads its
 * thumbnail once into imageCache. paintOSD then reuses that image and paints the thumbnail,
 * artist, title and genre. Nothing is drawn while no clip is set.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBClip;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

public class ClipRenderer extends OSDRenderer
{
    WEBClip clip;
    Font titleFont = new Font("Arial", Font.BOLD, 18);
    Font infoFont = new Font("Arial", Font.PLAIN, 12);
    Image imageCache = null;

    /**
     * A null clip clears the cached image. Otherwise the fixed server prefix in the icon path is
     * replaced with "./", and the image is loaded from that path.
     */
    public void setMedia(WEBClip clip)
    {
        this.clip = clip;
        if (clip == null) {
            imageCache = null;
            return;
        }
        String imgPath = clip.getIcon();
        imgPath = imgPath.replaceAll("http://127.0.0.1:8080/", "./");
        imageCache = ImageUtil.loadImage(ImageUtil.toUrl(imgPath));
    }

    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect)
    {
        g.setColor(Color.white);
        // A panel narrower than OSDWIDTH drops the thumbnail and starts text at x 8. Otherwise the
        // 66-pixel frame at x 5 leaves text starting at x 80.
        int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
        if (clip != null) {
            if (xbase == 80) {
                if (imageCache != null)
                    g.drawImage(imageCache, 6, 6, 65, 65, panel);
                g.setColor(Color.gray);
                g.draw3DRect(5, 5, 66, 66, false);
            }
            // The artist line is placed by its ascent below y 5; title and genre follow at y 30
            // and 50, 20 pixels apart.
            FontMetrics fm = panel.getFontMetrics(titleFont);
            g.setFont(titleFont);
            drawString3D(g, clip.getArtist(), xbase, 5 + fm.getAscent());
            int ybase = 30;
            fm = panel.getFontMetrics(infoFont);
            g.setFont(infoFont);
            String txt = "Titre: " + clip.getTitle();
            drawString3D(g, txt, xbase, ybase + fm.getAscent());
            ybase += 20;
            txt = "Genre: " + clip.getGenre();
            drawString3D(g, txt, xbase, ybase + fm.getAscent());
            g.setColor(Color.white);
            // Two 2-pixel white bars sit just inside the top and bottom edges of rect.
            g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
            g.fillRect(rect.x + 1, rect.y + rect.height - 3, rect.width - 2, 2);
        }
    }
}
