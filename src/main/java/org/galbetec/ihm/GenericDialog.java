package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog with OK and Cancel buttons in a control panel at the bottom. Subclasses add their content
 * to the centre of the content pane in initComponents(), which the constructor calls.
 */
public abstract class GenericDialog extends JDialog {

	public static final long serialVersionUID = 1L;

	/**
	 * Status returned by showDialog when the dialog is validated; equals JOptionPane.OK_OPTION.
	 */
	public static final int BUTTON_OK = 0;

	/**
	 * Status returned by showDialog when the dialog is cancelled or closed; equals
	 * JOptionPane.CANCEL_OPTION.
	 */
	public static final int BUTTON_CANCEL = 2;

	protected JButton OKBtn;

	protected JButton CANCELBtn;

	public GenericDialog(Frame parent, boolean modal) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Builds the content of the dialog; called once by the constructor.
	 */
	protected abstract void initComponents();

	/**
	 * The panel holding the OK and Cancel buttons.
	 */
	protected JPanel getControlPanel() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Called by showDialog before each display.
	 */
	public void initialize() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Called when OK is pressed; the dialog closes only when it returns true.
	 */
	public boolean doOK() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return BUTTON_OK or BUTTON_CANCEL
	 */
	public int showDialog() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * True blocks the whole application while the dialog is shown, false only its parent window.
	 */
	public void setFullModal(boolean fullModal) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Enables or disables the component and all its children.
	 */
	protected void setEnabledDeep(Component component, boolean enabled) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
