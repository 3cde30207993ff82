/*
 * Defines the program's configuration keys as Param objects, each pairing a section name with a
 * property name, and offers static typed access to them. A read looks in the UserConfig store
 * first, falls back to the MMPConfig store, and throws IllegalArgumentException when neither has
 * the key. A write records only values that differ from the MMPConfig value: a value equal to it
 * deletes the user entry instead. save writes the user store out, and saveSilently reports a
 * failure instead of throwing it.
 */
package org.galbetec.util;

import java.io.IOException;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

public class HPConf
{
  /**
   * Only static members are used, so no instance is ever created.
   */
  private HPConf()
  {
  }


  // WEBClip
  public static final String WEBCLIP = "WEBCLIP";

  /**
   * WEBClip genre flags; the names contain '/' and '&' and are used verbatim as keys. They are
   * meant for getBool, which gives true only for the text "true" in any letter case.
   */
  public static final Param WEBCLIP_POP_ACTIVATED = new Param(WEBCLIP, "Pop.activated");
  public static final Param WEBCLIP_ROCK_ACTIVATED = new Param(WEBCLIP, "Rock.activated");
  public static final Param WEBCLIP_D_E_ACTIVATED = new Param(WEBCLIP, "Dance/Electro.activated");
  public static final Param WEBCLIP_RAP_ACTIVATED = new Param(WEBCLIP, "Rap.activated");
  public static final Param WEBCLIP_R_B_ACTIVATED = new Param(WEBCLIP, "R&B.activated");
  public static final Param WEBCLIP_REGGAE_ACTIVATED = new Param(WEBCLIP, "Reggae.activated");
  public static final Param WEBCLIP_NEW_ACTIVATED = new Param(WEBCLIP, "New.activated");

  // VLC

  public static final String SECTION_VLC = "VLC3";
  /**
   * These keys live under the section named "VLC3", whatever the constant names suggest;
   * LCD_DISPLAY belongs to this section even though its name lacks the VLC prefix.
   */
  public static final Param VLC_CMD_OPTION = new Param(SECTION_VLC, "cmdOption");
  public static final Param VLC_VERSION = new Param(SECTION_VLC, "version");
  public static final Param VLC_INTF = new Param(SECTION_VLC, "intf");
  public static final Param VLC_HTTP_PORT = new Param(SECTION_VLC, "httpPort");
  public static final Param VLC_SOUND_REDIRECT = new Param(SECTION_VLC, "soundRedirect");
  public static final Param VLC_SOUND_REDIRECT_DELAY = new Param(SECTION_VLC, "soundRedirectDelay");
  public static final Param VLC_EXE = new Param(SECTION_VLC, "exe");
  public static final Param VLC_HTTP_SRC_DIR = new Param(SECTION_VLC, "httpSrcDir");
  public static final Param VLC_FONT = new Param(SECTION_VLC, "font");
  public static final Param VLC_VLCRC = new Param(SECTION_VLC, "vlcrc");
  public static final Param VLC_RTP_CLIENT_PORT = new Param(SECTION_VLC, "rtpClientPort");
  public static final Param VLC_REC_RTP_CLIENT_PORT = new Param(SECTION_VLC, "recRtpClientPort");
  public static final Param VLC_REC_CMD_OPTION_WIN = new Param(SECTION_VLC, "recCmdOptionWin");
  public static final Param VLC_REC_CMD_OPTION_MAC_NUX = new Param(SECTION_VLC, "recCmdOptionMacNux");
  public static final Param VLC_REC_HTTP_PORT = new Param(SECTION_VLC, "recHttpPort");
  public static final Param VLC_REC_MUX = new Param(SECTION_VLC, "recMux");
  public static final Param VLC_REC_PRETIME = new Param(SECTION_VLC, "recPreTime");
  public static final Param VLC_REC_POSTTIME = new Param(SECTION_VLC, "recPostTime");
  public static final Param VLC_REC_AMUX = new Param(SECTION_VLC, "recAudioMux");
  public static final Param VLC_REC_ARATE = new Param(SECTION_VLC, "recAudioBitrate");
  public static final Param VLC_AUTORESTART = new Param(SECTION_VLC, "AutoRestart");
  public static final Param LCD_DISPLAY = new Param(SECTION_VLC, "displayLCD");
  public static final Param VLC_OVERLAY_ACTIVATED = new Param(SECTION_VLC, "OverlayActivated");
  public static final Param VLC_PROFIL = new Param(SECTION_VLC, "profil");
  public static final Param LIBVLC_NAME = new Param(SECTION_VLC, "LibName");
  public static final Param LIBVLC_PATH = new Param(SECTION_VLC, "LibPath");
  public static final Param LIBVLC_PLUGIN_PATH = new Param(SECTION_VLC, "LibPluginPath");
  public static final Param LIBVLC_VOUT = new Param(SECTION_VLC, "LibVout");
  public static final Param LIBVLC_EXTRA_OPTIONS = new Param(SECTION_VLC, "LibExpertOptions");

