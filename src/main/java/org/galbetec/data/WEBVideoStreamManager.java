/*
 * Binds the manager to WEBVideoStream items and offers genre and channel filters.
 */
package org.galbetec.data;

import java.util.Vector;

public class WEBVideoStreamManager extends MediaManager
{
  @Override
  public void initFilters()
  {
    setMediaItemClass(WEBVideoStream.class);
    
	Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
    filters.addElement(new MediaItemFilter("BY_GENRE"));
    filters.addElement(new MediaItemFilter("BY_CHANNEL"));
    
    setFilters(filters);
  } 
}
