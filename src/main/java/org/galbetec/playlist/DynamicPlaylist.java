/*
 * Describes a playlist whose items are recomputed from stored conditions: a list of Operation
 * objects, a media type and an AND or OR aggregate. Instances are saved to and loaded from XML
 * files named after the id with the .hpdp extension, using the XStream built by getXMLFormatter.
 * After loading, the collection and media manager are replaced, so evaluation runs against the
 * shared manager for the playlist's media type. getMediaItems clears the result collection, and
 * then calculate runs each operation and merges the results.
 */
package org.galbetec.playlist;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.playlist.operators.DoesNotContains;
import org.galbetec.playlist.operators.Equals;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.playlist.operators.Less;
import org.galbetec.playlist.operators.LessOrEqual;
import org.galbetec.playlist.operators.More;
import org.galbetec.playlist.operators.MoreOrEqual;
import org.galbetec.playlist.operators.NeverPlayed;
import org.galbetec.playlist.operators.NotEquals;
import org.galbetec.playlist.operators.Operator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.FilenameFilterByExtension;

public class DynamicPlaylist 
{
	/**
	 * Base of the file name; getFileFromId and removeDynamicPlaylist derive the path from it.
	 */
	protected String id;
	protected String typeMedia;
	protected String aggregate;
	
	private MediaManager mediaManager;
	private ArrayList<Operation> operations = null;
	/**
	 * Result collection reused across evaluations. getMediaItems clears and refills it, but an AND
	 * intersection replaces it with a new object.
	 */
	private MediaItemCollection miColl = null;
	
	// méthode de classe
	public static File getFileFromId(String thisId)
	{
		File directory = IOUtil.getDynamicPlaylistsDirectory();
		
		// An id of "rock" gives rock.hpdp; a null id gives null.hpdp through string concatenation.
		String filename = thisId + ".hpdp";
		
		return new File(directory, filename);
	}	

	public static DynamicPlaylist getDynamicPlaylist(File fichier)
	{
		DynamicPlaylist retour = null;
		
		if (fichier != null && fichier.exists())
		{
			try
			{
				// Only IOException is handled here; runtime exceptions from parsing, or from the
				// cast in xstreamLoad, reach the caller.
				retour = DynamicPlaylist.xstreamLoad(fichier);
				
				if (retour != null)
				{
					// Whatever the XML held for the collection and manager is discarded. A fresh
					// empty collection and the shared manager for typeMedia take their place.
					retour.miColl = new MediaItemCollection();
					retour.mediaManager = MultiMediaManager.shareInstance().getMediaManagerFor(retour.typeMedia);
				}
			}
			catch (IOException exc)
			{
				Erreur.creationErreur("Erreur lors de la récupération de la playlist dynamique " + fichier.getAbsolutePath(), exc, Cause.UNKOWN, 4, true);
				System.out.println(exc);
			}
		}
		else
		{
			// A null file returns null with no message; a missing file is reported on standard
			// output and also returns null.
			if (fichier != null)			
				System.out.println("la liste de lecture dynamique " + fichier.getAbsolutePath() + " n'existe pas.");
		}
		
		return retour;
	}
	
	public static ArrayList getAllDynamicPlaylists(String type)
	{
		ArrayList<DynamicPlaylist> retour = new ArrayList<DynamicPlaylist>(); 
		
		// récupération de tous les fichiers .hpdp dans le répertoire des playlists dynamiques
		File directory = IOUtil.getDynamicPlaylistsDirectory();
		
		// Every .hpdp file is loaded in full and then kept only if its media type equals type
		// exactly, so a playlist with a null type is never included.
		File[] fichiers = directory.listFiles((FilenameFilter) new FilenameFilterByExtension(new String[] { "hpdp" }));
		for (File fichier : fichiers)
		{
			DynamicPlaylist dp = DynamicPlaylist.getDynamicPlaylist(fichier);
			
			if (dp != null && dp.getTypeMedia() != null && dp.getTypeMedia().equals(type))
				retour.add(dp);
		}
		
		return retour;
	}
	
	public static void removeDynamicPlaylist(DynamicPlaylist dp)
	{
		if (dp != null)
		{
			// The path comes from the id, not from the file the playlist was loaded from.
			File fichier = DynamicPlaylist.getFileFromId(dp.getId());
			if (fichier.exists())
				fichier.delete();
		}
	}
	
	// méthode d'instance
	public DynamicPlaylist()
	{
		operations = new ArrayList<Operation>();
		miColl = new MediaItemCollection();
	}

	public void addOperation(Operation op)
	{
		// A null value, such as a failed Operation.build, is ignored.
		if (op != null)
			operations.add(op);
	}
	
