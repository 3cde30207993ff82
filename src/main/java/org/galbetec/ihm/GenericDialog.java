package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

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

	JPanel controlPanel;

	int status = BUTTON_CANCEL;

	public GenericDialog(Frame parent, boolean modal) {
		super(parent, modal);
		getContentPane().setLayout(new BorderLayout());
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		OKBtn = new JButton("OK");
		OKBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doOK()) {
					status = BUTTON_OK;
					setVisible(false);
				}
			}
		});
		CANCELBtn = new JButton("Annuler");
		CANCELBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		controlPanel.add(OKBtn);
		controlPanel.add(CANCELBtn);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);

		// Closing the window or pressing Escape cancels.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		initComponents();
	}

	void cancel() {
		status = BUTTON_CANCEL;
		setVisible(false);
	}

	/**
	 * Builds the content of the dialog; called once by the constructor.
	 */
	protected abstract void initComponents();

	/**
	 * The panel holding the OK and Cancel buttons.
	 */
	protected JPanel getControlPanel() {
		return controlPanel;
	}

	/**
	 * Called by showDialog before each display.
	 */
	public void initialize() {
	}

	/**
	 * Called when OK is pressed; the dialog closes only when it returns true.
	 */
	public boolean doOK() {
		return true;
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return BUTTON_OK or BUTTON_CANCEL
	 */
	public int showDialog() {
		status = BUTTON_CANCEL;
		initialize();
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
		return status;
	}

	/**
	 * True blocks the whole application while the dialog is shown, false only its parent window.
	 */
	public void setFullModal(boolean fullModal) {
		if (isModal())
			setModalityType(fullModal ? ModalityType.APPLICATION_MODAL : ModalityType.DOCUMENT_MODAL);
	}

	/**
	 * Enables or disables the component and all its children.
	 */
	protected void setEnabledDeep(Component component, boolean enabled) {
		component.setEnabled(enabled);
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++)
				setEnabledDeep(children[i], enabled);
		}
	}
}