  // TV

  public static final String SECTION_TV = "TV";
  /**
   * The single key of the TV section.
   */
  public static final Param TV_BOUQUET = new Param(SECTION_TV, "Bouquet");


  // METEO

  public static final String SECTION_WEATHER = "Meteo";
  /**
   * Both weather keys share the "Meteo" section.
   */
  public static final Param WEATHER_DEP = new Param(SECTION_WEATHER, "Departement");
  public static final Param WEATHER_REGION = new Param(SECTION_WEATHER, "Region");

  // Services

  public static final String SECTION_SERVICES = "Services";
  /**
   * General service settings; the accessor the caller picks decides how a value is read, so a key
   * read with getInt must hold a decimal integer or NumberFormatException follows.
   */
  public static final Param SERVICES_VIDEO_EXT = new Param(SECTION_SERVICES, "VideoExt");
  public static final Param SERVICES_MUSIC_EXT = new Param(SECTION_SERVICES, "MusicExt");
  public static final Param SERVICES_IMAGE_EXT = new Param(SECTION_SERVICES, "ImageExt");
  public static final Param SERVICES_VIDEO_DIRS = new Param(SECTION_SERVICES, "VideoDirs");
  public static final Param SERVICES_MUSIC_DIRS = new Param(SECTION_SERVICES, "MusicDirs");
  public static final Param SERVICES_IMAGE_DIRS = new Param(SECTION_SERVICES, "ImageDirs");
  public static final Param SERVICES_STEREO_MODE = new Param(SECTION_SERVICES, "StereoMode");
  public static final Param SERVICES_UPDATE_TIME = new Param(SECTION_SERVICES, "UpdateTime");
  public static final Param SERVICES_FILTER_SYNCHRO = new Param(SECTION_SERVICES, "FilterSynchro");
  public static final Param SERVICES_PROMPT = new Param(SECTION_SERVICES, "Prompt");
  public static final Param SERVICES_WELCOME_VIDEO = new Param(SECTION_SERVICES, "WelcomeVideo");
  public static final Param SERVICES_WELCOME_IMG = new Param(SECTION_SERVICES, "WelcomeImage");
  public static final Param SERVICES_SKINDIR = new Param(SECTION_SERVICES, "Skindir2");
  public static final Param SERVICES_IMAGE_CACHE_SIZE = new Param(SECTION_SERVICES, "ImageCacheSize");
  public static final Param SERVICES_GESTION_ERREURS = new Param(SECTION_SERVICES, "GestionErreurs");
  public static final Param SERVICES_MULTIMEDIA_DIR = new Param(SECTION_SERVICES, "MultimediaDir");

  // Remote Access

