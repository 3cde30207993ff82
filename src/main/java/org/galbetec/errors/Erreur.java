package org.galbetec.errors;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.galbetec.ihm.SystrayMenu;
import org.galbetec.util.HPConf;

/**
 * An error reported to the user. Errors with the same label are merged by ErreursManager, which
 * counts their repetitions. This is not a Throwable: getCause() gives the probable Cause.
 */
public class Erreur {

	private String errorLabel;
	private Throwable exception;
	private Cause cause;
	private int gravite;
	private boolean show;
	private int numberOfTime = 1;

	private Erreur(String label, Throwable ex, Cause cause, int gravite, boolean show) {
		this.errorLabel = label;
		this.exception = ex;
		this.cause = cause;
		this.gravite = gravite;
		this.show = show;
	}

	/**
	 * Records the error in ErreursManager (a second error with the same label only counts one
	 * more time), prints it on the standard output and, with show, puts the tray icon in its
	 * error state (unless [Services] GestionErreurs is false).
	 * 
	 * @param label texte de l'erreur
	 * @param ex exception d'origine, peut être null
	 * @param cause cause probable, peut être null
	 * @param gravite 1 information, 2 avertissement, 4 erreur
	 * @param show true pour signaler l'erreur dans la barre des tâches
	 */
	public static void creationErreur(String label, Throwable ex, Cause cause, int gravite, boolean show) {
		Erreur erreur = ErreursManager.shareInstance().add(new Erreur(label, ex, cause, gravite, show));
		System.out.println("Erreur (gravité " + gravite + ", " + erreur.getNumberOfTime() + " fois) : " + label
				+ (cause != null ? " - " + cause : "") + (ex != null ? " - " + ex : ""));
		if (show && isErrorStateShown()) {
			try {
				SystrayMenu.showHasErrors();
			} catch (Throwable t) {
				// no tray here: the error stays in the report
				System.out.println("No tray to show the error : " + t);
			}
		}
	}

	private static boolean isErrorStateShown() {
		try {
			return HPConf.getBool(HPConf.SERVICES_GESTION_ERREURS);
		} catch (RuntimeException e) {
			return true;
		}
	}

	/**
	 * One more occurrence of this error; a shown occurrence makes the error shown.
	 */
	synchronized void repeat(Erreur other) {
		numberOfTime++;
		show = show || other.show;
		if (other.exception != null) {
			exception = other.exception;
		}
	}

	public int getGravite() {
		return gravite;
	}

	public boolean messageCanBeShown() {
		return show;
	}

	public String getErrorLabel() {
		return errorLabel;
	}

	public synchronized int getNumberOfTime() {
		return numberOfTime;
	}

	public Cause getCause() {
		return cause;
	}

	/**
	 * Label, cause, gravity, count and stack trace, for the bug report.
	 */
	public synchronized String toDebugString() {
		StringBuilder s = new StringBuilder();
		s.append(errorLabel).append('\n');
		s.append("Cause : ").append(cause != null ? cause.toString() : Cause.UNKOWN.toString()).append('\n');
		s.append("Gravité : ").append(gravite).append('\n');
		s.append("Nombre de fois : ").append(numberOfTime).append('\n');
		if (exception != null) {
			StringWriter trace = new StringWriter();
			exception.printStackTrace(new PrintWriter(trace));
			s.append(trace);
		}
		return s.toString();
	}
}
