package org.galbetec.errors;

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

	/**
	 * @param label texte de l'erreur
	 * @param ex exception d'origine, peut être null
	 * @param cause cause probable, peut être null
	 * @param gravite 1 information, 2 avertissement, 4 erreur
	 * @param show true pour signaler l'erreur dans la barre des tâches
	 */
	public static void creationErreur(String label, Throwable ex, Cause cause, int gravite, boolean show) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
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

	public int getNumberOfTime() {
		return numberOfTime;
	}

	public Cause getCause() {
		return cause;
	}

	/**
	 * Label, cause, gravity, count and stack trace, for the bug report.
	 */
	public String toDebugString() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