  public static final String SECTION_REMOTE_ACCESS = "RemoteAccess";
  /**
   * Remote access keys; like every other Param they are read and written through the same
   * UserConfig/MMPConfig lookup, with no separate handling.
   */
  public static final Param REMOTE_ACCESS_ACTIVATED = new Param(SECTION_REMOTE_ACCESS, "distantAccessActivated");
  public static final Param REMOTE_ACCESS_LOGIN = new Param(SECTION_REMOTE_ACCESS, "login");
  public static final Param REMOTE_ACCESS_PASS = new Param(SECTION_REMOTE_ACCESS, "password");
  public static final Param REMOTE_V_A_BITRATE = new Param(SECTION_REMOTE_ACCESS, "video_audioBitrate");
  public static final Param REMOTE_V_V_BITRATE = new Param(SECTION_REMOTE_ACCESS, "video_videoBitrate");
  public static final Param REMOTE_VIDEO_SCALE = new Param(SECTION_REMOTE_ACCESS, "video_videoScale");
  public static final Param REMOTE_VCODEC = new Param(SECTION_REMOTE_ACCESS, "Vcodec");
  public static final Param REMOTE_ACODEC = new Param(SECTION_REMOTE_ACCESS, "Acodec");
  public static final Param REMOTE_APROTOCOL = new Param(SECTION_REMOTE_ACCESS, "AProtocol");
  public static final Param REMOTE_AMUXER = new Param(SECTION_REMOTE_ACCESS, "AMuxer");
  public static final Param REMOTE_TRANSCODE = new Param(SECTION_REMOTE_ACCESS, "transcode");
  public static final Param REMOTE_MUSIC_A_BITRATE = new Param(SECTION_REMOTE_ACCESS, "music_audioBitrate");
  public static final Param REMOTE_MUSIC_A_CODEC = new Param(SECTION_REMOTE_ACCESS, "music_audioCodec");
  public static final Param REMOTE_WEB_MEDIA_PLAYER = new Param(SECTION_REMOTE_ACCESS, "webmediaplayer");
  public static final Param REMOTE_V_WIDTH = new Param(SECTION_REMOTE_ACCESS, "video_width");
  public static final Param REMOTE_V_HEIGHT = new Param(SECTION_REMOTE_ACCESS, "video_height");
  public static final Param REMOTE_V_CANVAS_WIDTH = new Param(SECTION_REMOTE_ACCESS, "video_canvas_width");
  public static final Param REMOTE_V_CANVAS_HEIGHT = new Param(SECTION_REMOTE_ACCESS, "video_canvas_height");
  public static final Param REMOTE_V_FPS = new Param(SECTION_REMOTE_ACCESS, "video_fps");

  // Directory

  public static final String SECTION_DIR = "Directory";
  /**
   * The same "MediaSearch" name also appears under the Repository section; because the sections
   * differ, the two Params are unequal and address separate values.
   */
  public static final Param DIR_MEDIA_SEARCH = new Param(SECTION_DIR, "MediaSearch");
  public static final Param DIR_VLC_SEARCH = new Param(SECTION_DIR, "VlcSearch");

  // FreeNav

  public static final String FREE_NAV = "FreeNav";
  /**
   * Two FreeNav keys; the constant name is kept as spelled.
   */
  public static final Param FREE_NAV_RECUSRIVE = new Param(FREE_NAV, "recursive");
  public static final Param FREE_NAV_RANDOM = new Param(FREE_NAV, "random");

  // OPTIONS

  public static final String OPTIONS = "Options";
  /**
   * Options keys whose constant names and property names often differ, e.g.
   * OPTIONS_VIDEO_BRIGHTNESS maps to "denc_brightness".
   */
  public static final Param OPTIONS_HOME_DIR = new Param(OPTIONS, "HomeDir");
  public static final Param OPTIONS_HTTPPORT = new Param(OPTIONS, "HttpPort");
  public static final Param OPTIONS_VIDEO_OUTPUT_SCALE = new Param(OPTIONS, "videoOutputScale");
  public static final Param OPTIONS_VIDEO_OUTPUT_SCALE_CONVERSION = new Param(OPTIONS, "display_scaling");
  public static final Param OPTIONS_VIDEO_BRIGHTNESS = new Param(OPTIONS, "denc_brightness");
  public static final Param OPTIONS_VIDEO_CONTRAST = new Param(OPTIONS, "denc_contrast");
  public static final Param OPTIONS_VIDEO_SATURATION = new Param(OPTIONS, "denc_saturation");
  public static final Param OPTIONS_VIDEO_ASPECT_RATIO = new Param(OPTIONS, "display_aspect_ratio");
  /**
   * The property name is wrapped onto the next line but is one literal.
   */
  public static final Param OPTIONS_VIDEO_ASPECT_RATIO_CONVERSION = new Param(OPTIONS,
      "display_aspect_ratio_conversion");
  public static final Param OPTIONS_VIDEO_OUTPUT_MODE = new Param(OPTIONS, "display_video_output");
  public static final Param OPTIONS_IPTCPATTERN = new Param(OPTIONS, "IPTCPattern");
  public static final Param OPTIONS_MP3PATTERN = new Param(OPTIONS, "MP3Pattern");
  public static final Param OPTIONS_ANTIALIAS = new Param(OPTIONS, "AntiAlias");
  public static final Param OPTIONS_IHM_SKIN = new Param(OPTIONS, "IhmSkin2");
  public static final Param OPTIONS_MUSIC_DISPLAY_COVER = new Param(OPTIONS, "MusicDisplayCover");
  public static final Param OPTIONS_MUSIC_DISPLAY_FROM_CURRENT = new Param(OPTIONS,
      "MusicDisplayPicturesFromCurrentDirectory");
  public static final Param OPTIONS_MUSIC_DISPLAY_FROM_SPEC = new Param(OPTIONS,
      "MusicDisplayPicturesFromSpecificDirectory");
  public static final Param OPTIONS_MUSIC_FILEFILTER = new Param(OPTIONS, "MusicDisplayPicturesFileFilter");
  public static final Param OPTIONS_MUSIC_LYRICS = new Param(OPTIONS, "MusicRetrieveLyrics");
  public static final Param OPTIONS_MUSIC_LYRICS_DIR = new Param(OPTIONS, "MusicLyricsDirectory");
  public static final Param OPTIONS_RECAUTOSTOPCOMPUTER = new Param(OPTIONS, "RecAutoStopComputer");

