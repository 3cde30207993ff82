package org.galbetec.ihm;

/**
 * "Gestionnaire d'apparences" window: choice of the IHM theme and of the web skin.
 */
public class SkinSelectFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * Builds the window on first use and brings it to the front.
	 */
	public static void showFrame() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	protected void initComponents() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
