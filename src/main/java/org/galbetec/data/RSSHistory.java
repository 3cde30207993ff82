/*
 * Remembers which feed entries, keyed by title, have been seen and under which date, and persists
 * them in a text file with one "encodedTitle=yyyy-MM-dd HH:mm:ss" line per entry. The map is
 * loaded once in the constructor. The file is rewritten in full after each setAsVisited or clear.
 * A null file keeps the history in memory only.
 */
package org.galbetec.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.WebUtil;

public class RSSHistory {

  private final static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
  private final Map<String, Date> visits;
  private final File file;

  public RSSHistory(File file) {
    this.file = file;
    this.visits = new HashMap<String, Date>();
    load();
  }

  public boolean hasBeenVisited(String title) {
    // The lookup matches the exact title string, so a renamed entry counts as new.
    return visits.containsKey(title);
  }

  public void setAsVisited(String title, Date pubDate) {
    // no date given : use current date (i.e. today)
    visits.put(title, pubDate == null ? new Date() : pubDate);
    // Every change rewrites the whole file, which keeps the file in step with the map.
    save();
  }

  /**
   * Only dates strictly before olderDate are removed; an entry dated exactly olderDate is kept.
   */
  public void clear(Date olderDate) {
    Iterator<Date> iter = visits.values().iterator();
    while (iter.hasNext()) {
      Date pubDate = iter.next();
      if (pubDate.before(olderDate)) {
        iter.remove();
      }
    }
    save();
  }

  private void load() {
    // A missing file is not an error: the history simply starts empty.
    if (file == null || !file.isFile()) {
      return;
    }
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
      String line;
      while ((line = reader.readLine()) != null) {
        // The line is split at its first '='; lines with no '=' are ignored.
        int idx = line.indexOf('=');
        if (idx < 0) {
          continue;
        }
        try {
          String title = WebUtil.urlDecodeSys(line.substring(0,idx));
          // A malformed date skips only that line, and the remaining lines still load.
          Date date = df.parse(line.substring(idx + 1));
          visits.put(title, date);
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
      reader.close();
    } catch (IOException e) {
      // An IOException stops the load; entries read before it stay in the map.
      Erreur.creationErreur("Erreur lors du chargement du flux RSS "+file.getAbsolutePath(), e, Cause.UNKOWN, 4, true);
      e.printStackTrace();
    }
  }

  private void save() {
    if (file == null) {
      return;
    }
    try {
      // FileWriter truncates the file, so entries removed from the map disappear from disk too.
      PrintWriter writer = new PrintWriter(new FileWriter(file));
      SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
      Iterator iter = visits.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String title = (String) entry.getKey();
        Date pubDate = (Date) entry.getValue();
        writer.println(WebUtil.urlEncodeSys(title)+"="+df.format(pubDate));
      }
      writer.close();
    } catch (IOException e) {
      Erreur.creationErreur("Erreur lors de la sauvegarde du flux RSS "+file.getAbsolutePath(), e, Cause.UNKOWN, 4, true);
      e.printStackTrace();
    }
  }
}