  // SLIDESHOW

  public static final String SLIDESHOW = "SlideShow";
  /**
   * Slideshow keys; "Activated" is also a name under FTPFBHD, but the section keeps them apart.
   */
  public static final Param SLIDESHOW_ADAPTED_TO_MUSIC = new Param(SLIDESHOW, "AdaptedToMusicActivated");
  public static final Param SLIDESHOW_DELAY = new Param(SLIDESHOW, "Delay");
  public static final Param SLIDESHOW_ACTIVATED = new Param(SLIDESHOW, "Activated");
  public static final Param SLIDESHOW_EXCLUDE_PREFIX = new Param(SLIDESHOW, "ExcludePrefix");
  public static final Param SLIDESHOW_PATH = new Param(SLIDESHOW, "Path");
  public static final Param SLIDESHOW_GOOGLE = new Param(SLIDESHOW, "Google");
  public static final Param SLIDESHOW_MUSIC_ACTIVATED = new Param(SLIDESHOW, "MusicActivated");
  public static final Param SLIDESHOW_FULLSCREEN = new Param(SLIDESHOW, "FullScreen");


  // FTP FBHD

  public static final String FTPFBHD = "FTPFBHD";
  /**
   * FTPFBHD and FTPFREEBOXHD both use the name "Passwd"; the section makes them two distinct
   * Params and two separate stored values.
   */
  public static final Param FTP_ACTIVATED = new Param(FTPFBHD, "Activated");
  public static final Param FTP_PASSWD = new Param(FTPFBHD, "Passwd");
  public static final Param FTP_HOST = new Param(FTPFBHD, "Host");

  // SUBTITLES

  public static final String SUBTITLES = "SUBTITLE";
  /**
   * The name "SIZE" is written in upper case while the neighbouring names are not; it is passed to
   * the stores exactly as written.
   */
  public static final Param SUBTITLES_COLOR = new Param(SUBTITLES, "Color");
  public static final Param SUBTITLES_SIZE = new Param(SUBTITLES, "SIZE");
  public static final Param SUBTITLES_MARGIN = new Param(SUBTITLES, "Margin");

  // IHM

  public static final String IHM = "IHM";
  /**
   * Interface settings: a sound flag, the active player and one tree entry per media category.
   */
  public static final Param IHM_SOUND = new Param(IHM, "Sound");
  public static final Param IHM_ACTIVEPLAYER = new Param(IHM, "ActivePlayer");
  public static final Param IHM_ARBORESCENCE_MUSIQUE = new Param(IHM, "ArborescenceMusique");
  public static final Param IHM_ARBORESCENCE_PHOTO = new Param(IHM, "ArborescencePhoto");
  public static final Param IHM_ARBORESCENCE_FILM = new Param(IHM, "ArborescenceFilm");
  public static final Param IHM_ARBORESCENCE_WEBCLIPS = new Param(IHM, "ArborescenceWebClips");
  public static final Param IHM_ARBORESCENCE_FREEBOXTV = new Param(IHM, "ArborescenceFreeBoxTV");
  public static final Param IHM_ARBORESCENCE_PODCAST = new Param(IHM, "ArborescencePodcast");
  public static final Param IHM_ARBORESCENCE_WEBRADIO = new Param(IHM, "ArborescenceWebRadio");
  public static final Param IHM_ARBORESCENCE_WEBTV = new Param(IHM, "ArborescenceWebTV");
  public static final Param IHM_ARBORESCENCE_WEBVIDEOSTREAM = new Param(IHM, "ArborescenceWebVideoStream");
  public static final Param IHM_ARBORESCENCE_RSS = new Param(IHM, "ArborescenceRSS");
  public static final Param IHM_ARBORESCENCE_TELESITE = new Param(IHM, "ArborescenceTeleSite");

