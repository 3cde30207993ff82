/*
 * Keeps at most one update task per kind of cache and registers the active ones with an AutoUpdate
 * while one is running. Each activation setter creates or drops its task; when an AutoUpdate
 * exists the change is applied to it at once through add or remove, otherwise it is only recorded
 * in the field. start builds a fresh AutoUpdate and adds every task that is currently set. stop
 * stops it and clears the reference, so later toggles only change the fields until the next start.
 */
package org.galbetec.util;

import org.galbetec.cache.AutoUpdate;
import org.galbetec.cache.BACineUpdateTask;
import org.galbetec.cache.FBTVUpdateTask;
import org.galbetec.cache.HPAutoUpdateTask;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.cache.WEBClipUpdateTask;
import org.galbetec.cache.XMLTVUpdateTask;

public class HPCacheUpdater
{
  /**
   * The running updater; it is null before the first start and after stop, and every setter checks
   * it to decide whether to register a change immediately or leave it for start.
   */
  private AutoUpdate cacheAutoupdate;

  /**
   * A task field is non-null only while that kind of update is activated; the same instance that
   * was added is later passed to remove, so it is kept rather than rebuilt.
   */
  private BACineUpdateTask baCineUT;
  private XMLTVUpdateTask xmltvUT;
  private WEBClipUpdateTask webclipUT;
  private MediaPCUpdateTask mediaPCUT;
  private FBTVUpdateTask fbtvUT;
  private HPAutoUpdateTask hpautoUT;
  private PlaylistUpdateTask playlistUT;


  public void setPlaylistUpdateActivated(final boolean activate)
  {
    // Activating a kind that is already active does nothing, so repeated calls with true keep the
    // existing task and never add a second one.
    if (activate && playlistUT == null)
    {
      playlistUT = new PlaylistUpdateTask(true);
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(playlistUT);
    }
    // Deactivation removes the very instance that was registered and then forgets it, so a later
    // activation builds a new task.
    if (!activate && playlistUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(playlistUT);
      playlistUT = null;
    }
  }


  public void setHPAutoUpdateActivated(final boolean activate)
  {
    // Same create-or-drop pattern as the playlist setter, applied to the HPAutoUpdateTask.
    if (activate && hpautoUT == null)
    {
      hpautoUT = new HPAutoUpdateTask(true);
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(hpautoUT);
    }
    if (!activate && hpautoUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(hpautoUT);
      hpautoUT = null;
    }
  }


  public void setBACineActivated(final boolean activate)
  {
    if (activate && baCineUT == null)
    {
      baCineUT = new BACineUpdateTask(true);
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(baCineUT);
    }
    if (!activate && baCineUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(baCineUT);
      baCineUT = null;
    }
  }


  public void setXMLTVActivated(final boolean activate)
  {
    if (activate && xmltvUT == null)
    {
      xmltvUT = new XMLTVUpdateTask(true);
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(xmltvUT);
    }
    if (!activate && xmltvUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(xmltvUT);
      xmltvUT = null;
    }
  }


  public void setWEBClipActivated(final boolean activate)
  {
    if (activate && webclipUT == null)
    {
      webclipUT = new WEBClipUpdateTask(true);
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(webclipUT);
    }
    if (!activate && webclipUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(webclipUT);
      webclipUT = null;
    }
  }


  public void setMediPCActivated(final boolean activate)
  {
    if (activate && mediaPCUT == null)
    {
      // Unlike the other kinds, this task and the FBTV one are built with the no-argument
      // constructor.
      mediaPCUT = new MediaPCUpdateTask();
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(mediaPCUT);
    }
    if (!activate && mediaPCUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(mediaPCUT);
      mediaPCUT = null;
    }
  }


  public void setFBTVActivated(final boolean activate)
  {
    if (activate && fbtvUT == null)
    {
      fbtvUT = new FBTVUpdateTask();
      if (cacheAutoupdate != null)
        cacheAutoupdate.add(fbtvUT);
    }
    if (!activate && fbtvUT != null)
    {
      if (cacheAutoupdate != null)
        cacheAutoupdate.remove(fbtvUT);
      fbtvUT = null;
    }
  }


  public void start()
  {
    // A second start replaces the running updater, which is stopped first.
    if (cacheAutoupdate != null)
      cacheAutoupdate.stop();
    // Tasks are added in a fixed order: HP auto, playlist, XMLTV, FBTV, MediaPC, BACine, WEBClip.
    cacheAutoupdate = new AutoUpdate();
    if (hpautoUT != null)
    {
      cacheAutoupdate.add(hpautoUT);
    }
    if (playlistUT != null)
      cacheAutoupdate.add(playlistUT);

    if (xmltvUT != null)
    {
      cacheAutoupdate.add(xmltvUT);
    }
    if (fbtvUT != null)
      cacheAutoupdate.add(fbtvUT);
    if (mediaPCUT != null)
      cacheAutoupdate.add(mediaPCUT);
    if (baCineUT != null)
      cacheAutoupdate.add(baCineUT);
    if (webclipUT != null)
      cacheAutoupdate.add(webclipUT);

  }


  public void stop()
  {
    // After this the setters only change fields, and the tasks reach a new updater through start.
    cacheAutoupdate.stop();
    cacheAutoupdate = null;
  }
}
