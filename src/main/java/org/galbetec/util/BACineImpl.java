/*
 * Scrapes the site's HTML listing pages with regular expressions to build film lists, and finds a
 * trailer's HD video address in an XML page. Each parse method downloads a page and cuts it into
 * one block per film on fixed markup. It adds a newline after every row end, so the line-bound
 * patterns match within a single row, then runs the static patterns in turn. A field whose pattern
 * finds nothing stays the empty string. When no film is produced, the error is reported through
 * Erreur.creationErreur before the list is returned.
 */
package org.galbetec.util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.java.DateUtil;

public class BACineImpl implements BACine {

	/**
	 * The {0} argument is formatted as a Date, so callers pass date.getTime() and not the
	 * Calendar.
	 */
	private static final MessageFormat WEEK_URL = new MessageFormat(
			"http://www.allocine.fr/film/agenda_gen_date={0,date,dd/MM/yyyy}.html");

	/**
	 * The {0} argument is the page number, counted from 1.
	 */
	private static final MessageFormat ACTUALY_URL = new MessageFormat(
			"http://www.allocine.fr/film/alaffiche_gen_page={0}.html");

	/**
	 * The {0} argument is the trailer media id and {1} is the film id.
	 */
	private static final MessageFormat BAHD_URL = new MessageFormat(
			"http://www.allocine.fr/video/xml/videos.asp?media={0}&ref={1}&typeref=film&hd=1");

	/**
	 * None of these patterns lets . match a newline, and each greedy group takes text up to the
	 * last occurrence of its suffix on the same line.
	 */
	static Pattern parseFILM = Pattern.compile(".*fichefilm_gen_cfilm=(.*).html\">.*");

	static Pattern parseTITLE = Pattern.compile(".*<h2><a class=\"link1\" href=\".*\">(.*)</a></h2>");

	static Pattern parseBA = Pattern.compile(".*player_gen_cmedia=(.*)&cfilm=.*");

	/**
	 * The group stops before "_hd", which getVideoUrl adds back together with the ".flv"
	 * extension.
	 */
	static Pattern parseHDREF = Pattern.compile(".*hd_path=\"(.*)_hd\" .*");

	static Pattern parseAFF = Pattern.compile(".*<img src=\"(.*)\" border=.*class=\"affichette\".*");

	static Pattern parseDesc1 = Pattern.compile(".*<h4>(.*)</a></h4></td></tr>.*");

	static Pattern parseDesc2 = Pattern.compile(".*<td><h4>(.*)</h4>.*");

	/**
	 * The text before "Date de sortie :" becomes the description and the text after it becomes the
	 * date.
	 */
	static Pattern parseDesc3 = Pattern.compile(".*<h5>(.*)Date de sortie :(.*)</h5>.*");

