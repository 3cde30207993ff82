/*
 * Fetches an image-search results page for a search term and turns the image descriptors embedded
 * in its text into URLs. getImages URL-encodes the term into the query address and loads the page.
 * It then walks each "dyn.Img(" call in turn, splits its quoted arguments and keeps the fourth as
 * the image address. maxImage caps how many URLs are collected. If the page cannot be loaded, the
 * error goes through Erreur and an empty array is returned.
 */
package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

public class ImageSourceFromGoogleImage implements ImageSource
{
  
  private static final MessageFormat GOOGLE_IMAGE_URL = new MessageFormat("http://images.google.fr/images?q={0}");
  
  private String search;
  
  /**
   * -1 means no cap. A value of 0 also never stops the loop, because the size check runs only
   * after an add, so the size is at least 1.
   */
  private int maxImage = -1;
  
  public ImageSourceFromGoogleImage(String search)
  {
    this.search = search;
  }
  
  public  ImageSourceFromGoogleImage(String search, int maxImage)
  {
    this.search = search;
    this.maxImage = maxImage;
  }
  public URL[] getImages()
  {
    
    String googleImageSearchUrl = GOOGLE_IMAGE_URL.format(new Object[] { WebUtil.urlEncode(search) });
    String page = IOUtil.loadURLPage(googleImageSearchUrl);
    
    if(page == null)
    {
      Erreur.creationErreur("Erreur lors de la récupération des images de Google.",null,Cause.UNKOWN,1,true);
      return new URL[0];
    }
      
    Collection<URL> col = new ArrayList<URL>();
    
    int idx = page.indexOf("dyn.Img(\"");
    
    int end;
    while (idx >= 0)
    {
      end = page.indexOf(");", idx + 1);
      String imagDesc = page.substring(idx + "dyn.Img(\"".length(), end);
      String[] imagDescTab = imagDesc.split("\",\"");
      
      // The fourth field of the image descriptor holds the image URL; a shorter one is skipped
      if (imagDescTab.length < 4) {
        idx = page.indexOf("dyn.Img(\"", end);
        continue;
      }
      String imgUrl = imagDescTab[3];
      
      if(!imgUrl.startsWith("http://"))
        imgUrl = "http://".concat(WebUtil.urlDecode(imgUrl));
      
      try
      {
        col.add(new URL(imgUrl));
        
        // With maxImage 3, the loop stops right after the third URL is added.
        if(maxImage != -1 && col.size() == maxImage)
          break;
        
      } catch (MalformedURLException e)
      {
        // A malformed address is only logged, and the scan goes on to the next descriptor.
        System.out.println("Google image url malformed : " + imgUrl);
        e.printStackTrace();
      }
      
      // The search starts from the end of the current descriptor, so every match is visited once
      // and in page order.
      idx = page.indexOf("dyn.Img(\"", end);
    }
    
    return col.toArray(new URL[col.size()]);
  }
  
  public static void main(String[] args) throws Exception
  {
    new ImageSourceFromGoogleImage("paysages").getImages();
  }
  
}
