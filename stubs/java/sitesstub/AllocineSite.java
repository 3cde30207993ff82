/*
 * Part of the sites stand-in (see SitesStub): www.allocine.fr (the week's agenda, the now-showing
 * pages, the trailer XML, the search and the film sheets) and the trailer host a69.g.akamai.net.
 * Release dates are counted in weeks from the latest Wednesday, so the agenda stays current.
 * Catalogue: allocine.txt.
 */
package sitesstub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AllocineSite implements SitesStub.Site {

	private static final String CAT = "allocine";
	/** Films per now-showing page. */
	static final int PAGE = 4;
	/** Weeks a film stays showing. */
	static final int SHOWING_WEEKS = 6;
	// film|id|title|genre|director|cast|week|trailer id|synopsis
	private static final int ID = 1, TITLE = 2, GENRE = 3, DIRECTOR = 4, CAST = 5, WEEK = 6, BA = 7, SYNOPSIS = 8;

	private final Catalogue catalogue;

	public AllocineSite(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void handle(Request req) throws IOException {
		req.setLastModified(catalogue.lastModified(CAT));
		String path = req.path();
		Matcher m;
		if (req.host().equals("a69.g.akamai.net")) {
			m = Pattern.compile("/n/69/31971/v1/mediaplayer\\.allocine\\.fr/p/ba_(\\d+)_hd\\.flv").matcher(path);
			if (m.matches() && catalogue.find(CAT, "film", BA, m.group(1)) != null)
				Media.serve(req, "BA " + m.group(1));
		} else if ((m = Pattern.compile("/film/agenda_gen_date=(\\d\\d/\\d\\d/\\d\\d\\d\\d)\\.html").matcher(Request.decode(path))).matches()) {
			week(req, m.group(1));
		} else if ((m = Pattern.compile("/film/alaffiche_gen_page=(\\d+)\\.html").matcher(path)).matches()) {
			showing(req, Integer.parseInt(m.group(1)));
		} else if (path.equals("/video/xml/videos.asp")) {
			String[] f = catalogue.find(CAT, "film", BA, String.valueOf(req.param("media")));
			if (f != null && f[ID].equals(req.param("ref")))
				req.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos><video title=\"" + Request.xml(f[TITLE])
						+ "\" hd_path=\"/p/ba_" + f[BA] + "_hd\" ld_path=\"/p/ba_" + f[BA] + "_ld\" /></videos>\n");
		} else if (path.equals("/recherche/")) {
			search(req, String.valueOf(req.param("motcle")));
		} else if ((m = Pattern.compile("/film/fichefilm_gen_cfilm=(\\d+)(\\.html)?").matcher(path)).matches()) {
			String[] f = catalogue.find(CAT, "film", ID, m.group(1));
			if (f != null)
				sheet(req, f);
		} else if ((m = Pattern.compile("/img/affiche_(\\d+)\\.jpg").matcher(path)).matches()) {
			String[] f = catalogue.find(CAT, "film", ID, m.group(1));
			if (f != null)
				Media.serve(req, f[TITLE]);
		}
	}

	/** The latest Wednesday, 0h. */
	static Calendar lastWednesday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY)
			c.add(Calendar.DATE, -1);
		return c;
	}

	static Date release(String[] f) {
		Calendar c = lastWednesday();
		// Release dates move with the current day. Week 0 is the latest Wednesday, so a record
		// with week -2 came out 14 days before it and one with week 1 comes out 7 days after it,
		// whereas the real site's dates stay fixed.
		c.add(Calendar.DATE, 7 * Integer.parseInt(f[WEEK]));
		return c.getTime();
	}

	private static String date(String[] f) {
		return new SimpleDateFormat("dd/MM/yyyy").format(release(f));
	}

	private String poster(String[] f) {
		return "http://www.allocine.fr/img/affiche_" + f[ID] + ".jpg";
	}

	private String trailerLink(String[] f) {
		return f[BA].equals("") ? "" : "<tr><td><a href=\"/video/player_gen_cmedia=" + f[BA] + "&cfilm=" + f[ID] + ".html\">Bande-annonce</a></td></tr>";
	}

	private String credits(String[] f) {
		return "De " + Request.xml(f[DIRECTOR]) + " Avec " + Request.xml(f[CAST]);
	}

	/** The films released on the asked day. */
	private void week(Request req, String day) throws IOException {
		StringBuilder b = new StringBuilder("<html><head><title>Sorties de la semaine</title></head><body><h1>Les sorties du " + day + "</h1>\n<table>");
		for (String[] f : catalogue.records(CAT, "film")) {
			if (!date(f).equals(day))
				continue;
			String link = "<a class=\"link1\" href=\"/film/fichefilm_gen_cfilm=" + f[ID] + ".html\">";
			b.append("<tr><td valign=\"top\">").append(link).append("<img src=\"").append(poster(f))
					.append("\" border=\"0\" class=\"affichette\" /></a></td><td><table><tr><td><h2>").append(link).append(Request.xml(f[TITLE]))
					.append("</a></h2></td></tr>").append(trailerLink(f)).append("<tr><td><h4>").append(Request.xml(f[GENRE])).append(" ")
					.append(credits(f)).append("</a></h4></td></tr></table></td></tr>\n");
		}
		req.text("text/html", b.append("</table></body></html>\n").toString());
	}

	/** The films showing (released in the last weeks), newest first, PAGE a page. */
	private void showing(Request req, int page) throws IOException {
		List<String[]> films = new ArrayList<String[]>();
		for (String[] f : catalogue.records(CAT, "film")) {
			int week = Integer.parseInt(f[WEEK]);
			// With SHOWING_WEEKS at 6, only weeks 0 down to -5 are listed. A film therefore leaves
			// the now-showing pages six weeks after its release, whatever the real site shows.
			if (week <= 0 && week > -SHOWING_WEEKS)
				films.add(f);
		}
		films.sort((a, c) -> Integer.parseInt(c[WEEK]) - Integer.parseInt(a[WEEK]));
		StringBuilder b = new StringBuilder("<html><head><title>A l'affiche</title></head><body><table>\n");
		b.append("<tr><td style=\"padding:0\"><h1>Films à l'affiche, page ").append(page).append("</h1></td></tr>\n");
		for (int i = (page - 1) * PAGE; i >= 0 && i < films.size() && i < page * PAGE; i++) {
			String[] f = films.get(i);
			String link = "<a class=\"link1\" href=\"/film/fichefilm_gen_cfilm=" + f[ID] + ".html\">";
			b.append("<tr><td style=\"padding:5px\" valign=\"top\">").append(link).append("<img src=\"").append(poster(f))
					.append("\" border=\"0\" class=\"affichette\" /></a></td><td><table><tr><td><h2>").append(link).append(Request.xml(f[TITLE]))
					.append("</a></h2></td></tr><tr><td><h5>").append(Request.xml(f[GENRE])).append(" Date de sortie : ").append(date(f))
					.append("</h5></td></tr><tr><td><h4>").append(credits(f)).append("</h4></td></tr>").append(trailerLink(f))
					.append("</table><script language=\"javascript\">note(").append(f[ID]).append(");</script></td></tr>\n");
		}
		b.append("<tr><td style=\"padding:0\">Page ").append(page).append("</td></tr>\n");
		req.text("text/html", b.append("</table></body></html>\n").toString());
	}

	/** Films whose title holds every word asked. */
	private void search(Request req, String query) throws IOException {
		StringBuilder b = new StringBuilder("<html><head><title>Recherche : " + Request.xml(query) + "</title></head><body><table>\n");
		for (String[] f : catalogue.records(CAT, "film")) {
			if (Catalogue.matchesAll(f[TITLE], query)) {
				b.append("<tr><td colspan=\"2\" valign=\"top\"><h4><a href=\"/film/fichefilm_gen_cfilm=").append(f[ID]).append(".html\">")
						.append(Request.xml(f[TITLE])).append("</a></h4> (").append(date(f).substring(6)).append(")<br />De ")
						.append(Request.xml(f[DIRECTOR])).append("</td></tr>\n");
			}
		}
		req.text("text/html", b.append("</table></body></html>\n").toString());
	}

	private void sheet(Request req, String[] f) throws IOException {
		StringBuilder cast = new StringBuilder();
		for (String actor : f[CAST].split(",")) {
			if (cast.length() > 0)
				cast.append(", ");
			// The person id in each link is the absolute hash code of the trimmed name, not an id
			// kept by the real site, so the same name always gives the same link; handle has no
			// branch for these /personne/ pages.
			cast.append("<a href=\"/personne/fichepersonne_gen_cpersonne=").append(Math.abs(actor.trim().hashCode())).append(".html\">")
					.append(Request.xml(actor.trim())).append("</a>");
		}
		req.text("text/html", "<html><head><title>" + Request.xml(f[TITLE]) + "</title></head><body>\n"
				+ "<table><tr><td valign=\"top\" width=\"120\"><img src=\"" + poster(f) + "\" border=\"0\" /></td><td>\n"
				+ "<h4>Date de sortie : <b>" + date(f) + "</b></h4>\n"
				+ "<h4>Genre : " + Request.xml(f[GENRE]) + "</h4>\n"
				+ "<h4>Réalisé par <a href=\"/personne/fichepersonne_gen_cpersonne=" + Math.abs(f[DIRECTOR].hashCode()) + ".html\">"
				+ Request.xml(f[DIRECTOR]) + "</a></h4>\n"
				+ "<h4>Avec " + cast + "</h4>\n"
				+ "<table>" + trailerLink(f) + "</table>\n"
				+ "</td></tr></table>\n<h3>Synopsis</h3>\n"
				+ "<table><tr><td valign=\"top\" style=\"padding:10 0 0 0\"><div align=\"justify\"><h4>" + Request.xml(f[SYNOPSIS])
				+ "</h4></div></td></tr></table>\n</body></html>\n");
	}
}
