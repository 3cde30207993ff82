package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal "please wait" dialog shown while a task runs on a worker thread.
 */
public class WaitDialog {

	/** The dialog of the task running now, for updateCounter. */
	static volatile WaitDialog current;

	JDialog dialog;

	JLabel message;

	JProgressBar progress;

	WaitDialog(Component parent, String msg) {
		Window owner = parent instanceof Window ? (Window) parent : parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setUndecorated(true);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(15, 20, 15, 20)));
		message = new JLabel(toHTML(msg), SwingConstants.CENTER);
		panel.add(message, BorderLayout.CENTER);
		progress = new JProgressBar();
		progress.setIndeterminate(true);
		progress.setStringPainted(false);
		panel.add(progress, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getWidth(), 300), dialog.getHeight());
		dialog.setLocationRelativeTo(owner);
	}

	/**
	 * Lines of a plain message become lines of HTML; an HTML message stays as it is.
	 */
	static String toHTML(String msg) {
		if (msg == null)
			return "";
		if (msg.toLowerCase().startsWith("<html>"))
			return msg;
		return "<html><center>" + msg.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</center></html>";
	}

	/**
	 * Shows a modal dialog with the message over the parent's window, runs the task on a worker
	 * thread and returns once the task has ended and the dialog is closed.
	 * 
	 * @param parent a component of the parent window
	 * @param msg the message, may hold "\n" or be HTML
	 * @param task the work to run
	 */
	public static void show(Component parent, String msg, final Runnable task) {
		final WaitDialog wait = new WaitDialog(parent, msg);
		WaitDialog previous = current;
		current = wait;
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				// The modal dialog keeps dispatching events while the task runs, so the task may
				// call invokeAndWait or open dialogs; it is hidden by an event posted once the task
				// has ended, which only the dialog's own event loop can run.
				Thread worker = new Thread(new Runnable() {
					public void run() {
						try {
							runTask(task);
						} finally {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									wait.dialog.dispose();
								}
							});
						}
					}
				}, "WaitDialog");
				worker.start();
				wait.dialog.setVisible(true);
			} else {
				// Called from a worker: the task runs here while the dialog shows on the event
				// thread; its closing is queued after its showing.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						wait.dialog.setVisible(true);
					}
				});
				try {
					runTask(task);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							wait.dialog.dispose();
						}
					});
				}
			}
		} finally {
			current = previous;
		}
	}

	static void runTask(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the message and progress of the open dialog; called from the worker thread.
	 * 
	 * @param msg the new message
	 * @param ms a duration in milliseconds
	 * @param current the number of the current item, from 1
	 * @param total the number of items
	 */
	public static void updateCounter(final String msg, long ms, final int current, final int total) {
		final WaitDialog wait = WaitDialog.current;
		if (wait == null)
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				wait.message.setText(toHTML(msg));
				wait.progress.setIndeterminate(false);
				wait.progress.setMaximum(Math.max(total, 1));
				wait.progress.setValue(current);
				wait.progress.setString(current + " / " + total);
				wait.progress.setStringPainted(true);
				wait.dialog.pack();
			}
		});
	}
}
