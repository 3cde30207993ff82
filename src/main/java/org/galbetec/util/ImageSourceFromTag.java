/*
 * Reads the cover picture embedded in a music file's tag. getEmbeddedImage picks the item's play
 * path and falls back to its stored path. It reads the file with the entagged library, takes the
 * first APIC frame and decodes that frame's bytes as a JPEG. It returns null when there is no
 * item, no usable path, no such frame, or when reading or decoding fails.
 */
package org.galbetec.util;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.exceptions.CannotReadException;
import entagged.audioformats.mp3.util.id3frames.ApicId3Frame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.galbetec.data.Music;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

public class ImageSourceFromTag implements ImageSource
{
  /**
   * The item whose file is read; when it is null, getEmbeddedImage returns null.
   */
  Music musicItem;
  
  private ImageSourceFromTag()
  {
    
  }
  
  public ImageSourceFromTag(Music m)
  {
    this.musicItem = m;
  }
  
  
  public URL[] getImages()
  {
    return null;
  }

  public BufferedImage getEmbeddedImage()
  {
    BufferedImage retour = null;

    if (musicItem != null)
    {
      String path = musicItem.getPlayPath();

      // A null or empty play path falls back to getPath. If that is also null or empty, nothing is
      // read.
      if (path == null || path.equals(""))
      {
        path = musicItem.getPath();
      }

      if (path != null && !path.equals(""))
      {
        try
        {
          File oSourceFile = new File(path);

          AudioFile afile = AudioFileIO.read(oSourceFile);

          Tag tag = afile.getTag();

          // Only the first APIC entry is used, and an entry that is not an ApicId3Frame is
          // ignored.
          if (tag.hasField("APIC"))
          {
            List liste = tag.get("APIC");
            if (liste != null  && liste.size() > 0)
            {
              Object obj = liste.get(0);
              if (obj instanceof ApicId3Frame)
              {
                ApicId3Frame coverId3 = (ApicId3Frame) obj;
                if (coverId3 != null)
                {
                  // The frame bytes go straight to the JPEG decoder. Picture data the decoder
                  // rejects ends in the ImageFormatException branch, and null is returned.
                  ByteArrayInputStream bis = new ByteArrayInputStream(coverId3.getData(), 0, coverId3.getData().length);
                  JPEGImageDecoder dec = JPEGCodec.createJPEGDecoder(bis);
                  retour = dec.decodeAsBufferedImage();
                }
              }
            }
          }
        }
        catch (IOException exc)
        {
          // Only I/O failures are reported through Erreur. Unreadable files and bad picture data
          // are just printed.
          Erreur.creationErreur("Erreur lors du décodage de la pochette pour "+path,exc,Cause.UNKOWN,4,true);
          System.out.println("Erreur lors du décodage de la pochette pour "+path);
        } catch (CannotReadException exc)
        {
          System.out.println("ID3TagAccessor.init : Impossible de lire le fichier " + path + ".\nIl est certainement corrompu." );
        } catch (ImageFormatException exc)
        {
          System.out.println("ID3TagAccessor.init : Impossible de lire le fichier " + path + ".\nIl est certainement corrompu." );
        }
      }
    }
    // retour stays null unless decoding succeeded.
    return retour;
  } // Fin getEmbeddedImage
}