	private void calculate()
	{
		// Stays true until the first accepted result seeds miColl; under AND, this seeding keeps
		// the first result from being intersected with an empty collection.
		boolean isClean = true;
		
		// Without a media manager, nothing is evaluated and miColl stays empty after
		// getMediaItems.
		if (getMediaManager() != null)
		{
			for (Operation op : operations)
			{
				MediaItemCollection retour = op.getOperationResult(getMediaManager());
				if (retour.size() > 0 || "AND".equals(aggregate))
				{
					// The first result seeds the collection; later ones are added under OR and
					// intersected under AND. Empty results are skipped under OR only, so with AND
					// the results {a,b}, {} and {b,c} give nothing. With any other aggregate value,
					// results after the first non-empty one are ignored.
					if (operations.size() == 1 || aggregate.equals("OR") || isClean)
					{
						miColl.addAll(retour);
						isClean = false;
					}
					else if (aggregate.equals("AND"))
					{
						// keepCommon returns a new collection, so miColl points to a different
						// object after each intersection.
						miColl = miColl.keepCommon(retour);
						isClean = false;
					}
				}
			}
			
			miColl.retirerDoublons();
		}
	}
	
	private static DynamicPlaylist xstreamLoad(File fichier) throws IOException
	{
	    FileReader fr = new FileReader(fichier);
	    
	    XStream xmlParser = getXMLFormatter();
	    DynamicPlaylist retour;
	    try {
	        // The cast throws ClassCastException if the root element maps to another class; the
	        // reader is closed in finally either way.
	        retour = (DynamicPlaylist)xmlParser.fromXML(fr);
	    } finally {
	        fr.close();
	    }
	    
	    return retour;		
	}
	
	public String getTypeMedia() 
	{
		return typeMedia;
	}

	public void setTypeMedia(String typeMedia)
	{
		this.typeMedia = typeMedia;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public MediaItemCollection getMediaItems()
	{
		// The same collection object is returned on each call, so a result obtained earlier is
		// emptied here unless an AND intersection replaced it.
		miColl.clear();
		calculate();
		return miColl;
	}
	
	public void reset()
	{
		miColl.clear();
	}
	
	public MediaManager getMediaManager()
	{
		return mediaManager;
	}

	public void setMediaManager(MediaManager mediaManager) {
		this.mediaManager = mediaManager;
	}

	public void saveToDisk(File fichier) throws IOException
	{
		if (fichier != null)
		{
			if (!fichier.exists())
				fichier.createNewFile();

			// FileWriter truncates any existing content, so the file holds only the new XML; the
			// writer is closed even if toXML throws.
			FileWriter fw = new FileWriter(fichier);

			XStream xmlParser = getXMLFormatter();
			try {
				xmlParser.toXML(this, fw);
			} finally {
				fw.close();
			}
		}		
	}
	
	public static XStream getXMLFormatter()
	{
		// Builds a new XStream on each call. Saving and loading both use it, so the aliases set
		// the element names in saved files and must stay unchanged for those files to load back.
		XStream xstream =  new XStream(new XstreamFixedDomDriver());

		xstream.alias("DynamicPlaylist", DynamicPlaylist.class);
		xstream.alias("Operator", Operator.class);
		xstream.alias("Contains", Contains.class);
		xstream.alias("DynaParam", DynaParam.class);
		xstream.alias("DoesNotContains", DoesNotContains.class);
		xstream.alias("Equals", Equals.class);
		xstream.alias("LastPlayed", LastPlayed.class);
		xstream.alias("Less", Less.class);
		xstream.alias("LessOrEqual", LessOrEqual.class);
		xstream.alias("More", More.class);
		xstream.alias("MoreOrEqual", MoreOrEqual.class);
		xstream.alias("NeverPlayed", NeverPlayed.class);
		xstream.alias("NotEquals", NotEquals.class);
		xstream.alias("Operation", Operation.class);
		
		return xstream;
	}
	
	public String getAggregate() {
		return aggregate;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	public ArrayList<Operation> getOperations()
	{
		return operations;
	}
	
	public String getHTMLDescription()
	{
		String desc = "<html>Les " + MultiMediaManager.shareInstance().getLibelleFromMediaType(typeMedia) + "s où <br>";

		for (Operation op : operations)
		{
			// The operand prints its label through toString. The aggregate word follows every
			// line, including the last, so two OR conditions give two lines that both end in OU.
			desc += " - " + op.getOperande() + " " + op.getOperator().getLibelle() + " " + op.getAttribute().toString();

			if (aggregate.equals("OR"))
				desc += " OU ";
			else if (aggregate.equals("AND"))
				desc += " ET ";

			desc += "<br>";
		}

		desc += "</html>";
		
		return desc;
	}
}
