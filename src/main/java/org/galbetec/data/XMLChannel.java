/*
 * Base class for media items backed by an XML feed. load parses the feed at getPlayPath into a
 * transient RSSEntity. updateInfo uses that feed to fill the icon, and, when the title is empty,
 * also the title, genre and author. Subclasses supply getIcon.
 */
package org.galbetec.data;

import java.net.URL;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.RSSEntity;

public abstract class XMLChannel extends MediaItem
{
  String icon = "";
  String broadcast = "";

  //icon must be override
  @Override
  public abstract String getIcon();
  @Override
  public void setIcon(String icon)
  {
    
    this.icon = icon;
  }
  
  /**
   * Transient, so the parsed feed isn't serialized with the item; it stays null until load runs.
   */
  private transient RSSEntity parsedFeed;
  
  public RSSEntity getRSSEntity(){return parsedFeed;}

  public boolean load()
  {
    try
    {
      parsedFeed=new RSSEntity(new URL(getPlayPath()));
      // An invalid feed returns false without any report; only exceptions are passed to Erreur.
      if(parsedFeed.isValid())return true;
    }
    catch (Exception e)
    {
      Erreur.creationErreur("Erreur lors du chargement de "+getPlayPath(),e,Cause.UNKOWN,4,true);
    }
    return false;
  }

  @Override
  public boolean updateInfo()
  {
    // The feed is fetched only when no icon is set, so an item that has an icon never refreshes
    // its title or broadcast here; the method returns true whatever happens.
    if(icon==null || icon.equals(""))
    {
      if(load())
      {
        if(getRSSEntity().getFeedImage()!=null) setIcon(getRSSEntity().getFeedImage().getUrl());

        if(getTitle()==null || getTitle().equals(""))
        {
          if(getRSSEntity().getTitle()!=null)
          {
            setTitle(getRSSEntity().getTitle());
            if(getRSSEntity().isItunes())
            {
              if(!(getRSSEntity().getCategoryName()==null || getRSSEntity().getCategoryName().equals(""))) setGenre(getRSSEntity().getCategoryName());
              setBroadcast(getRSSEntity().getITunesAuthor());
            }
          }
        }
      }
    }
    return true;
  }

  
  public String getBroadcast()
  {
    // An unset broadcast reads as "Inconnu".
    return broadcast==null||broadcast.equals("")?"Inconnu":broadcast;
  }
  
  public void setBroadcast(String broadcast)
  {
    this.broadcast = broadcast;
  }
  
}
