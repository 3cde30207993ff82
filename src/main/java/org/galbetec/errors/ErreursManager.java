package org.galbetec.errors;

import java.util.ArrayList;

/**
 * Keeps every error reported since start-up and shows them to the user.
 */
public class ErreursManager {

	public static ErreursManager shareInstance() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public static ArrayList<Erreur> getErrorsFromBeginning() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Opens the error report dialog on the event dispatch thread.
	 */
	public void showErrorsForUser() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
