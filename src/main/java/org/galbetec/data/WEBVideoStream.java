/*
 * Models a web video stream whose title and path may carry date placeholders in braces. format
 * replaces each "{dateFormat,mode,offset}" with a date counted back from today and recurses until
 * no brace pair remains. getDisplayTitle applies format to titles and getPlayPath applies it to
 * paths. getPlayPath otherwise routes ftp URLs, internal URLs and URLs of the recognised clip
 * sites through the local HTTP server.
 */
package org.galbetec.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.galbetec.HomePlayer;
import org.galbetec.util.KeepVid;
import org.galbetec.util.TvZone;
import org.galbetec.util.Veoh;
import org.galbetec.util.WebUtil;
import org.galbetec.util.java.DateUtil;

public class WEBVideoStream extends WEBMediaItem
{
  public static final String nomType = "WEBVIDEO";
  
  /**
   * Empty strings mean the value is unset, and the getters return defaults instead.
   */
  protected String icon = "";
  protected String channel = "";
  protected String lastDate="";
  
  @Override
  public String getIcon()
  {
    return icon==null||icon.equals("")?"./media/images/defaultwebtv.gif":icon;
  }
  @Override
  public void setIcon(String icon)
  {
    this.icon = icon;
  }
  
  //utilisé seulement pour l'affichage
  @Override
  public String getDisplayTitle()
  {
    String title = getTitle();
    if(title.indexOf("{")!=-1)title = format(title);
    return title;
  }
        
  
  public String getChannel()
  {
    return channel.equals("")?"Inconnu":channel;
  }
  
  public void setChannel(String channel)
  {
    this.channel = channel;
  }

  /**
   * Day names matched against the mode field; index i gives day number i+1, from 1 for "Dim" to 7
   * for "Sam", and an unknown name leaves 0.
   */
  private static String dayName[] = new String[]{"Dim","Lun","Mar","Mer","Jeu","Ven","Sam"};
  /**
   * With today a Monday, "{yyyyMMdd,d,1}" gives Sunday's date, while "{yyyyMMdd,D,1}" skips the
   * weekend and gives the previous Friday's date.
   */
  private String format(String pattern)
  {
    
    int index1 = pattern.indexOf("{");
    int index2 = pattern.indexOf("}",index1+1);
    
    // Without an opening brace followed by a closing one the text is returned as is, which ends
    // the recursion.
    if(index1!=-1 && index2!=-1)
    {
      String dformat = pattern.substring(index1+1,index2);
      Calendar daydate = Calendar.getInstance();
      //calcul de la date
      String[] tab = dformat.split(",");
      // Every mode reads tab[1] and tab[2], so a placeholder with fewer than three comma-separated
      // fields throws.
      SimpleDateFormat df = new SimpleDateFormat(tab[0]);
      if(tab[1].equals("D")) //jours ouvrés (week-end ignoré)
      {
        int dec = Integer.parseInt(tab[2]);
        while(DateUtil.isInWeekEnd(daydate)) daydate.add(Calendar.DATE,-1);
        for(;dec>0;dec--)
        {
          //decrementation avec gestion week-end
          daydate.add(Calendar.DATE,-1);
          while(DateUtil.isInWeekEnd(daydate)) daydate.add(Calendar.DATE,-1);
        }
      }
      else if(tab[1].equals("d")) //décalage (dates qui bougent tous les jours)
      {
        daydate.add(Calendar.DATE,-Integer.parseInt(tab[2]));
      }
      else //jour de la semaine
      {
        int dayNum = 0;
        for(int i=0; i<dayName.length; i++)
        {
          if(dayName[i].equals(tab[1]))dayNum=i+1;
        }
        // Any other mode is a day name: the date is the last such day from DateUtil.getLast, moved
        // back by offset weeks.
        daydate = DateUtil.getLast(dayNum);
        daydate.add(Calendar.WEEK_OF_YEAR,-Integer.parseInt(tab[2]));
      }
      String date = df.format(daydate.getTime());    
      
      // Only the first placeholder is replaced in each call; the recursive call handles the rest.
      pattern = pattern.substring(0,index1)
                               +date
                               +pattern.substring(index2+1,pattern.length());
      //récursion
      return format(pattern);
    }
    else
    {
      return pattern;
    }
    
  }
  
  @Override
  public String getPlayPath()
  {
    String path= getPath();
    
    if(path.startsWith("ftp:"))
    {
      // ftp paths go through the local server's getstream endpoint, with the original URL encoded
      // as the stream parameter.
      return "http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getstream?stream="+WebUtil.urlEncode(path);
    }
    
    if(path.startsWith("http://homeplayer"))
    {
      path = path.replaceAll("http://homeplayer","http://127.0.0.1:"+HomePlayer.getHttpPort());
    }
    else
    {
      //date format
      if(path.indexOf("{")!=-1)
      {
        // When the path has a placeholder, the clip-site checks below are skipped.
        path = format(path);
      }
      else if(KeepVid.isKeepVid(path))
      {
       path="http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getwebclip?ID="+WebUtil.urlEncode(path);
      }
      else if(TvZone.isTvZone(path))
      {
       path="http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getwebclip?ID="+WebUtil.urlEncode(path);
      }
      else if(Veoh.isVeoh(path))
      {
       path="http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getwebclip?ID="+WebUtil.urlEncode(path);
      }

    }
    return path;
    
  }
  public String getLastDate()
  {
    // An unset date reads as "2000-01-01".
    return lastDate==null||lastDate.equals("")?"2000-01-01":lastDate;
  }
  public void setLastDate(String lastDate)
  {
    this.lastDate = lastDate;
  }
}
