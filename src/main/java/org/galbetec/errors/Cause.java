package org.galbetec.errors;

/**
 * Probable cause of an error. toString() gives the explanation shown to the user in the error
 * report.
 */
public enum Cause {

	UNKOWN("Cause inconnue"),
	NO_INTERNET("La connexion à Internet est indisponible ou le site distant ne répond pas"),
	NO_PORT("Le port réseau demandé est déjà utilisé par une autre application"),
	FILE_NOT_FOUND("Un fichier nécessaire est introuvable");

	private final String explication;

	private Cause(String explication) {
		this.explication = explication;
	}

	@Override
	public String toString() {
		return explication;
	}
}