	public List<BACine.FilmShortDesc> parseWeek(Calendar date) {
		boolean ok = false;
		// The same day BaCineWithCache uses to build its week key.
		date = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, date);
		System.out.print("Get the BACine for Wednesday "
				+ (new SimpleDateFormat("dd/MM/yyyy").format(date.getTime())));
		String page = IOUtil.loadURLPage(WEEK_URL.format(new Object[] { date.getTime() }));
		List<FilmShortDesc> films = new ArrayList<FilmShortDesc>();
		if (page != null) {
			// Element 0 is the page text before the first film marker, so the loop starts at 1.
			String[] tab = StringUtil.split(page, "valign=\"top\"><a class=\"link1\"");
			for (int i = 1; i < tab.length; i++) {
				String bloc = tab[i].split("</table></td></tr>")[0];
				bloc = bloc.replaceAll("</tr>", "</tr>\n");
				// Only blocks that end with a description row are treated as films; all other
				// blocks are skipped.
				if (bloc.endsWith("</h4></td></tr>\n")) {
					String filmID = "";
					String BAID = "";
					String title = "";
					String affiche = "";
					String desc = "";
					// parse
					Matcher m = parseFILM.matcher(bloc);
					if (m.find())
						filmID = m.group(1);
					m = parseTITLE.matcher(bloc);
					if (m.find())
						title = m.group(1);
					m = parseBA.matcher(bloc);
					if (m.find())
						BAID = m.group(1);
					m = parseAFF.matcher(bloc);
					if (m.find())
						affiche = m.group(1);
					m = parseDesc1.matcher(bloc);
					if (m.find())
						desc = m.group(1);
					// save
					ok = true;
					// After the tags are stripped, each "De " and "Avec " starts a new line when
					// the text is shown as HTML.
					desc = StringUtil.removeHTMLCode(desc);
					desc = desc.replaceAll("De ", "<BR>De ");
					desc = desc.replaceAll("Avec ", "<BR>Avec ");
					films.add(new FilmShortDesc(filmID, title, desc, affiche, BAID));
				}
			}
		}
		// This is reached when the page failed to load or when no block qualified as a film.
		if (!ok)
			Erreur.creationErreur("Erreur lors de la récupération de données", new Exception(), Cause.UNKOWN,
					4, true);
		System.out.println(" OK");
		return films;
	}

	public List<BACine.FilmDated> parseActually() {
		System.out.print("Get the BACine for Actually");
		boolean ok = false;
		List<FilmDated> films = new ArrayList<FilmDated>();
		// Pages 1 to 10 are fetched on every call, and a page that fails to load is skipped.
		for (int npage = 0; npage < 10; npage++) {
			String page = IOUtil.loadURLPage(ACTUALY_URL.format(new Object[] { new Integer(npage + 1) }));
			if (page != null) {
				System.out.print(" " + (npage + 1));
				String[] tab = StringUtil.split(page, "<tr><td style=\"padding:");
				// The split elements 0 and 1 and the last element are never parsed.
				for (int i = 2; i < tab.length - 1; i++) {
					String bloc = tab[i].split("<script language=\"javascript\">")[0];
					bloc = bloc.replaceAll("</tr>", "</tr>\n");
					if (bloc.indexOf("fichefilm_gen_cfilm") != -1) {
						String filmID = "";
						String BAID = "";
						String title = "";
						String affiche = "";
						String desc = "";
						String date = "";
						// parse
						Matcher m = parseFILM.matcher(bloc);
						if (m.find())
							filmID = m.group(1);
						m = parseTITLE.matcher(bloc);
						if (m.find())
							title = m.group(1);
						m = parseBA.matcher(bloc);
						if (m.find())
							BAID = m.group(1);
						m = parseAFF.matcher(bloc);
						if (m.find())
							affiche = m.group(1);
						m = parseDesc3.matcher(bloc);
						if (m.find()) {
							desc = m.group(1);
							date = m.group(2);
						}
						// The text matched by parseDesc2 is appended after the part found before
						// the release date.
						m = parseDesc2.matcher(bloc);
						if (m.find())
							desc += m.group(1);
						desc = StringUtil.removeHTMLCode(desc);
						desc = desc.replaceAll("De ", "<BR>De ");
						desc = desc.replaceAll("Avec ", "<BR>Avec ");
						// save
						if (!title.equals("")) {
							films.add(new FilmDated(filmID, title, date, desc, affiche, BAID));
							ok = true;
						}
					}
				}
			}
		}
		if (!ok)
			Erreur.creationErreur("Erreur lors de la récupération de données", new Exception(), Cause.UNKOWN,
					4, true);
		System.out.println(" OK");
		return films;
	}

	public static void main(String[] args) {
		new BACineImpl().parseWeek(Calendar.getInstance());
	}

	@Override
	public String getFLVUrl(String id, String baid) {
		return getVideoUrl(id, baid);
	}

	/**
	 * Returns null when baid is empty, when the XML page fails to load or when it has no hd_path.
	 * For example, hd_path="/a/b_hd" yields the fixed prefix, then "/a/b", then "_hd.flv".
	 */
	public static String getVideoUrl(String id, String baid) {
		if (!baid.equals("")) {
			String bahdpage = IOUtil.loadURLPage(BAHD_URL.format(new Object[] { baid, id }));
			if (bahdpage != null) {
				Matcher m = parseHDREF.matcher(bahdpage);
				if (m.find())
					return "http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr" + m.group(1) + "_hd.flv";
			}
		}
		return null;
	}

}
