/*
 * Special operator listing the items of one media type whose GUID is absent from the MediaHistory
 * table. It reads every recorded GUID into a set once, then keeps each item of the type's manager
 * that the set lacks.
 */
package org.galbetec.playlist.operators;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * The items of the type that the play history does not know; the attribute is not used.
 */
public class NeverPlayed extends Operator
{
	@Override
	public boolean isSpecialOperator()
	{
		return true;
	}

	@Override
	public String getLibelle()
	{
		return "";
	}

	@Override
	public MediaItemCollection calculate(String typeMedia, Object attr)
	{
		MediaItemCollection retour = new MediaItemCollection();
		MediaManager mm = getLoadedManager(typeMedia);
		// An unknown media type gives an empty result.
		if (mm == null)
			return retour;
		try
		{
			Set<String> played = new HashSet<String>();
			ResultSet rs = HPDB.executeQuery("SELECT guid FROM MediaHistory");
			while (rs != null && rs.next())
				played.add(rs.getString(1));
			for (MediaItem item : mm.getMediaItems())
			{
				if (!played.contains(item.getGUID()))
					retour.add(item);
			}
		}
		catch (Exception e)
		{
			// On a database error, the items added before it are still returned.
			e.printStackTrace();
		}
		return retour;
	}
}
