/*
 * Checks a remote version number, and when it is above a fixed threshold tells the user that a
 * newer release exists. The notice is a tray balloon when the tray menu is active, otherwise a
 * console line. Clicking the balloon fetches the change log and shows it in a dialog. On a yes
 * answer it opens the download page or shows its address. The check runs inside the 8 to 12 hour
 * window given to the scheduling base class.
 */
package org.galbetec.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.ihm.autoupdate.HPAutoUpdateDialog;
import org.galbetec.util.IOUtil;

public class HPAutoUpdateTask extends RandomDailyUpdateTask {

	private static final String HOME_PLAYER_CHANGE_LOG = "http://updates.example/changelog.txt";
	private boolean updateOnStartup;

	public HPAutoUpdateTask() {
		this(true);
	}
	
	public HPAutoUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}
	/**
	 * 
	 * Indique si cette tache doit etre lancee au demarrage
	 * 
	 */
	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 8;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 12;
	}

	/**
	 * Va recupere sur le net la description de la nouvelle version
	 * 
	 * @return la description, ou un message si elle est indisponible
	 */
	public String getChangelog() {
		StringBuffer retour = new StringBuffer();
		String changelogFile = IOUtil.loadURLPage(HOME_PLAYER_CHANGE_LOG);

		if (changelogFile == null) {
			return "Description de la nouvelle version indisponible :(";
		}

		// Lines are split on CR and LF, so blank lines never reach the loop and are dropped from
		// the result. The first line whose trimmed text starts with the marker opens the block and
		// the next marker line ends it; e.g. marker, a, b, marker, c gives "a\nb\n". With no
		// marker the result is empty.
		StringTokenizer lignesTok = new StringTokenizer(changelogFile, "\r\n");

		boolean insideBloc = false;
		while (lignesTok.hasMoreTokens()) {
			String ligne = lignesTok.nextToken();

			if (ligne.trim().startsWith("= HomePlayer")) {
				if (insideBloc)
					break;
				insideBloc = true;
			} else {
				if (insideBloc) {
					retour.append(ligne).append("\n");
				}
			}
		}
		return retour.toString();
	}

	public void update() {
		if (needUpdate()) {
			if (SystrayMenu.isActif()) {
				String message = "Une nouvelle version de HomePlayer est disponible.\nCliquez ici pour la télécharger.";
				SystrayMenu.showBallon(message,new ActionListener() {
					public void actionPerformed(ActionEvent ae){
						// The change log is fetched at click time, not when the balloon is shown,
						// and the dialog is closed by quitter whatever the answer.
						HPAutoUpdateDialog hpaud = new HPAutoUpdateDialog(getChangelog());
						int reponse = hpaud.getRetour();
						if (reponse == JOptionPane.YES_OPTION) {
							startDownload();
						}
						hpaud.quitter();
					}
				});
			} else {
				System.out.println("Une nouvelle version de HomePlayer est disponible.");
			}
		}
	}


	private void startDownload() {
		if (IOUtil.isWin()) {
		
			try {
				IOUtil
				.exec("cmd.exe /C start http://updates.example/telechargement.html");
			} catch (Exception ex) {
				JOptionPane
				.showMessageDialog(null,
						"Allez sur 'http://updates.example/telechargement.html'",
						"Message", JOptionPane.INFORMATION_MESSAGE);

			}
		} else {
			JOptionPane
					.showMessageDialog(null,
							"Allez sur 'http://updates.example/telechargement.html'",
							"Message", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private boolean needUpdate() {
		boolean retour = false;
		try {
			String lastversion = IOUtil
					.loadURLPage("http://updates.example/lastversion3.txt");
			if (lastversion != null) {
				// A missing page reports an error and returns false. A non-numeric page throws
				// NumberFormatException, which the catch below logs, and this also returns false.
				int iversion = Integer.parseInt(lastversion);
				retour = (iversion > 20080604); // la version 3 reelle
				// commence à partir de ce
				// chiffre
			} else {
				Erreur
						.creationErreur(
								"Problème lors de la recherche de mise à jour pour HomePlayer.",
								null, Cause.UNKOWN, 2, true);
			}
		} catch (Exception e) {
			System.out.println("needUpdate error: " + e.getMessage());
		}

		return retour;
	}

	public static void main(String[] args) {
		new HPAutoUpdateTask().update();

	}
}
