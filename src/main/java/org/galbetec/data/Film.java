/*
 * Models a film media item with release date, director, cast, synopsis, poster URL and trailer id,
 * all filled by scraping a film web site. getEntryForTitle turns a file-style title into a search
 * query and returns candidate "id|text" entries. updateInfo() then takes the first candidate's id
 * and passes it to updateInfo(String), which parses the detail page with plain string searches.
 * getIcon falls back to a bundled default poster. getPlayPath sends ftp paths through a local HTTP
 * stream endpoint.
 */
package org.galbetec.data;

import java.util.Vector;

import org.galbetec.HomePlayer;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class Film extends MediaItem {

	public static final String nomType = "FILM";

	private String date = "";

	private String director = "";

	private String casting = "";

	private String synopsis = "";

	private String affiche = "";

	/**
	 * Marked transient, so Java serialization does not write the trailer id.
	 */
	private transient String BAID = "";

	public Film() {
		super();
		setTypeMedia(nomType);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCasting() {
		return casting;
	}

	public void setCasting(String casting) {
		this.casting = casting;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getAffiche() {
		return affiche;
	}

	public void setAffiche(String affiche) {
		this.affiche = affiche;
	}

	/**
	 * Retourne le chemin de l'affiche si elle existe ou sinon retourne le
	 * chemin de l'image affiche par défaut
	 */
	@Override
	public String getIcon() {
		// An empty poster path selects the bundled default image.
		return getAffiche().equals("") ? "./media/images/defaultaffiche.gif"
				: getAffiche();
	}

	public static String[] getEntryForTitle(String title) {

		try {
			// Worked example with the title in main: lowercasing and turning dots into spaces
			// gives "le beau gosse dvdrip fr divx 6 by dmc (2007) ...". The bracket removal drops
			// "(2007)", and the "dvd" cut leaves "le beau gosse ", which trim makes the query.
			title = title.toLowerCase();
			title = title.replaceAll("\\.", " ");
			title = title.replaceAll("(cd[1-9])", "");
			// The greedy .* removes everything from the first "(" to the last ")", including any
			// text between two bracketed groups.
			title = title.replaceAll("\\((.*)\\)", "");
			title = title.replaceAll("\\[(.*)\\]", "");
			title = title.replaceAll("\\{(.*)\\}", "");

			if (title.indexOf("dvd") != -1) {
				title = title.substring(0, title.indexOf("dvd"));
			}
			// Each cut keeps only the text before the first occurrence of the marker, wherever it
			// appears.
			if (title.indexOf("tv") != -1) {
				title = title.substring(0, title.indexOf("tv"));
			}
			if (title.indexOf("divx") != -1) {
				title = title.substring(0, title.indexOf("divx"));
			}

			title = title.trim();

			String page1 = IOUtil
					.loadURLPage("http://www.allocine.fr/recherche/?rub=1&motcle="
							+ WebUtil.urlEncodeSys(title));

			String rech;
			int index1, index2;
			Vector<String> entries = new Vector<String>();

			if (page1 != null) {

				// Element 0 is the page text before the first result cell, so the loop starts at
				// index 1.
				String[] tab = page1
						.split("<td colspan=\"2\" valign=\"top\">");

				for (int i = 1; i < tab.length; i++) {
					rech = "<h4><a href=\"/film/fichefilm_gen_cfilm=";

					index1 = tab[i].indexOf(rech);

					if (index1 != -1) {
						index2 = tab[i]
								.indexOf("\"", index1 + rech.length() + 1);

						// The id is the text between the link prefix and the next double quote.
						String ficheID = tab[i].substring(index1 + rech.length(),
								index2);

						// Cutting at the first "</td>" after the id keeps only that result cell's
						// text for HTML stripping.
						int indexend = tab[i].indexOf("</td>", index2);
						if (indexend != -1) {
							tab[i] = tab[i].substring(0, indexend);
						}
						String contents = StringUtil.removeHTMLCode(tab[i]).trim()
								.replaceAll("&nbsp;", " ");

						// updateInfo() splits on "|" and uses the part before it as the id.
						entries.addElement(ficheID + "|" + contents);
					}
				}
			} else {
				Erreur.creationErreur("Erreur lors de la recherche d'informations pour "
								+ title, null, Cause.UNKOWN, 2,
						true);
			}

			// No results give null rather than an empty array, the same value returned on any
			// exception.
			if (entries.isEmpty()) {
				return null;
			}
			String[] array = new String[entries.size()];
			entries.toArray(array);
			return array;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args) {
		Film film = new Film();
		film
				.setTitle("Le.Beau.Gosse.DVDRip.FR.DivX.6.By.Dmc.(2007).VERSION.FR.NON.CANADIENNE");
		film.updateInfo();

	}

	/**
	 * Mise à jour des informations relatives à ce film à partir du site:
	 * allocine.fr
	 */
	@Override
	public boolean updateInfo() {

		boolean retour = false;
		try {
			String[] entries = getEntryForTitle(getTitle());

			if (entries != null && entries.length > 0) {

				// Only the first search result is used.
				retour = updateInfo(entries[0].split("\\|")[0]);
			}
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Returns true only when the page loads and every section is parsed without an exception. An
	 * exception partway leaves the fields already set and returns false.
	 */
	public boolean updateInfo(String ficheid) {
		String rech;
		int index1, index2;
		boolean retour = false;
		try {
			String url = "http://www.allocine.fr/film/fichefilm_gen_cfilm="
					+ ficheid;
			String page2 = IOUtil.loadURLPage(url);

			if (page2 != null) {

				//Titre et année
				rech = "<title>";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</title>", index1 + rech.length());

				String title = page2.substring(index1 + rech.length(), index2);
				setTitle(StringUtil.removeHTMLCode(title).trim());

				//DATE
				rech = "Date de sortie : <b>";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</b>", index1 + rech.length());

				// si la date n'est pas disponible, l'index2 sera trop loin
				// après index1
				if (index1 > 0 && index2 > 0 && (index2 - (index1 + rech.length())) < 20) {
					String date = page2.substring(index1 + rech.length(),
							index2);
					setDate(date.trim());
				} else {
					setDate("Inconnue");
				}

				//GENRE
				rech = "<h4>Genre :";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</h4>", index1 + 1);

				// When the label is missing, index1 is -1, so the test fails and the genre becomes
				// "Inconnu".
				if (index1 > 0 && index2 > 0) {
					String genre = page2
							.substring(index1 + rech.length(), index2);
					setGenre(StringUtil.removeHTMLCode(genre).trim());
				} else {
					setGenre("Inconnu");
				}

				//REALISATEUR
				rech = "Réalisé par <a";
				index1 = page2.indexOf(rech);
				// index1 moves to the ">" that closes the link tag, so the text from index1+1 is
				// the link text. The 120-character check still subtracts the search string's
				// length.
				index1 = page2.indexOf(">", index1);
				index2 = page2.indexOf("</a>", index1 + 1);

				if (index1 > 0 && index2 > 0
						&& (index2 - (index1 + rech.length())) < 120) {
					String director = page2.substring(index1 + 1, index2);
					setDirector(StringUtil.removeHTMLCode(director).trim());
				} else {
					setDirector("Inconnu");
				}

				//CASTING
				rech = "Avec <a";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</a></h4>", index1);

				if (index1 > 0 && index2 > 0
						&& (index2 - (index1 + rech.length())) < 1200) {
					// The search string used up the first link's opening, so "<a " is put back to
					// give removeHTMLCode a complete tag.
					String castingline = "<a "
							+ page2.substring(index1 + rech.length(), index2);
					setCasting(StringUtil.removeHTMLCode(castingline).trim());
				} else {
					setCasting("");
				}

				//SYNOPSIS
				rech = "Synopsis";
				index1 = page2.indexOf(rech);
				if (index1 != -1) {
					rech = "<td valign=\"top\" style=\"padding:10 0 0 0\"><div align=\"justify\"><h4>";
					// The cell marker is searched only after the "Synopsis" heading. The greedy
					// link regex then removes everything from the first "<a" to the last "\">".
					index1 = page2.indexOf(rech, index1);
					index2 = page2.indexOf("</h4></div></td>", index1
							+ rech.length());
					String synopsis = page2.substring(index1 + rech.length(),
							index2);
					synopsis = synopsis.replaceAll("<a.*\">", "");
					synopsis = synopsis.replaceAll("</a>", "");
					setSynopsis(synopsis);
				} else {
					setSynopsis("");
				}

				//AFFICHE
				rech = "valign=\"top\" width=\"120\">";
				index1 = page2.indexOf(rech);
				rech = "<img src=\"";
				// If the cell marker is missing, index1 is -1, which String.indexOf treats as 0,
				// so the first image on the page is taken.
				index1 = page2.indexOf(rech, index1);
				if (index1 != -1) {
					index2 = page2.indexOf("\"", index1 + rech.length());
					String imageurl = page2.substring(index1 + rech.length(),
							index2);
					setAffiche(imageurl);
				} else {
					setAffiche("");
				}

				//BAID
				rech = "player_gen_cmedia=";
				index1 = page2.indexOf(rech);
				if (index1 != -1) {
					rech = "=";
					index1 = page2.indexOf(rech, index1);
					// The trailer id lies between "=" and "&cfilm=" plus this film's id. If that
					// end marker is absent, the previous id is kept.
					index2 = page2.indexOf("&cfilm=" + ficheid, index1
							+ rech.length());
					if (index2 != -1) {
						String BAID = page2.substring(index1 + rech.length(),
								index2);
						setBAID(BAID);
					}
				} else {
					setBAID("");
				}

				retour = true;

			} else {
				Erreur
						.creationErreur(
								"Erreur lors de la recherche d'informations pour "
										+ getTitle(), null, Cause.UNKOWN,
								2, true);
			}
		} catch (Exception e) {
		}
		return retour;
	}

	@Override
	public String getPlayPath() {
		String path = getPath();
		// ftp paths become a local HTTP URL on the player's port, carrying the encoded path as the
		// stream parameter.
		if (path.startsWith("ftp:")) {
			return "http://127.0.0.1:" + HomePlayer.getHttpPort()
					+ "/getstream?stream=" + WebUtil.urlEncode(path);
		} else {
			return path;
		}
	}

	public String getBAID() {
		return BAID;
	}

	public void setBAID(String baid) {
		BAID = baid;
	}

	@Override
	public String getDisplayTitle() {
		// An unknown date is stored as "Inconnue", so the title then displays as "Title
		// (Inconnue)". Only an empty or null date shows the bare title.
		return (getDate() != null && !getDate().equals("")) ? getTitle()
				+ " (" + getDate() + ")" : getTitle();
	}

}
