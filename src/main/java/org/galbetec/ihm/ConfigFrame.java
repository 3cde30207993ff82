/*
 * Manages the single preferences window. showFrame creates it on first use and then shows it, and
 * its two buttons either save the panel's values or reset the user configuration to defaults. The
 * static saveContext and loadContext pair stores whether the window was showing and where it
 * stood, and reopens it on the next start if it was visible.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;

public class ConfigFrame extends DecoratedFrame {
    public static final long serialVersionUID = 1;

    /**
     * Set while the first instance is being built, so a re-entrant showFrame call during
     * construction returns instead of creating a second frame.
     */
    static boolean locked = false;

    static ConfigFrame instance = null;

    private static final Dimension DEFAULT_SIZE = new Dimension(484,420);
    
    public static ConfigFrame getFrame(){
        return instance;
    }

    public static void showFrame(){
        if (instance == null){
            if (locked) return;
            locked = true;

            try{
                instance = new ConfigFrame();
                instance.loadContext(UserConfig.shareInstance());
                instance.pack();
            }catch (Exception e){
              System.out.println("Unable to launch ConfigFrame");
              e.printStackTrace();
              // Any failure while building the window ends the whole process with status -1.
              System.exit(-1);
            }
            locked = false;
        }
        // The panel is re-initialized on every show, not only when the frame is created.
        instance.prefPanel.initialize();
        instance.setVisible(true);
        instance.toFront();
    }

    public static void hideFrame(){
        if (getFrame() != null){
            getFrame().setVisible(false);
        }
    }

    ConfigPanel prefPanel;

    public ConfigFrame() {
        initComponents();
    }

    protected void initComponents(){
        prefPanel = new ConfigPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.black);
        panel.add(prefPanel, BorderLayout.CENTER);
        prefPanel.setBackground(Color.black);
        //add the button panel
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
        btnPanel.setOpaque(false);
        //the valider button
        JButton validateBtn = new JButton("Valider");
        JButton reinitBtn = new JButton("Tout rétablir");
        if (IOUtil.isWin()) {
            validateBtn.setBorderPainted(false);
            reinitBtn.setBorderPainted(false);
        }
        validateBtn.setToolTipText("Valider les modifications.");
        validateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The order matters: the panel's values are copied into the configuration before
                // it is saved, and only then is the window hidden.
                prefPanel.updateConfig();
                HPConf.saveSilently();
                SwingUtilities.getWindowAncestor(prefPanel).setVisible(false);
            }
        });

        reinitBtn.setToolTipText("Rétablir les options par défaut.");
        reinitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String title = "Rétablir les options ?";
                String message = "Voulez-vous vraiment rétablir les options par défaut de HomePlayer ?";
                int response = JOptionPane.showConfirmDialog(prefPanel,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                // Only a Yes answer clears the user configuration and reloads the panel from it.
                if (response == JOptionPane.YES_OPTION){
                    //clear the user conf
                    UserConfig.shareInstance().clear();
                    //reinitialize the panel
                    prefPanel.initialize();
                }
            }
        });

        btnPanel.add(reinitBtn);
        btnPanel.add(validateBtn);

        panel.add(btnPanel, BorderLayout.SOUTH);
        getInnerPanel().setViewPort(panel);
        getInnerPanel().getViewPort().setPreferredSize(DEFAULT_SIZE);
       
        // Pinning the minimum and maximum to the preferred size keeps the inner panel from being
        // resized.
        getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
        getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
        //set the header image
        getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("preftitle.png"));
        //set the icon image
        setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
        setTitle("Préférences");
    }

    public void loadContext(Config config){
        // Only the saved location is used; with no saved bounds, the default rectangle places the
        // window at 0,0. The size comes from the pack call that showFrame makes afterwards.
        setLocation(config.get("ConfigFrame", "Bounds", new Rectangle(DEFAULT_SIZE)).getLocation());
    }

    public void saveContext(Config config){
        config.set("ConfigFrame", "Bounds", getBounds());
    }

    public static void saveContext(){
        // Visible is stored as false when the window was never created, so loadContext will not
        // open it on the next start.
        UserConfig.shareInstance().set("ConfigFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
        if (getFrame() != null){
            getFrame().saveContext(UserConfig.shareInstance());
        }
    }
    
    public static void loadContext(){
        if (UserConfig.shareInstance().get("ConfigFrame", "Visible", false)){
            showFrame();
        }
    }


}
