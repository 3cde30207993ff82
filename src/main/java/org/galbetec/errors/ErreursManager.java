package org.galbetec.errors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.galbetec.ihm.error.RapportDialogue;

/**
 * Keeps every error reported since start-up, one per label in the order of their first
 * occurrence, and shows them to the user.
 */
public class ErreursManager {

	private static final ErreursManager instance = new ErreursManager();

	private final Map<String, Erreur> erreurs = new LinkedHashMap<String, Erreur>();

	private ErreursManager() {
	}

	public static ErreursManager shareInstance() {
		return instance;
	}

	/**
	 * The errors since start-up, in a new list.
	 */
	public static ArrayList<Erreur> getErrorsFromBeginning() {
		synchronized (instance.erreurs) {
			return new ArrayList<Erreur>(instance.erreurs.values());
		}
	}

	/**
	 * Records the error, or counts one more time the error of the same label already recorded
	 * (which keeps its gravity and cause).
	 * 
	 * @return the recorded error
	 */
	Erreur add(Erreur erreur) {
		synchronized (erreurs) {
			Erreur known = erreurs.get(erreur.getErrorLabel());
			if (known == null) {
				erreurs.put(erreur.getErrorLabel(), erreur);
				return erreur;
			}
			known.repeat(erreur);
			return known;
		}
	}

	/**
	 * Opens the error report dialog on the event dispatch thread.
	 */
	public void showErrorsForUser() {
		final ArrayList<Erreur> liste = getErrorsFromBeginning();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new RapportDialogue(null, liste);
			}
		});
	}
}