  // REPOSITORY

  public static final String REPOSITORY = "Repository";
  /**
   * Ten numbered import slots, MediaImport0 through MediaImport9, next to the transfer, export and
   * search keys.
   */
  public static final Param REPOSITORY_TRANSFERT = new Param(REPOSITORY, "MusicTransfert");
  public static final Param REPOSITORY_MEDIAEXPORT = new Param(REPOSITORY, "MediaExport");
  public static final Param REPOSITORY_MEDIA_IMPORT0 = new Param(REPOSITORY, "MediaImport0");
  public static final Param REPOSITORY_MEDIA_IMPORT1 = new Param(REPOSITORY, "MediaImport1");
  public static final Param REPOSITORY_MEDIA_IMPORT2 = new Param(REPOSITORY, "MediaImport2");
  public static final Param REPOSITORY_MEDIA_IMPORT3 = new Param(REPOSITORY, "MediaImport3");
  public static final Param REPOSITORY_MEDIA_IMPORT4 = new Param(REPOSITORY, "MediaImport4");
  public static final Param REPOSITORY_MEDIA_IMPORT5 = new Param(REPOSITORY, "MediaImport5");
  public static final Param REPOSITORY_MEDIA_IMPORT6 = new Param(REPOSITORY, "MediaImport6");
  public static final Param REPOSITORY_MEDIA_IMPORT7 = new Param(REPOSITORY, "MediaImport7");
  public static final Param REPOSITORY_MEDIA_IMPORT8 = new Param(REPOSITORY, "MediaImport8");
  public static final Param REPOSITORY_MEDIA_IMPORT9 = new Param(REPOSITORY, "MediaImport9");
  public static final Param REPOSITORY_MEDIA_SEARCH = new Param(REPOSITORY, "MediaSearch");

  // FTP FREEBOXHD

  public static final String FTPFREEBOXHD = "FTPFREEBOXHD";
  /**
   * A second FTP section with its own password, last directory and keep-password keys.
   */
  public static final Param FTPFREEBOXHD_PASSWD = new Param(FTPFREEBOXHD, "Passwd");
  public static final Param FTPFREEBOXHD_LASTDIR = new Param(FTPFREEBOXHD, "LastDir");
  public static final Param FTPFREEBOXHD_KEEP_PWD = new Param(FTPFREEBOXHD, "KeepPwd");

  // DVD

  public static final String DVD = "DVD";
  /**
   * DVD drive plus its audio and subpicture keys.
   */
  public static final Param DVD_DRIVE = new Param(DVD, "Drive");
  public static final Param DVD_AUDIO = new Param(DVD, "AUDIO");
  public static final Param DVD_SPU = new Param(DVD, "SPU");

  // CDDA

  public static final String CDDA = "CDDA";
  /**
   * The one key of the CDDA section.
   */
  public static final Param CDDA_DRIVE = new Param(CDDA, "Drive");

  // BREAKDOWN

  public static final String BREAKDOWN = "BREAKDOWN";
  /**
   * The one key of the BREAKDOWN section.
   */
  public static final Param BREAKDOWN_HIGHSCORE = new Param(BREAKDOWN, "HighScore");

  // VIDEOSEARCH

  public static final String VIDEOSEARCH = "VIDEOSEARCH";
  /**
   * Two keys of the VIDEOSEARCH section.
   */
  public static final Param KEEPVID_PREFIX = new Param(VIDEOSEARCH, "KeepVidPrefixSite");
  public static final Param TVZONE_PREFIX = new Param(VIDEOSEARCH, "TvZonePrefixSite");


  /**
   * A user value hides the MMPConfig value for the same key; e.g. if MMPConfig has "8080" for a
   * port and the user store has "9090", this returns "9090".
   */
  public static String getString(final String section, final String name) throws IllegalArgumentException
  {
    String s = UserConfig.shareInstance().getProperty(section, name);
    if (s == null)
      s = MMPConfig.shareInstance().getProperty(section, name);
    // unknownConf always throws, so control reaches the return only with a non-null string.
    if (s == null)
      unknownConf(section, name);

    return s;
  }


  public static boolean getBool(final String section, final String name) throws IllegalArgumentException
  {
    // Boolean.valueOf yields true only for "true" ignoring case; "yes" or "1" give false, while a
    // missing key still throws IllegalArgumentException from getString.
    return Boolean.valueOf(getString(section, name));
  }


