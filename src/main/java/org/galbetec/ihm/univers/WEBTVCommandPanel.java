package org.galbetec.ihm.univers;

/**
 * Title-bar controls for web TV channels: play/stop, info, playlist and add-favorite, with a
 * label showing a short text.
 */
public class WEBTVCommandPanel extends CommandPanel {

    public static final long serialVersionUID = 1L;

    public WEBTVCommandPanel() {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    public void setLEDText(String text) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }

    /**
     * Set ui to play mode
     */
    public void setPlayMode(boolean play) {
        throw new UnsupportedOperationException("NOT_WRITTEN");
    }
}
