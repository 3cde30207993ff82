package org.galbetec.playlist.operators;

import java.sql.ResultSet;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * The last items played, most recent first; the attribute is how many. Plays are kept in the
 * MediaHistory table (guid, lastAccess in milliseconds, playCount, typeMedia).
 */
public class LastPlayed extends Operator
{
	@Override
	public boolean isSpecialOperator()
	{
		return true;
	}

	@Override
	public String getLibelle()
	{
		return "au nombre de";
	}

	/**
	 * Items of the type (of any type when it is empty) in the order of their last play; all of
	 * them when the attribute is not a number.
	 */
	@Override
	public MediaItemCollection calculate(String typeMedia, Object attr)
	{
		MediaItemCollection retour = new MediaItemCollection();
		Double max = attr == null ? null : toNumber(attr.toString());
		try
		{
			ResultSet rs;
			if (typeMedia == null || typeMedia.equals(""))
				rs = HPDB.executeQuery("SELECT guid, typeMedia FROM MediaHistory ORDER BY lastAccess DESC");
			else
				rs = HPDB.executeQuery("SELECT guid, typeMedia FROM MediaHistory WHERE typeMedia = ? ORDER BY lastAccess DESC", typeMedia);
			while (rs != null && rs.next() && (max == null || retour.size() < max.intValue()))
			{
				MediaManager mm = getLoadedManager(rs.getString(2));
				MediaItem item = mm == null ? null : mm.getMediaItem(rs.getString(1));
				if (item != null)
					retour.add(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retour;
	}

	/**
	 * Records that the item has just been played.
	 */
	public static void addFileToLastPlayed(MediaItem item)
	{
		try
		{
			long now = System.currentTimeMillis();
			int updated = HPDB.executeUpdate("UPDATE MediaHistory SET lastAccess = ?, playCount = playCount + 1, typeMedia = ? WHERE guid = ?",
					now, item.getTypeMedia(), item.getGUID());
			if (updated == 0)
				HPDB.executeUpdate("INSERT INTO MediaHistory (guid, lastAccess, playCount, typeMedia) VALUES (?, ?, 1, ?)",
						item.getGUID(), now, item.getTypeMedia());
		}
		catch (Exception e)
		{
			System.out.println("Unable to record the play of " + item.getPath() + ": " + e);
		}
	}
}
