/*
 * Shows a fixed-size modal dialog whose content is the splash image, with the version string and
 * current heap usage painted over it. On Windows, clicking the image opens a web page through the
 * shell.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.util.IOUtil;

public class AboutDialog extends DecoratedDialog{
    public static final long serialVersionUID = 1L;

    public AboutDialog(Frame frame) {
        super(frame);
        getInnerPanel().recomputeLayout();
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }
    
    protected void initComponents(){
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setModal(true);
        setTitle("A propos de HomePlayer");
        setResizable(false);

        URL url = getClass().getResource("/org/galbetec/ihm/images/splash.jpg");
        JLabel label = new JLabel(new ImageIcon(url)){
            public static final long serialVersionUID = 1L;
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                //paint the version
                Font f = getFont().deriveFont(Font.BOLD);
                g.setFont(f);
                g.setColor(Color.white);
                String str = "Version 1.5.6a (20080604)";
                // Each string is centred horizontally and drawn twice, first in white one pixel
                // right and down and then in black on top, which gives a shadow.
                int x = (getWidth()-g.getFontMetrics().stringWidth(str))/2;
                g.drawString(str, x+1, 19);
                g.setColor(Color.black);
                g.drawString(str, x, 18);
                //compute the memory
                double lmfree = Runtime.getRuntime().freeMemory();
                double lmtotal = Runtime.getRuntime().totalMemory();
                // Bytes are divided by a tenth of a megabyte, truncated to a long, then divided by
                // 10, which gives megabytes with one decimal. For example, 52,428,800 bytes
                // becomes 500 and then 50.0.
                double mused  = ((long) ((lmtotal - lmfree)/(1024*1024/10.0))/10.0);
                double mtotal = ((long)(lmtotal/(1024*1024/10.0))/10.0);
                String memory = "Memory Used: "+mused+"Mb  Total:"+mtotal+"Mb";
                g.setColor(Color.white);
                x = (getWidth()-g.getFontMetrics().stringWidth(memory))/2;
                g.drawString(memory, x+1, 138);
                g.setColor(Color.black);
                g.drawString(memory, x, 137);
            }
        };
        
        if (IOUtil.isWin()) {
            label.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    try {
                        // Any launch failure is ignored, so the click simply does nothing.
                        IOUtil.exec("cmd.exe /C start http://media-site.example");
                    } catch (Exception ex) {}
                }
            });
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);
        getInnerPanel().setViewPort(panel);
    }    
}
