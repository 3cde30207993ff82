package org.galbetec.ihm;

import javax.swing.JTextField;

/**
 * Text field used by the program's windows and table editors.
 */
public class HPTextField extends JTextField {

	public static final long serialVersionUID = 1L;

	public HPTextField() {
		super();
	}
}
