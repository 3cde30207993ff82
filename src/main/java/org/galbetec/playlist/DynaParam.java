/*
 * Enumerates the fields a dynamic playlist condition can test. Each constant carries a key string
 * used for lookup, a French label returned by toString, and the name of a getter or null.
 * getOperande maps a stored key back to a constant. The is...Operande checks sort constants into
 * literal, numeric and special kinds, and the per-media checks and arrays say which constants
 * apply to films, music, photos and web clips. Each boolean check and its private array builder
 * list the same constants, so both must be edited together.
 */
package org.galbetec.playlist;

import java.util.ArrayList;

import org.galbetec.data.Film;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.WEBClip;

public enum DynaParam 
{
	ARTIST ("ARTIST", "Artiste", "getArtist"),
	ALBUM("ALBUM", "Album", "getAlbum"),
	TRACK ("TRACK", "Numéro de piste", "getNumber"),
	GENRE ("GENRE", "Genre", "getGenre"),
	DIRECTOR ("DIRECTOR", "Réalisateur", "getDirector"),
	TITLE ("TITLE", "Titre", "getTitle"),
	LAST_PLAYED ("LAST_PLAYED", "Dernier joués", null),
	NEVER_PLAYED ("NEVER_PLAYED", "Jamais joués", null),
	PLAYED ("PLAYED", "Déjà joués", "getPlayCount"),
	NOT_PLAYED_SINCE("NOT_PLAYED_SINCE", "Dernière fois joués (jours)", "getDaysNumberSinceLastPlayed"),
	UNKNOWN ("", "", null);
	
	/**
	 * Lookup table for getOperande. It holds every constant except UNKNOWN, so UNKNOWN is only
	 * ever the fallback and never a match.
	 */
	static private DynaParam[] params = { ARTIST,
										 ALBUM, 
										 TRACK, 
										 GENRE, 
										 DIRECTOR, 
										 TITLE,
										 LAST_PLAYED,
										 NEVER_PLAYED,
										 PLAYED,
										 NOT_PLAYED_SINCE };
	
	private DynaParam()
	{}
	
	private DynaParam(String v, String l, String m)
	{
		value = v;
		libelle = l;
		methodName = m;
	}
	
	private String value;	
	private String libelle;
	/**
	 * Getter name for the field, e.g. getArtist for ARTIST; null for LAST_PLAYED, NEVER_PLAYED and
	 * UNKNOWN.
	 */
	private String methodName;
	
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Enum constants are single shared instances, so changing the value here changes it for every
	 * user and changes which key getOperande matches.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getLibelle()
	{
		return libelle;
	}
	
	public void setLibelle(String libelle)
	{
		this.libelle = libelle;
	}
	
	/**
	 * Cette méthode permet de retourner la DynaParam correspondante à une
	 * valeur.
	 *
	 * \param name String
	 * 
	 * \return la DynaParam correspondante (UNKNOWN si aucune).
	 */
	static public DynaParam getOperande(String name)
	{
		// Matching uses exact, case-sensitive equality: "ARTIST" returns ARTIST, while "artist" or
		// null falls through to UNKNOWN.
		for (DynaParam par : params)
			if (par.getValue().equals(name))
				return par;
		
		return UNKNOWN;
	}
	
	/**
	 * The literal, numeric and special checks split the ten constants of params with no overlap:
	 * five text fields here, three in isNumericOperande and two in isSpecialOperande. UNKNOWN
	 * answers false to all three.
	 */
	public boolean isLitteralOperande()
	{
		boolean retour = false;
		
		if (equals(ARTIST))
			retour = true;
		else if (equals(ALBUM))
			retour = true;
		else if (equals(GENRE))
			retour = true;
		else if (equals(DIRECTOR))
			retour = true;
		else if (equals(TITLE))
			retour = true;
		
		return retour;
	}
	
	public boolean isNumericOperande()
	{
		boolean retour = false;
		
		if (equals(TRACK))
			retour = true;
		else if (equals(PLAYED))
			retour = true;
		else if (equals(NOT_PLAYED_SINCE))
			retour = true;

		return retour;
	}

	public boolean isSpecialOperande()
	{
		boolean retour = false;
		
		if (equals(LAST_PLAYED))
			retour =  true;
		else if (equals(NEVER_PLAYED))
			retour =  true;

		return retour;
	}

	/**
	 * True for every constant except DIRECTOR and UNKNOWN; the same nine make up getMusicParam.
	 */
	public boolean isMusicParam()
	{
		boolean retour = false;
		
		if (equals(ARTIST))
			retour = true;
		else if (equals(ALBUM))
			retour = true;
		else if (equals(TRACK))
			retour = true;
		else if (equals(GENRE))
			retour = true;
		else if (equals(TITLE))
			retour = true;
		else if (equals(LAST_PLAYED))
			retour =  true;
		else if (equals(NEVER_PLAYED))
			retour =  true;
		else if (equals(PLAYED))
			retour = true;
		else if (equals(NOT_PLAYED_SINCE))
			retour = true;
		
		return retour;
	}
	
