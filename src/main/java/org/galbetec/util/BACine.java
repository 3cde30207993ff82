/*
 * Declares how film listings are fetched from a film site's pages: one week's releases, the films
 * showing now, and the video address of a film's trailer. Results are lists of serializable value
 * objects, FilmShortDesc or its dated subclass FilmDated, so that a caller can store them on disk.
 */
package org.galbetec.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * An interface for parsing Allocine BA http pages.
 *
 */
public interface BACine {
	
	public static class FilmShortDesc implements Serializable {

		private static final long serialVersionUID = 1237734192801253180L;
		private final String id;
		private final String name;
		private final String desc;
		private final String idBA;
		private final String affiche;
		
		/**
		 * The argument order differs from the field order: the poster URL comes before the trailer
		 * id.
		 */
		public FilmShortDesc(String id, String name, String desc, String affiche, String idBA) {
			this.id = id;
			this.name = name;
			this.desc = desc;
			this.idBA = idBA;
			this.affiche = affiche;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getIdBA() {
			return idBA;
		}
		
		public String getAffiche() {
			return affiche;
		}
	}

	
	public static class FilmDated extends FilmShortDesc {

		private static final long serialVersionUID = -3131063436515878820L;
		private final String date;
		
		/**
		 * The date is kept as the raw text taken from the page.
		 */
		public FilmDated(String id, String name, String date, String desc, String affiche, String idBA) {
			super(id, name, desc, affiche, idBA);
			this.date = date;
		}
		
		public String getDate() {
			return date;
		}
	}
	

	public List parseWeek(Calendar date);
	
	public List parseActually();
	
	public String getFLVUrl(String id, String baid);
}