  public static int getInt(final String section, final String name) throws IllegalArgumentException
  {
    // "8080" parses to 8080; " 8080" with a space, or an empty value, throws
    // NumberFormatException.
    return Integer.parseInt(getString(section, name));
  }


  public static String getString(final Param param) throws IllegalArgumentException
  {
    // The Param overloads only unpack section and name and delegate, so they behave exactly like
    // the string forms.
    return getString(param.getSection(), param.getName());
  }


  public static boolean getBool(final Param param) throws IllegalArgumentException
  {
    return getBool(param.getSection(), param.getName());
  }


  public static int getInt(final Param param) throws IllegalArgumentException
  {
    return getInt(param.getSection(), param.getName());
  }


  /**
   * The new value is compared with the MMPConfig value, not with the current user value. With a
   * fallback of "8080", setting "8080" deletes the user entry and reads fall back, while setting
   * "9090" stores it. When MMPConfig has no value, equals(null) is false and the value is always
   * stored. value must be non-null because equals is called on it.
   */
  public static void set(final String section, final String name, final String value)
  {
    final String s = MMPConfig.shareInstance().getProperty(section, name);
    if (value.equals(s))
    {
      UserConfig.shareInstance().remove(section, name);
    }
    else
    {
      UserConfig.shareInstance().set(section, name, value);
    }
  }


  /**
   * The int is turned into text first, so the default comparison is textual: a fallback of "080"
   * differs from "80" and is stored as an override.
   */
  public static void set(final String section, final String name, final int value)
  {
    set(section, name, Integer.toString(value));
  }


  /**
   * Boolean.toString gives lower-case "true" or "false", so a fallback written as "TRUE" never
   * matches and is stored as an override.
   */
  public static void set(final String section, final String name, final boolean value)
  {
    set(section, name, Boolean.toString(value));
  }


  public static void set(final Param param, final String value)
  {
    set(param.getSection(), param.getName(), value);
  }


  /**
   * The typed Param setters convert to text the same way as the string-keyed ones.
   */
  public static void set(final Param param, final int value)
  {
    set(param.getSection(), param.getName(), Integer.toString(value));
  }


  public static void set(final Param param, final boolean value)
  {
    set(param.getSection(), param.getName(), Boolean.toString(value));
  }


  public static void save() throws IOException
  {
    // Only the user store is written; MMPConfig values are never saved from here.
    UserConfig.shareInstance().dump();
  }


  /**
   * For callers that cannot handle IOException: a failure is printed, passed to
   * Erreur.creationErreur and its stack trace dumped, then the method returns normally.
   */
  public static void saveSilently()
  {
    try
    {
      save();
    }
    catch (final IOException e)
    {
      System.out.println("Impossible to save user config");
      Erreur.creationErreur("Impossible de sauvegarder la configuration", e, Cause.UNKOWN, 4, true);
      e.printStackTrace();
    }
  }


  /**
   * Declared void but always throws, which is what lets getString treat a missing key as an error.
   */
  private static void unknownConf(final String section, final String name) throws IllegalArgumentException
  {
    throw new IllegalArgumentException("Parameter '" + name + "' in section [" + section + "] has not been set");
  }

  /**
   * An immutable section/name pair; equals and hashCode compare by value, so two separately built
   * Params with the same strings are interchangeable, for example as map keys.
   */
  public static class Param
  {
    private final String section;
    private final String name;

    public Param(final String section, final String name)
    {
      super();
      this.section = section;
      this.name = name;
    }

    public String getSection()
    {
      return section;
    }

    public String getName()
    {
      return name;
    }

    @Override
    public int hashCode()
    {
      // Mixes the two string hashes in int arithmetic, which wraps on overflow; Params equal under
      // equals have equal hashes.
      return section.hashCode() * 23 + name.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      // A non-Param argument, including null, is unequal.
      if (!(obj instanceof Param))
        return false;
      final Param o = (Param) obj;

      // Each field is checked both ways, so two null sections, or two null names, count as equal
      // and a null never equals a non-null.
      if (this.section == null && o.section != null)
        return false;
      if (this.section != null && !this.section.equals(o.section))
        return false;

      if (this.name == null && o.name != null)
        return false;
      if (this.name != null && !this.name.equals(o.name))
        return false;

      return true;
    }
  }

}