	/**
	 * Builds a new array on each call, so a caller may change it without affecting later results;
	 * the add order is the order callers receive.
	 */
	private static DynaParam[] getMusicParam()
	{
		ArrayList<DynaParam> al = new ArrayList<DynaParam>();
		al.add(ARTIST);
		al.add(ALBUM);
		al.add(TRACK);
		al.add(GENRE);
		al.add(TITLE);
		al.add(LAST_PLAYED);
		al.add(NEVER_PLAYED);
		al.add(PLAYED);
		al.add(NOT_PLAYED_SINCE);
		
		return al.toArray(new DynaParam[0]);
	}

	/**
	 * Photos accept TITLE, ALBUM, GENRE and the four play-history constants, the same set as
	 * getPhotoParam.
	 */
	public boolean isPhotoParam()
	{
		boolean retour = false;
		
		if (equals(TITLE))
			retour = true;
		else if (equals(ALBUM))
			retour = true;
		else if (equals(GENRE))
			retour = true;
		else if (equals(LAST_PLAYED))
			retour =  true;
		else if (equals(NEVER_PLAYED))
			retour =  true;
		else if (equals(PLAYED))
			retour = true;
		else if (equals(NOT_PLAYED_SINCE))
			retour = true;
		
		return retour;
	}

	private static DynaParam[] getPhotoParam()
	{
		ArrayList<DynaParam> al = new ArrayList<DynaParam>();
		al.add(ALBUM);
		al.add(GENRE);
		al.add(TITLE);
		al.add(LAST_PLAYED);
		al.add(NEVER_PLAYED);
		al.add(PLAYED);
		al.add(NOT_PLAYED_SINCE);

		return al.toArray(new DynaParam[0]);
	}

	/**
	 * Films take DIRECTOR in place of ARTIST, ALBUM and TRACK, the same set as getFilmParam.
	 */
	public boolean isFilmParam()
	{
		boolean retour = false;
		
		if (equals(DIRECTOR))
			retour = true;
		else if (equals(GENRE))
			retour = true;
		else if (equals(TITLE))
			retour = true;
		else if (equals(LAST_PLAYED))
			retour =  true;
		else if (equals(NEVER_PLAYED))
			retour =  true;
		else if (equals(PLAYED))
			retour = true;
		else if (equals(NOT_PLAYED_SINCE))
			retour = true;
		
		return retour;
	}

	private static DynaParam[] getFilmParam()
	{
		ArrayList<DynaParam> al = new ArrayList<DynaParam>();
		al.add(DIRECTOR);
		al.add(GENRE);
		al.add(TITLE);
		al.add(LAST_PLAYED);
		al.add(NEVER_PLAYED);
		al.add(PLAYED);
		al.add(NOT_PLAYED_SINCE);

		return al.toArray(new DynaParam[0]);
	}

	/**
	 * Web clips take ARTIST but not ALBUM or TRACK, the same set as getWebClipParam.
	 */
	public boolean isWebClipParam()
	{
		boolean retour = false;
		
		if (equals(TITLE))
			retour = true;
		else if (equals(GENRE))
			retour = true;
		else if (equals(ARTIST))
			retour = true;
		else if (equals(LAST_PLAYED))
			retour =  true;
		else if (equals(NEVER_PLAYED))
			retour =  true;
		else if (equals(PLAYED))
			retour = true;
		else if (equals(NOT_PLAYED_SINCE))
			retour = true;
		
		return retour;
	}

	private static DynaParam[] getWebClipParam()
	{
		ArrayList<DynaParam> al = new ArrayList<DynaParam>();
		al.add(ARTIST);
		al.add(TITLE);
		al.add(GENRE);
		al.add(LAST_PLAYED);
		al.add(NEVER_PLAYED);
		al.add(PLAYED);
		al.add(NOT_PLAYED_SINCE);

		return al.toArray(new DynaParam[0]);
	}
	
	
	/**
	 * Retourne les DynaParams correspondant au type de média passé en paramètre.
	 *  
	 * \param p le type de média.
	 * 
	 * \return des DynaParams correspondantes (null si pas de DynaParam correspondante).
	 */
	public static DynaParam[] getDynaParamFor(String p)
	{
		// Returns null, not an empty array, when p matches none of the four nomType names; a null
		// p throws NullPointerException at the first equals.
		DynaParam[] retour = null; 

		if (p.equals(Film.nomType))
			retour = DynaParam.getFilmParam();
		else if (p.equals(Music.nomType))
			retour = DynaParam.getMusicParam();
		else if (p.equals(Photo.nomType))
			retour = DynaParam.getPhotoParam();
		else if (p.equals(WEBClip.nomType))
			retour = DynaParam.getWebClipParam();

		return retour;
	}
	
	/**
	 * Returns the label, not the key, so string concatenation such as in getHTMLDescription shows
	 * the French wording.
	 */
	public String toString()
	{
		return getLibelle();
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
}
