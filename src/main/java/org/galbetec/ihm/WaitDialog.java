package org.galbetec.ihm;

import java.awt.Component;

/**
 * Modal "please wait" dialog shown while a task runs on a worker thread.
 */
public class WaitDialog {

	/**
	 * Shows a modal dialog with the message over the parent's window, runs the task on a worker
	 * thread and returns once the task has ended and the dialog is closed.
	 * 
	 * @param parent a component of the parent window
	 * @param msg the message, may hold "\n" or be HTML
	 * @param task the work to run
	 */
	public static void show(Component parent, String msg, Runnable task) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Updates the message and progress of the open dialog; called from the worker thread.
	 * 
	 * @param msg the new message
	 * @param ms a duration in milliseconds
	 * @param current the number of the current item, from 1
	 * @param total the number of items
	 */
	public static void updateCounter(String msg, long ms, int current, int total) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
