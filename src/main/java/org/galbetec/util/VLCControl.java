/*
 * Drives an external VLC process through its local HTTP interface. It starts VLC with options
 * taken from configuration, checks that VLC answers, writes a temporary m3u playlist for the
 * requested media, then asks VLC to add the playlist from the application's own HTTP server. The
 * process handle, the pending-restart flag and the detected VLC version are static, so every
 * instance and subclass shares them. The output address, server address, output port, profile and
 * one-shot start options belong to each instance. The play methods build the m3u through
 * createPlayList and writeM3U, then call playPlayList, which runs decideRestart, ensureVLCStarted
 * and addMrl in that order. ThreadedVLCControl runs the play calls on new threads, and
 * LocalVLCControl writes every entry with a local UDP output chain.
 */
package org.galbetec.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.galbetec.HomePlayer;
import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.vod.VODStream;

public class VLCControl
{
    /**
     * Base failure for playlist building and VLC dialog; VLCStartException extends it, so a catch
     * of VLCException also receives start failures.
     */
    public static class VLCException extends Exception
    {

        private static final long serialVersionUID = 5420373093132866701L;

        public VLCException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public VLCException(String message)
        {
            super(message);
        }
    }

    /**
     * Thrown when the process cannot be launched (startVLC) or never answers on its HTTP port
     * (forceVLCStarted).
     */
    public static class VLCStartException extends VLCException
    {

        private static final long serialVersionUID = -212664357725543724L;

        public VLCStartException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public VLCStartException(String message)
        {
            super(message);
        }
    }

    /**
     * Extends Exception directly, not VLCException, so it always needs its own catch;
     * getVLCExeFile throws it when no executable can be located.
     */
    public static class VLCConfigException extends Exception
    {

        private static final long serialVersionUID = 1382679641288886500L;

        public VLCConfigException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public VLCConfigException(String message)
        {
            super(message);
        }
    }

    public static String getPort()
    {
        return HPConf.getString(HPConf.VLC_HTTP_PORT);
    }

    /**
     * Any configuration error is turned into false, so callers can test the executable without
     * handling VLCConfigException.
     */
    public boolean isGoodVLCExe() {
        try {
            File exeVlc = getVLCExeFile();
            if (exeVlc.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (VLCConfigException e) {
            return false;
        }
    }

    /**
     * Creates the shared instance on the first call; later calls return the stored object.
     */
    public static VLCControl shareInstance()
    {
        if (instance == null)
        {
            instance = new VLCControl();
        }
        return instance;
    }

    /**
     * The new ThreadedVLCControl copies only the profile; its out address, server address and port
     * keep their defaults (null, null, 1234), while the static process and version stay shared
     * with this instance.
     */
    public VLCControl getUnsynchronizedInstance()
    {
        VLCControl vlccontrol = new ThreadedVLCControl();
        vlccontrol.setVlcProfil(this.getVlcProfil());
        return vlccontrol;
    }

    /**
     * Returns a fresh LocalVLCControl with default fields, so its profile is "v4" whatever this
     * instance uses.
     */
    public VLCControl getLocalInstance()
    {
        return new LocalVLCControl();
    }

    /**
     * Handle of the VLC launched by this JVM, or null when none was launched or kill cleared it;
     * isVLCStarted reports false while it is null, even if some VLC answers on the port.
     */
    private static Process vlcprocess = null;

    /**
     * One-shot request to relaunch VLC on the next start; forceVLCStarted clears it before it
     * restarts.
     */
    private static boolean restartNextTime = false;

    /**
     * Null selects writeFBM3U for every entry; a non-null value selects writeBrowserM3U and makes
     * playMedia and playMedias also write hp.m3u under webapps/ROOT.
     */
    private String outAddress = null;

    /**
     * Host placed in the action URLs of the web playlist; null falls back to 127.0.0.1.
     */
    private String serverAddress = null;

    /**
     * Destination port used in the browser sout chains and in the udp MRL built by playDVB.
     */
    private int outPort = 1234;

    /**
     * Name of the directory under /vlc-profil from which getOptions reads option files; the "v4"
     * and "v5" prefixes also change startVLC and playDVD.
     */
    private String vlcProfil = "v4";

    /**
     * Static, read from configuration once at class load; "unknown" makes ensureVLCStarted probe
     * first, and each successful start overwrites it with the text of version.html.
     */
    private static String vlcVersion = HPConf.getString(HPConf.VLC_VERSION);

    private static VLCControl instance = null;

    /**
     * Extra command-line options for the next launch only; writeFBM3U sets "--repeat" for WEBTV
     * and WEBRadio items, and while it is non-null keepsRunningVLC is false, so the next start
     * relaunches VLC with them.
     */
    private String volatilleInitOptions = null;

    /**
     * Without an owned process it sends a shutdown through the control page, reaching any VLC
     * answering on the port; with one it destroys the process, waits up to 5 seconds and clears
     * the handle.
     */
    public void kill()
    {
        if (vlcprocess == null)
        {
            action("control=shutdown");
        }
        else
        {
            vlcprocess.destroy();
            // The next VLC must not find the dying one still answering on the HTTP port.
            try
            {
                vlcprocess.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored for the caller, and the handle is still cleared
                // below.
                Thread.currentThread().interrupt();
            }
            vlcprocess = null;
        }
    }

    /**
     * Uses the configured path first, then the /vlc/vlc.exe resource on the classpath; the
     * exception is thrown only when both are missing.
     */
    public File getVLCExeFile() throws VLCConfigException
    {
        String exe = HPConf.getString(HPConf.VLC_EXE);
        File vlcExeFile = new File(exe);
        // The resource URL path is passed through IOUtil.filePath before becoming a File, as
        // startVLC does with the absolute path.
        if (!vlcExeFile.exists()) {
            URL urlVlcExe = this.getClass().getResource("/vlc/vlc.exe");
            if (urlVlcExe == null) {
                throw new VLCConfigException(
                        "Impossible to find the VLC executable file : "
                                + vlcExeFile + " do not exist");
            }
            vlcExeFile = new File(IOUtil.filePath(urlVlcExe.getPath()));
        }
        return vlcExeFile;
    }

    /**
     * Static, so a request made through any instance forces the next forceVLCStarted on every
     * instance to kill and relaunch VLC even when it answers.
     */
    public static void restartNextTime()
    {
        restartNextTime = true;
    }

    /**
     * Started means both that this JVM owns a process and that info.html returns a page; a missing
     * reply yields false.
     */
    public boolean isVLCStarted()
    {
        if (vlcprocess == null)
        {
            return false;
        }
        String status = IOUtil.loadURLPage("http://127.0.0.1:" + getPort() + "/info.html");
        if (status != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns "unknown" both when no process is owned and when the page cannot be read; otherwise
     * the trimmed page text.
     */
    public String getStreamState()
    {
        if (vlcprocess == null)
        {
            return "unknown";
        }
        String status = IOUtil.loadURLPage("http://127.0.0.1:" + getPort()
                + "/streamstate.html");
        return status == null ? "unknown" : status.trim();
    }

    public void ensureVLCStarted() throws VLCStartException, VLCConfigException
    {
        // An "unknown" version triggers a probe first. initVLCVersion starts VLC, reads its
        // version, kills it and stores the version. forceVLCStarted then starts VLC again with the
        // version known, which affects the options chosen in startVLC.
        // One start at a time: the process is shared by every instance, threaded ones included.
        synchronized (VLCControl.class)
        {
            if (getVlcVersion().equals("unknown"))
            {
                initVLCVersion();
            }
            forceVLCStarted();
        }
    }

    /**
     * An answering VLC is kept only when keepsRunningVLC allows it; otherwise VLC is killed,
     * relaunched and polled. Up to 11 polls with 10 sleeps of 300 ms run, so a VLC that never
     * answers fails after about 3 seconds plus request time.
     */
    private void forceVLCStarted() throws VLCStartException, VLCConfigException
    {
        boolean isStarted = isVLCStarted();
        if (isStarted && keepsRunningVLC())
        {
            return;
        }
        // Cleared before the restart so that one request causes one relaunch; startVLC may set it
        // again when it consumes one-shot options.
        if (restartNextTime)
        {
            restartNextTime = false;
        }
        // With no owned process this sends the HTTP shutdown, so a VLC that this JVM did not
        // launch is asked to quit before the new launch takes the port.
        kill();
        startVLC();
        int count = 0;
        while (!isVLCStarted())
        {
            // count is checked before the increment: failures at counts 0 to 9 sleep and retry,
            // and the failure seen at count 10 throws.
            if (count++ >= 10)
            {
                throw new VLCStartException(
                        "VLC doesn't seem to have started successfully : 10 tries to dialog with it failed");
            }
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                // With the flag restored, each later sleep throws at once, so the remaining polls
                // run back to back and the wait shrinks.
                Thread.currentThread().interrupt();
            }
        }
        // The stored version becomes "unknown" when version.html gives nothing, and the next
        // ensureVLCStarted then probes again.
        setVlcVersion(getVersion());
    }

    /**
     * Reads the version page of the running VLC; a missing reply is mapped to "unknown" rather
     * than null, matching the value ensureVLCStarted tests for.
     */
    private String getVersion()
    {
        String version = IOUtil.loadURLPage("http://127.0.0.1:" + getPort()
                + "/version.html");
        return version == null ? "unknown" : version.trim();
    }

    /**
     * Any exception, a start failure included, makes it return false instead of throwing;
     * ensureVLCStarted then calls forceVLCStarted, where a start failure surfaces. Whatever
     * version is then held, "unknown" included, is written to configuration and saved.
     */
    public boolean initVLCVersion() throws VLCStartException, VLCConfigException
    {
        try
        {
            forceVLCStarted();
            kill();
            HPConf.set(HPConf.VLC_VERSION, getVlcVersion());
            HPConf.saveSilently();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The command line is the executable path, then the configured option pattern passed through
     * StringUtil.applyConfig with "VLC3", then version and profile adjustments, then any one-shot
     * options. It is printed, launched with IOUtil.exec, and its output streams are copied to
     * System.out.
     */
    public void startVLC() throws VLCStartException, VLCConfigException
    {
        File vlcExeFile = getVLCExeFile();
        String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
        // On a Mac a configured .app bundle is replaced by the binary inside it, because the
        // bundle directory cannot be run directly.
        if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) {
            vlcpath = vlcpath + "/Contents/MacOS/VLC";
        }

        String optionsPattern = HPConf.getString(HPConf.VLC_CMD_OPTION);
        String optionsCmd = StringUtil.applyConfig(optionsPattern, "VLC3");

        // If http is not the main interface it is added as an extra one, since all control goes
        // through the HTTP pages; if it is the main one, an extra http entry is removed so it is
        // not requested twice. Only the exact text "--extraintf=http " with its trailing space is
        // removed.
        if (!HPConf.getString(HPConf.VLC_INTF).equals("http"))
        {
            optionsCmd = "--extraintf=http " + optionsCmd;
        }
        else
        {
            optionsCmd = StringUtil.gsub(optionsCmd, "--extraintf=http ", "");
        }

        // compareToIgnoreCase compares character by character, not as version numbers: "0.9.1" and
        // "0.8.6e" rank at or above "0.8.6d", while "0.8.6c" ranks below.
        if (!getVlcVersion().equals("unknown") && getVlcVersion().compareToIgnoreCase("0.8.6d") >= 0)
        {
            optionsCmd += " --m3u-extvlcopt";
        }
        // Only the exact texts with a trailing space are removed, so the v5 profile runs without
        // these size limits only when the pattern spells them that way.
        if (getVlcProfil().startsWith("v5"))
        {
            optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxwidth=720 ", "");
            optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxheight=576 ", "");
        }
        vlcpath += " " + optionsCmd;
        // One-shot options are used once; restartNextTime is set so that the next play relaunches
        // VLC without them.
        if (volatilleInitOptions != null) {
            vlcpath += " " + volatilleInitOptions;
            volatilleInitOptions = null;
            restartNextTime();
        }
        System.out.println("VLC command line : ");
        System.out.println(vlcpath);
        try
        {
            vlcprocess = IOUtil.exec(vlcpath);
            // Nothing is written to VLC's standard input, so it is closed at once.
            vlcprocess.getOutputStream().close();
            // Two threads copy VLC's stdout and stderr to System.out, so the process is not left
            // with unread output pipes.
            new Thread(new StreamCopier(new BufferedInputStream(vlcprocess
                    .getInputStream()), System.out), "VLC stdout dumper").start();
            new Thread(new StreamCopier(new BufferedInputStream(vlcprocess
                    .getErrorStream()), System.out), "VLC stderr dumper").start();
        }
        catch (IOException e)
        {
            // The failure is reported through Erreur and then rethrown, so forceVLCStarted stops
            // before polling.
            Erreur.creationErreur(
                    "Erreur lors du d\u00e9marrage de VLC.",
                    e, Cause.UNKOWN, 4, true);
            throw new VLCStartException("Error starting VLC", e);
        }
    }

    /**
     * After playPlayList returns, the session records neither a current media nor a current
     * playlist.
     */
    public void playM3U(File m3ufile) throws VLCException, VLCConfigException
    {
        playPlayList(m3ufile.getAbsolutePath());
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
    }

    /**
     * Every play method writes this same file in the user's home, so each play overwrites the
     * playlist of the previous one.
     */
    public static File getFreePlayerFile()
    {
        return new File(IOUtil.getHPUserHome(), "freeplayer.m3u");
    }

    /**
     * Writes one entry to freeplayer.m3u, and also to hp.m3u when an out address is set, then
     * plays and records the session state. A Playlist is recorded through its items as the current
     * playlist; any other item becomes the current media. Each play is added to the last-played
     * list.
     */
    public void playMedia(MediaItem item) throws VLCException, VLCConfigException
    {
        File tmpm3u = getFreePlayerFile();
        File tmpwebm3u = new File(IOUtil
                .getRessourceFilePath("/webapps/ROOT"),
                "hp.m3u");
        try
        {
            PrintStream m3u = createPlayList(tmpm3u);
            try
            {
                // The finally blocks close each stream even when writeM3U throws, so the file is
                // released before the catch below reports the failure.
                writeM3U(m3u, item);
            }
            finally
            {
                m3u.close();
            }
            if (outAddress != null)
            {
                PrintStream webm3u = createPlayList(tmpwebm3u);
                try
                {
                    writeM3U(webm3u, item);
                }
                finally
                {
                    webm3u.close();
                }
            }
        }
        catch (IOException e)
        {
            Erreur.creationErreur(
                    "Erreur lors de la construction du fichier m3u temporaire "
                            + tmpm3u, e, Cause.UNKOWN, 4,
                    true);
            // A write failure is reported through Erreur and rethrown, so nothing is played and
            // the session is left unchanged.
            throw new VLCException(
                    "Impossible to build the temporary m3u file "
                            + tmpm3u, e);
        }
        playPlayList(tmpm3u.getAbsolutePath());
        if (item instanceof Playlist)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", ((Playlist) item).getItems());
        }
        else
        {
            HPSession.set("CURRENT_MEDIA", item);
            HPSession.set("CURRENT_PLAYLIST", null);
        }
        LastPlayed.addFileToLastPlayed(item);
    }

    /**
     * freeplayer.m3u receives the full entry of every item, while hp.m3u receives one link per
     * item that tells VLC to play the matching playlist node. Each item must be a MediaItem, or
     * the cast throws ClassCastException.
     */
    public void playMedias(List items) throws VLCException, VLCConfigException
    {
        String hpwebPath = "/skins/hpweb";
        File tmpm3u = getFreePlayerFile();
        File tmpwebm3u = new File(IOUtil
                .getRessourceFilePath("/webapps/ROOT"),
                "hp.m3u");
        String webItemList = null;
        try
        {
            PrintStream m3u = createPlayList(tmpm3u);
            try
            {
                for (int i = 0; i < items.size(); i++)
                {
                    MediaItem item = (MediaItem) items.get(i);
                    writeM3U(m3u, item);
                }
            }
            finally
            {
                m3u.close();
            }
            if (outAddress != null)
            {
                PrintStream webm3u = createPlayList(tmpwebm3u);
                int firstNodeID = 5;

                // Called here so that the node numbering below sees the same restart decision that
                // playPlayList will act on; with a restart pending, keepsRunningVLC is false and
                // numbering starts at 5.
                decideRestart();
                if (isVLCStarted() && keepsRunningVLC())
                {
                    VLCInfo info = getInfo();

                    // New entries are appended after the current playlist, so their node ids start
                    // past it. With first node id 3 and 4 items already queued, the first new item
                    // is 8, the next 9, and so on. When VLC is not running, or this play restarts
                    // it, numbering starts at 5.
                    firstNodeID = Integer.parseInt(info.getFirstNodeID())
                            + info.getCurrentPlayList().size() + 1;
                }
                for (int i = 0; i < items.size(); i++)
                {
                    MediaItem item = (MediaItem) items.get(i);
                    webItemList = "http://"
                            + (serverAddress != null ? serverAddress : "127.0.0.1")
                            + ":" + HomePlayer.getHttpPort() + hpwebPath + "/action.jsp"
                            + "?next=http://"
                            + (serverAddress != null ? serverAddress : "127.0.0.1") + ":1234"
                            + "&playlist=1&control=play&item=" + (i + firstNodeID);
                    createWEBPlaylistItem(webm3u, item.getTitle(), webItemList);
                }
                webm3u.close();
            }
        }
        catch (IOException e)
        {
            Erreur.creationErreur(
                    "Erreur lors de la construction du fichier m3u temporaire "
                            + tmpm3u, e, Cause.UNKOWN, 4,
                    true);
            throw new VLCException(
                    "Impossible to build the temporary m3u file "
                            + tmpm3u, e);
        }
        playPlayList(tmpm3u.getAbsolutePath());
        HPSession.set("CURRENT_MEDIA", null);
        // new Vector copies the list, so later changes to the caller's list do not alter the
        // recorded session playlist.
        HPSession.set("CURRENT_PLAYLIST", new Vector(items));
    }

    /**
     * Steps run in this order: settle the restart decision, make sure VLC runs, set the audio
     * delay when sound redirect is on, then ask VLC to add the playlist.
     */
    private void playPlayList(String playlist) throws VLCStartException, VLCConfigException
    {
        decideRestart();
        ensureVLCStarted();
        // The configured delay goes to VLC's audio-desync variable through setvar.html, so it
        // applies to the VLC that ensureVLCStarted just left running.
        if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) 
        {
            IOUtil.loadURLPage("http://127.0.0.1:" + getPort() +
                    "/setvar.html?var=audio-desync&value=" +
                    HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
        }
        addMrl();
    }

    /**
     * When no restart is pending, reads the "AutoRestart" setting in section "VLC3", which
     * defaults to true except on Windows; once true, the flag stays set until forceVLCStarted
     * clears it, so with the setting on every play relaunches VLC.
     */
    private static void decideRestart()
    {
        if (!restartNextTime)
        {
            restartNextTime = UserConfig.shareInstance().get("VLC3", "AutoRestart",
                    !IOUtil.isWin());
        }
    }

    /**
     * Whether a VLC that answers is kept by the next start: this JVM owns it, and neither a
     * restart nor one-shot start options are pending.
     */
    private boolean keepsRunningVLC()
    {
        return vlcprocess != null && !restartNextTime && volatilleInitOptions == null;
    }

    /**
     * Wraps the given stream in an auto-flushing ISO-8859-1 PrintStream and writes one title line
     * and one URL line; the returned wrapper writes through to the same stream.
     */
    public PrintStream createWEBPlaylistItem(PrintStream tmpm3u, String itemName,
            String action) throws IOException
    {
        PrintStream m3u = new PrintStream(tmpm3u, true, "ISO-8859-1");
        m3u.println("#EXTINF:0," + itemName);
        m3u.println(action);
        return m3u;
    }

    /**
     * Static value: reading it through any instance gives the version shared by all instances.
     */
    public String getVlcVersion()
    {
        return vlcVersion;
    }

    /**
     * Writes the static field, so the version changes for every instance at once.
     */
    public void setVlcVersion(String version)
    {
        vlcVersion = version;
    }

    /**
     * Asks VLC to fetch the playlist from the application's HTTP server under the name that
     * getFreePlayerFile uses. The URL is encoded with urlEncodeSys when the version contains
     * "0.8.5-test" or "0.8.4", and with urlEncode otherwise.
     */
    public void addMrl()
    {
        String version = getVlcVersion();
        
        // to connect back to homeplayer http server
        String playlist = "http://127.0.0.1:" + HomePlayer.getHttpPort()
                + "/freeplayer.m3u";
        String playpath = version.indexOf("0.8.5-test") == -1
                && version.indexOf("0.8.4") == -1 ? WebUtil.urlEncode(playlist) : WebUtil.urlEncodeSys(playlist);
        System.out.println("play mrl "+ playpath);
        IOUtil.loadURLPage("http://127.0.0.1:" + getPort() + "/add.html?control=add&mrl="
                + playpath);
    }

    /**
     * Affects only later writeM3U calls: null chooses the set-top output chain, and any value
     * chooses browser streaming to this address.
     */
    public void setOutAddress(String address)
    {
        outAddress = address;
    }

    /**
     * Used only in the action links that playMedias writes to hp.m3u.
     */
    public void setServerAddress(String address)
    {
        serverAddress = address;
    }

    /**
     * Used in the sout chains of writeBrowserM3U and in the udp MRL of playDVB.
     */
    public void setOutPort(int port)
    {
        outPort = port;
    }

    /**
     * Reads the whole file /vlc-profil/<profile>/<optionfile> as ISO-8859-1 text; with profile
     * "v4" and "film.m3u" that is /vlc-profil/v4/film.m3u. Any failure prints a message and
     * returns "", so a missing file leaves an empty line in the playlist.
     */
    protected String getOptions(String optionfile)
    {
        try
        {
            String opPath = IOUtil.getRessourceFilePath("/vlc-profil/"
                    + getVlcProfil() + "/" + optionfile);
            FileInputStream fSrc = new 
                            FileInputStream(opPath);

            byte[] buffer = new byte[fSrc.available()];
            try
            {
                fSrc.read(buffer);
            }
            finally
            {
                fSrc.close();
            }
            return new String(buffer, "ISO-8859-1");
        }
        catch (Exception e)
        {
            System.out.println("Unable to load options: " + optionfile);
            return "";
        }
    }

    /**
     * Copies the playlist's text as UTF-8 into the m3u after dropping its first line, since
     * createPlayList has already written a header.
     */
    protected void copyM3U(PrintStream m3u, Playlist playlist)
        throws IOException
    {
        BufferedReader reader = playlist.getBufferReader();
        try
        {
            Writer out = new OutputStreamWriter(m3u, "UTF-8");
            // skip the playlist's header line
            reader.readLine();
            StreamUtils.copy(reader, out);
            // The writer buffers, so flushing is needed before returning; it is not closed, which
            // leaves m3u open for the caller.
            out.flush();
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Writes one entry for direct output when no out address is set: title, subtitle options for a
     * film with a subtitle file, one sout chain, the option file chosen from the media type, then
     * the MRL.
     */
    protected void writeFBM3U(PrintStream m3u, MediaItem item) throws IOException
    {
        // The one-shot "--repeat" makes keepsRunningVLC false, so the ensureVLCStarted that
        // follows the playlist write relaunches VLC with it.
        if (item instanceof WEBTV || item instanceof WEBRadio) {
            volatilleInitOptions = "--repeat";
        }
        String playpath = item.getPlayPath();
        String subTitleFile = null;
        m3u.println("#EXTINF:0," + item.getTitle());
        String options = "";
        boolean transcodeDefined = false;
        if (item instanceof Film)
        {
            subTitleFile = SubtitleUtil.getSubTitleFile(playpath);
            if (subTitleFile != null)
            {
                m3u.println("#EXTVLCOPT:sub-file=" + subTitleFile);
                m3u.println("#EXTVLCOPT:subsdec-align=0");
                m3u.println("#EXTVLCOPT:freetype-effect=3");
                m3u.println("#EXTVLCOPT:sub-fps=0");
                m3u.println("#EXTVLCOPT:sub-delay=0");
                String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
                String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
                String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);
                m3u.println("#EXTVLCOPT:freetype-color=" + fcolor);
                m3u.println("#EXTVLCOPT:sub-margin=" + margin);
                m3u.println("#EXTVLCOPT:freetype-fontsize=" + fsize);
                m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");
                // With sound redirect on, the duplicate chain is written here and transcodeDefined
                // keeps the later block from writing a second sout line.
                if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) {
                        m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
                        transcodeDefined = true;
                }
            }
        }
        // Picks the class whose lowercased name names the option file: films ending in .ps, .mpeg,
        // .mpg or .mkv use FreeBoxTV's options, VODStream items use WEBVideoStream's, and every
        // other item uses its own class.
        Class itemClass = item.getClass();
        if (item instanceof Film) {
            String lpath = playpath.toLowerCase();
            if (lpath.endsWith(".ps") || lpath.endsWith(".mpeg") ||
                    lpath.endsWith(".mpg") || lpath.endsWith(".mkv")) {
                itemClass = FreeBoxTV.class;
            }
        } else if (item instanceof VODStream) {
            itemClass = WEBVideoStream.class;
        }

        // Strips the package and lowercases, so org.galbetec.data.Film gives "film" and a
        // VODStream mapped to WEBVideoStream gives "webvideostream".
        String optfilename = StringUtil.gsub(itemClass
                .getName(), itemClass.getPackage().getName() + ".",
                "");
        optfilename = optfilename.toLowerCase();
        // Tests the item itself, not the remapped class; a FreeBoxTV title containing "h264" or
        // "bas debit" gives "freeboxtvh264".
        if (item instanceof FreeBoxTV) {
          if (item.getTitle().indexOf("h264") != -1 ||
              item.getTitle().indexOf("bas debit") != -1) {
            optfilename += "h264";
          }
        }
        // The plain file is used when stereo mode is on with sound redirect off, and always for
        // photos; otherwise the "dolby" variant, for example "filmdolby.m3u".
        if ((HPConf.getBool(HPConf.SERVICES_STEREO_MODE) &&
                !HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) ||
                optfilename.equals("photo"))
        {
            options = getOptions(optfilename + ".m3u");
        }
        else
        {
            options = getOptions(optfilename + "dolby.m3u");
            // For an .avi on the dolby path, audio whose codec text lacks "AC3" is transcoded to
            // a52 at 448; if AVIInfo cannot read the file, only a message is printed and the entry
            // goes on without these lines.
            if (playpath.toLowerCase().endsWith(".avi")) {
                AVIInfo info = new AVIInfo();
                try {
                    info.initAVIInfo(playpath);
                    if (info.getCodecAudio().indexOf("AC3") == -1) {
                        // transcode non-AC3 audio to a52
                        m3u.println("#EXTVLCOPT:sout-transcode-ab=448");
                        m3u.println("#EXTVLCOPT:sout-transcode-acodec=a52");
                    }
                } catch (Exception e) {
                    System.out.println("Unabale to read AVIInfo.");
                }
            }
        }
        
        // Without a chain already written, sound redirect gets the duplicate chain, any class
        // other than FreeBoxTV gets the std transcode chain, and FreeBoxTV, including films
        // remapped to it, gets no sout line.
        if (!transcodeDefined) {
          if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) {
              m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
          } else if (itemClass != FreeBoxTV.class) {
              m3u.println("#EXTVLCOPT:sout=#transcode:std");
          }
        }
        
        // The option file text follows the sout line; when getOptions failed this prints an empty
        // line.
        m3u.println(options);
        // Photos are played through VLC's fake input: the file is named as the fake-file option
        // and the MRL is "fake:" plus the path.
        if (item instanceof Photo)
        {
            m3u.println("#EXTVLCOPT:fake-file=" + playpath);
            m3u.println("fake:" + playpath);
        }
        else
        {
            // For a WEBRadio whose play path has this rtsp prefix, everything after the first "&"
            // in getPath becomes an extra option line: "x&foo=bar" gives "#EXTVLCOPT:foo=bar".
            // Without an "&", indexOf returns -1 and the whole path is used.
            if (item instanceof WEBRadio &&
                    playpath.startsWith("rtsp://mafreebox"))
            {
                int index=item.getPath().indexOf("&");
                m3u.println("#EXTVLCOPT:"+
                        item.getPath().substring(index+1,
                                item.getPath().length()));
            }
            m3u.println(playpath);
        }
    }

    /**
     * Writes one entry that streams to outAddress, building the sout chain from the REMOTE
     * settings; the chain depends on the media type, on the access protocol and on whether
     * transcoding is on.
     */
    protected void writeBrowserM3U(PrintStream m3u, MediaItem item)
        throws IOException
    {
        String playpath = item.getPlayPath();
        int audioBitrate = HPConf.getInt(HPConf.REMOTE_V_A_BITRATE);
        int videoBitrate = HPConf.getInt(HPConf.REMOTE_V_V_BITRATE);
        int videoScale = HPConf.getInt(HPConf.REMOTE_VIDEO_SCALE);
        // The percentage becomes a one-decimal factor with a dot whatever the system locale: 50
        // gives "0.5", and 125 gives "1.2" because DecimalFormat rounds half to even.
        String videoScaleStr = new DecimalFormat("0.0", new DecimalFormatSymbols(
                Locale.US)).format(videoScale / 100.f);
        String videoCodec = HPConf.getString(HPConf.REMOTE_VCODEC);
        String audioCodec = HPConf.getString(HPConf.REMOTE_ACODEC);
        String accessProtocol = HPConf.getString(HPConf.REMOTE_APROTOCOL);
        String accessMuxer = HPConf.getString(HPConf.REMOTE_AMUXER);
        boolean isTranscode = HPConf.getBool(HPConf.REMOTE_TRANSCODE);
        int musicAudioBitrate = HPConf.getInt(HPConf.REMOTE_MUSIC_A_BITRATE);
        String musicAudioCodec = HPConf.getString(HPConf.REMOTE_MUSIC_A_CODEC);
        int width = HPConf.getInt(HPConf.REMOTE_V_WIDTH);
        int height = HPConf.getInt(HPConf.REMOTE_V_HEIGHT);
        String fps = HPConf.getString(HPConf.REMOTE_V_FPS);
        // The x264 encoder settings are added only in the Film and FreeBoxTV transcode chains.
        boolean isX264 = videoCodec.equals("h264");

        // Audio items: rtp sends to outAddress on port 1234 and writes the session description to
        // hp.sdp under webapps/ROOT; udp sends to outAddress:outPort; any other protocol gets a
        // destination with no host, such as "dst=:1234". Transcoding here is audio only, in
        // stereo.
        if (item instanceof Music || item instanceof WEBRadio)
        {
            if (accessProtocol.equals("rtp"))
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "acodec=" + musicAudioCodec + ","
                                        + "ab=" + musicAudioBitrate + "," + "channels=2"
                                        + "}:rtp{dst=" + outAddress + ",port=1234"
                                        + ",sdp=file://"
                                        + IOUtil.getRessourceFilePath("/webapps/ROOT")
                                        + "/hp.sdp}" : "rtp{dst=" + outAddress
                                        + ",port=1234" + ",sdp=file://"
                                        + IOUtil.getRessourceFilePath("/webapps/ROOT")
                                        + "/hp.sdp}"));
            }
            else if (accessProtocol.equals("udp"))
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "acodec=" + musicAudioCodec + ","
                                        + "ab=" + musicAudioBitrate + ","
                                        + "channels=2" + "}:std{access="
                                        + accessProtocol + "," + "mux=" + accessMuxer
                                        + "," + "dst=" + outAddress + ":" + outPort
                                        + "}" : "std{access=" + accessProtocol + ","
                                        + "mux=" + accessMuxer + "," + "dst=" + outAddress
                                        + ":" + outPort + "}"));
            }
            else
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "acodec=" + musicAudioCodec + ","
                                        + "ab=" + musicAudioBitrate + "," + "channels=2"
                                        + "}:std{access=" + accessProtocol + ","
                                        + "mux=" + accessMuxer + "," + "dst=" + ":"
                                        + outPort + "}" : "std{access=" + accessProtocol
                                        + "," + "mux=" + accessMuxer + "," + "dst=" + ":"
                                        + outPort + "}"));
            }
        }
        else if (item instanceof Film || item instanceof FreeBoxTV)
        {
            if (accessProtocol.equals("rtp"))
            {
                if (isTranscode)
                {
                    m3u.println("#EXTVLCOPT:sout=#transcode{"
                            + (width != -1 ? "width=" + width + "," : "")
                            + (height != -1 ? "height=" + height + "," : "")
                            + (!fps.equals("") ? "fps=" + fps + "," : "")
                            + (isX264 ? "venc=x264{me=dia,subme=1,"
                                    + "a nalyse=none,bframes=0,b-adapt=none,"
                                    + "chroma-me=none,merange=1}," : "") + "vcodec="
                            + videoCodec + "," + "vb=" + videoBitrate + "," + "scale="
                            + videoScaleStr + "," + "acodec=" + audioCodec + ","
                            + "ab=" + audioBitrate + "," + "channels=2"
                            + "}:rtp{dst=" + outAddress + ",port=1234" + ",sdp=file://"
                            + IOUtil.getRessourceFilePath("/webapps/ROOT") + "/hp.sdp}");
                }
                else
                {
                    m3u.println("#EXTVLCOPT:sout=#rtp{dst=" + outAddress + ",port=1234"
                            + ",sdp=file://"
                            + IOUtil.getRessourceFilePath("/webapps/ROOT") + "/hp.sdp}");
                }
            }
            else
            {
                if (isTranscode)
                {
                    m3u.println("#EXTVLCOPT:sout=#transcode{"
                            + (width != -1 ? "width=" + width + "," : "")
                            + (height != -1 ? "height=" + height + "," : "")
                            + (!fps.equals("") ? "fps=" + fps + "," : "")
                            + (isX264 ? "venc=x264{me=dia,subme=1,"
                                    + "a nalyse=none,bframes=0,b-adapt=none,"
                                    + "chroma-me=none,merange=1}," : "") + "vcodec="
                            + videoCodec + "," + "vb=" + videoBitrate + "," + "scale="
                            + videoScaleStr + "," + "acodec=" + audioCodec + ","
                            + "ab=" + audioBitrate + "," + "channels=2" + "}:std{access="
                            + accessProtocol + "," + "mux=" + accessMuxer + ","
                            + "dst=" + outAddress + ":" + outPort + "}");
                }
                else
                {
                    m3u.println("#EXTVLCOPT:sout=#std{access=" + accessProtocol + ","
                            + "mux=" + accessMuxer + "," + "dst=" + outAddress + ":"
                            + outPort + "}");
                }
            }
        }
        else if (item instanceof WEBTV)
        {
            // WEBTV items take the same three protocol branches as audio, with video settings
            // added to the transcode chain.
            if (accessProtocol.equals("rtp"))
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "vcodec=" + videoCodec + ","
                                        + "vb=" + videoBitrate + "," + "scale="
                                        + videoScaleStr + "," + "acodec="
                                        + audioCodec + "," + "acodec="
                                        + musicAudioCodec + "," + "ab="
                                        + musicAudioBitrate + "," + "channels=2"
                                        + "}:rtp{dst=" + outAddress + ",port="
                                        + "1234" + ",sdp=file://"
                                        + IOUtil.getRessourceFilePath("/webapps/ROOT")
                                        + "/hp.sdp" + "}" : "rtp{dst=" + outAddress
                                        + ",port=" + "1234" + ",sdp=file://"
                                        + IOUtil.getRessourceFilePath("/webapps/ROOT")
                                        + "/hp.sdp" + "}"));
            }
            else if (accessProtocol.equals("udp"))
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "vcodec=" + videoCodec + ","
                                        + "vb=" + videoBitrate + "," + "scale="
                                        + videoScaleStr + "," + "acodec="
                                        + audioCodec + "," + "acodec="
                                        + musicAudioCodec + "," + "ab="
                                        + musicAudioBitrate + "," + "channels=2"
                                        + "}:std{" + "access=" + accessProtocol + ","
                                        + "mux=" + accessMuxer + "," + "dst="
                                        + outAddress + ":" + outPort + "}" : "std{"
                                        + "access=" + accessProtocol + "," + "mux="
                                        + accessMuxer + "," + "dst=" + outAddress + ":"
                                        + outPort + "}"));
            }
            else
            {
                m3u.println("#EXTVLCOPT:sout=#"
                        + (isTranscode
                                ? "transcode{" + "vcodec=" + videoCodec + ","
                                        + "vb=" + videoBitrate + "," + "scale="
                                        + videoScaleStr + "," + "acodec="
                                        + audioCodec + "," + "acodec="
                                        + musicAudioCodec + "," + "ab="
                                        + musicAudioBitrate + "," + "channels=2"
                                        + "}:std{" + "access=" + accessProtocol + ","
                                        + "mux=" + accessMuxer + "," + "dst=" + ":"
                                        + outPort + "}" : "std{" + "access="
                                        + accessProtocol + "," + "mux=" + accessMuxer
                                        + "," + "dst=" + ":" + outPort + "}"));
            }
        }
        else
        {
            // Other items: only .mov, .m4v, .flv and .mp4 paths can be transcoded; everything else
            // is sent unchanged to outAddress:outPort.
            if (playpath.toLowerCase().endsWith(".mov") ||
                    playpath.toLowerCase().endsWith(".m4v") ||
                    playpath.toLowerCase().endsWith(".flv") || 
                    playpath.toLowerCase().endsWith(".mp4"))
            {
                if (isTranscode)
                {
                    m3u.println("#EXTVLCOPT:sout=#transcode{" + "vcodec=" + videoCodec + ","
                            + "vb=" + videoBitrate + "," + "scale=" + videoScaleStr + ","
                            + "acodec=" + audioCodec + "," + "ab=" + audioBitrate + ","
                            + "channels=2" + "}:std{" + "access=" + accessProtocol + ","
                            + "mux=" + accessMuxer + "," + "dst=" + outAddress + ":"
                            + outPort + "}");
                }
                else
                {
                    m3u.println("#EXTVLCOPT:sout=#std{" + "access=" + accessProtocol + ","
                            + "mux=" + accessMuxer + "," + "dst=" + outAddress + ":"
                            + outPort + "}");
                }
            }
            else
            {
                m3u.println("#EXTVLCOPT:sout=#std{" + "access=" + accessProtocol + ","
                        + "mux=" + accessMuxer + "," + "dst=" + outAddress + ":" + outPort
                        + "}");
            }
        }
        // Both caching options are written for every browser entry, whatever the item type.
        m3u.println("#EXTVLCOPT:http-caching=4000");
        m3u.println("#EXTVLCOPT:mms-caching=4000");
        if (item instanceof Photo)
        {
            m3u.println("#EXTVLCOPT:fake-file=" + playpath);
            m3u.println("fake:" + playpath);
        }
        else
        {
            if (item instanceof WEBRadio &&
                    playpath.startsWith("rtsp://mafreebox"))
            {
                int index=item.getPath().indexOf("&");
                m3u.println("#EXTVLCOPT:"+
                        item.getPath().substring(index+1, item.getPath().length()));
            }
            m3u.println(playpath);
        }
    }

    /**
     * Playlists are copied as they are; other items are written for the set-top output when
     * outAddress is null and for browser streaming otherwise. Subclasses that override this change
     * what every play method writes.
     */
    protected void writeM3U(PrintStream m3u, MediaItem item) throws IOException
    {
        if (item instanceof Playlist)
        {
            copyM3U(m3u, (Playlist) item);
        }
        else
        {
            if (outAddress == null)
            {
                writeFBM3U(m3u, item);
            }
            else
            {
                writeBrowserM3U(m3u, item);
            }
        }
    }

    /**
     * Creates or truncates the file and writes the #EXTM3U header; the stream flushes on each
     * println and the caller must close it.
     */
    public PrintStream createPlayList(File tmpm3u) throws IOException
    {
        PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u), true, "UTF-8");
        m3u.println("#EXTM3U");
        return m3u;
    }

    /**
     * Returns an empty VLCInfo when VLC is not started, so callers can read the info without
     * checking first; otherwise VLCInfo.load, which may throw.
     */
    public VLCInfo getInfo() throws VLCException
    {
        if (!isVLCStarted())
        {
            return new VLCInfo();
        }
        return VLCInfo.load();
    }

    /**
     * The query string goes to vlccontrol.html unchanged and the reply is ignored; kill sends
     * "control=shutdown" this way.
     */
    public void action(String action)
    {
        IOUtil.loadURLPage("http://127.0.0.1:" + getPort() + "/vlccontrol.html?" + action);
    }

    /**
     * url is relative to VLC's HTTP root and gets no encoding here.
     */
    public String getHtmlVLC(String url)
    {
        return IOUtil.loadURLPage("http://127.0.0.1:" + getPort() + "/" + url);
    }

    /**
     * On Windows, "D" becomes "D:" and "D:\" becomes "D:/". The option file is dvdpc.m3u with
     * sound redirect, else dvddolby.m3u when ac3mod, else dvd.m3u. audio and spu must not be null;
     * an empty string means no choice.
     */
    public void playDVD(String drive, boolean ac3mod, int audioID, String audio, String spu)
            throws VLCException, VLCStartException, VLCConfigException
    {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        ensureVLCStarted();
        if (IOUtil.isWin())
        {
            if (drive.indexOf(':') < 0)
            {
                drive += ":";
            }
            else
            {
                drive = drive.replace('\\', '/');
            }
        }
        if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) 
        {
            IOUtil.loadURLPage("http://127.0.0.1:" + getPort() +
                    "/setvar.html?var=audio-desync&value=" +
                    HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));

        }
        File tmpm3u = getFreePlayerFile();
        try
        {
            PrintStream m3u = createPlayList(tmpm3u);
            m3u.println("#EXTINF:0,DVD");
            String options = getOptions(HPConf.getBool(HPConf.VLC_SOUND_REDIRECT) ? "dvdpc.m3u"
                    : ac3mod ? "dvddolby.m3u" : "dvd.m3u");
            m3u.println(options);
            m3u.println("#EXTVLCOPT:sout-transcode-scodec=dvbs");
            // A positive audioID wins over a language and is converted from one-based to
            // zero-based: 2 becomes audio-track=1.
            if (audioID > 0)
            {
                m3u.println("#EXTVLCOPT:audio-track=" + (audioID - 1));
            }
            else if (!audio.equals(""))
            {
                audio = audio.toLowerCase();
                // Language codes are lowercased, and "en" is widened to "eng"; other codes pass
                // unchanged.
                if (audio.equals("en"))
                {
                    audio = "eng";
                }
                m3u.println("#EXTVLCOPT:audio-language=" + audio);
            }
            if (!spu.equals(""))
            {
                spu = spu.toLowerCase();
                if (spu.equals("en"))
                {
                    spu = "eng";
                }
                m3u.println("#EXTVLCOPT:sub-language=" + spu);
                // With a "v4" profile, subtitles also switch video transcoding to mp2v at 9600
                // with the subtitle overlay.
                if (getVlcProfil().startsWith("v4"))
                {
                    m3u.println("#EXTVLCOPT:sout-transcode-vcodec=mp2v");
                    m3u.println("#EXTVLCOPT:sout-transcode-vb=9600");
                    m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");
                }
            }
            m3u.println("dvdsimple://" + drive);
            m3u.close();
        }
        catch (IOException e)
        {
            Erreur.creationErreur(
                    "Erreur lors de la construction du fichier m3u temporaire "
                            + tmpm3u, e, Cause.UNKOWN, 4,
                    true);
            throw new VLCException(
                    "Impossible to build the temporary m3u file "
                            + tmpm3u, e);
        }
        // playPlayList checks the restart decision and ensureVLCStarted again, so VLC may be
        // relaunched after the DVD playlist is written.
        playPlayList(tmpm3u.getAbsolutePath());
    }

    public void playCD(String drive) throws VLCException, VLCStartException, VLCConfigException {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        ensureVLCStarted();
        File tmpm3u = getFreePlayerFile();
        Vector items = new Vector();
        try
        {
            PrintStream m3u = createPlayList(tmpm3u);
            String tdrive = (IOUtil.isWin())? drive + ":" : drive;
            String [] tracks = new File(tdrive).list();
            for(int i=0;tracks != null && i < tracks.length; i++)
            {   
              Music music = new Music();
              music.setTitle("Audio CD - Track "+(i+1));
              music.setPath("cdda://"+tdrive+ "@" +(i+1));
              writeM3U(m3u, music);
              items.add(music);
            }
            if ((tracks == null || tracks.length == 0) && (!IOUtil.isWin()))
            {
              Music music = new Music();
              music.setTitle("Audio CD -All Tracks ");
              music.setPath("cdda://"+tdrive+"@0");
              writeM3U(m3u, music);
              items.add(music);
            }
            m3u.close();
        }
        catch (IOException e)
        {
            Erreur.creationErreur(
                    "Erreur lors de la construction du fichier m3u temporaire "
                            + tmpm3u, e, Cause.UNKOWN, 4,
                    true);
            throw new VLCException(
                    "Impossible to build the temporary m3u file "
                            + tmpm3u, e);
        }
        playPlayList(tmpm3u.getAbsolutePath());
        // The track items are recorded only after playing; the current media stays null from the
        // start of the method.
        HPSession.set("CURRENT_PLAYLIST", items);
    }

    public void playDVB(String host, boolean transcode)
            throws VLCStartException, VLCConfigException
    {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        String ipAdresse = "";
        ensureVLCStarted();
        if (host.equals("") || host.equals("localhost"))
        {
            ipAdresse = "";
        }
        else
        {
            ipAdresse = host;
        }
        if (!transcode)
        {
            IOUtil
                    .loadURLPage("http://127.0.0.1:8081/playdvb.html?mrl="
                            + WebUtil.urlEncode("udp:@" + ipAdresse + ":" + outPort));
        }
        else
        {
            IOUtil.loadURLPage("http://127.0.0.1:8081/playtransdvb.html?mrl="
                    + WebUtil.urlEncode("udp:@" + ipAdresse + ":" + outPort));
        }
    }

    /**
     * The drive letter gets ":" on Windows only; the MRL is URL-encoded before being sent.
     */
    public void playCDROM(String drive) throws VLCStartException, VLCConfigException
    {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        ensureVLCStarted();
        if (IOUtil.isWin()) {
            IOUtil.loadURLPage("http://127.0.0.1:8081/playdvd.html?mrl="
                    + WebUtil.urlEncode("dvdsimple://" + drive + ":"));
        } else {
            IOUtil.loadURLPage("http://127.0.0.1:8081/playdvd.html?mrl="
                    + WebUtil.urlEncode("dvdsimple://" + drive));
        }
    }

    /**
     * Windows uses a dshow MRL naming both devices at 320x240; other systems use a v4l MRL with
     * fixed norm, frequency, size, channel and audio settings.
     */
    public void playWebcam(String audioDevicePath, String videoDevicePath)
            throws VLCStartException, VLCConfigException
    {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        ensureVLCStarted();
        if (IOUtil.isWin())
        {
            IOUtil
                    .loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl="
                            + WebUtil
                                    .urlEncode("dshow:// dshow-vdev="
                                            + videoDevicePath + " dshow-adev="
                                            + audioDevicePath + " dshow-size=" + "320x240"));
        }
        else
        {
            IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl="
                    + WebUtil.urlEncode("v4l:" + videoDevicePath + ""
                            + ":norm=secam:frequency=543250:size=320x240:channel=0:adev="
                            + audioDevicePath + ":audio=0"));
        }
    }

    /**
     * Sends exactly the same requests as playWebcam.
     */
    public void playDevice(String audioDevicePath, String videoDevicePath)
        throws VLCStartException, VLCConfigException
    {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        ensureVLCStarted();
        if (IOUtil.isWin())
        {
            IOUtil
                    .loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl="
                            + WebUtil
                                    .urlEncode("dshow:// dshow-vdev="
                                            + videoDevicePath + " dshow-adev="
                                            + audioDevicePath + " dshow-size=" + "320x240"));
        }
        else
        {
            IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl="
                    + WebUtil.urlEncode("v4l:" + videoDevicePath + ""
                            + ":norm=secam:frequency=543250:size=320x240:channel=0:adev="
                            + audioDevicePath + ":audio=0"));
        }
    }
    
    //---- inner classes section
    
    
    private static class ThreadedVLCControl extends VLCControl
    {
      
      /**
       * Every override here sets the session state at once, runs the base method on a new thread
       * and returns; failures are only printed, so callers never see them.
       */
      public void playCD(final String drive)
      {
        HPSession.set("CURRENT_MEDIA", null);
        HPSession.set("CURRENT_PLAYLIST", null);
        // Each call starts its own thread; concurrent calls are serialized only while starting
        // VLC, inside ensureVLCStarted, and they still write the same freeplayer.m3u.
        new Thread()
        {
            public void run()
            {
                try
                {
                    ThreadedVLCControl.super.playCD(drive);
                }
                catch (VLCException e)
                {
                    e.printStackTrace();
                }
                catch (VLCConfigException e)
                {
                    e.printStackTrace();
                }
            }
        }
        .start();
      }
        
        public void playDVD(final String drive, final boolean ac3mod, final int audioID, final String audio,
                final String spu)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playDVD(drive, ac3mod, audioID, audio, spu);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }
        
        public void playCDROM(final String drive)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playCDROM(drive);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        public void playDVB(final String host, final boolean transcode)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playDVB(host, transcode);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        public void playDevice(final String audioDevicePath, final String videoDevicePath)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playDevice(audioDevicePath, videoDevicePath);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        public void playWebcam(final String audioDevicePath, final String videoDevicePath)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playWebcam(audioDevicePath, videoDevicePath);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        public void playM3U(final File m3ufile)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playM3U(m3ufile);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        public void playMedia(final MediaItem item)
        {
            // The item is recorded before playing; the base method then records it again, or
            // replaces it with the playlist's items when the item is a Playlist.
            HPSession.set("CURRENT_MEDIA", item);
            HPSession.set("CURRENT_PLAYLIST", null);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playMedia(item);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

        /**
         * Takes a Vector, so it overloads playMedias(List) rather than overriding it; Java picks
         * it only when the call's static receiver type is ThreadedVLCControl and the argument's
         * static type is Vector.
         */
        public void playMedias(final Vector items)
        {
            HPSession.set("CURRENT_MEDIA", null);
            HPSession.set("CURRENT_PLAYLIST", items);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ThreadedVLCControl.super.playMedias(items);
                    }
                    catch (VLCException e)
                    {
                        e.printStackTrace();
                    }
                    catch (VLCConfigException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            .start();
        }

    }
    
    private static class LocalVLCControl extends VLCControl
    {
        protected void writeM3U(PrintStream m3u, MediaItem item) throws IOException
        {
            // Every exception is printed and swallowed, so callers never receive an IOException
            // from here and may find a partial entry in the file.
            try
            {
                m3u.println("#EXTINF:0," + item.getTitle());
                String options = "";
    
                String subTitleFile = null;
                if (item instanceof Film)
                {
                    subTitleFile = SubtitleUtil.getSubTitleFile(item.getPlayPath());
                    if (subTitleFile != null)
                    {
                        m3u.println("#EXTVLCOPT:sub-file=" + subTitleFile);
                        m3u.println("#EXTVLCOPT:subsdec-align=0");
                        m3u.println("#EXTVLCOPT:freetype-effect=3");
                        m3u.println("#EXTVLCOPT:sub-fps=0");
                        m3u.println("#EXTVLCOPT:sub-delay=0");
                        String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
                        String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
                        String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);
                        m3u.println("#EXTVLCOPT:freetype-color=" + fcolor);
                        m3u.println("#EXTVLCOPT:sub-margin=" + margin);
                        m3u.println("#EXTVLCOPT:freetype-fontsize=" + fsize);
                        // Films with subtitles are transcoded with the subtitle overlay before the
                        // UDP output; the generic chain below is written only without subtitles.
                        m3u
                                .println("#EXTVLCOPT:sout=#transcode{scale=1,soverlay}:duplicate{dst=std{access=udp,mux=ts,url=127.0.0.1:1234}}");
                    }
                    // Uses film.m3u when stereo mode is on and sound redirect is off,
                    // filmdolby.m3u otherwise.
                    options = getOptions(HPConf.getBool(HPConf.SERVICES_STEREO_MODE)
                            && !HPConf.getBool(HPConf.VLC_SOUND_REDIRECT) ? "film.m3u"
                            : "filmdolby.m3u");
                }
                else
                {
                    // Other items use their lowercased class name without package, so a Playlist
                    // item reads playlist.m3u here instead of being copied as writeM3U in the base
                    // class does.
                    String optfilename = StringUtil.gsub(item.getClass()
                            .getName(), item.getClass().getPackage().getName() + ".",
                            "");
                    optfilename = optfilename.toLowerCase();
                    options = getOptions(optfilename + ".m3u");
                }
                // A film with subtitles keeps its own output chain, which overlays them.
                if (subTitleFile == null)
                    m3u.println("#EXTVLCOPT:sout=#transcode:std{access=udp,mux=ts,dst=127.0.0.1:1234}");
    
                m3u.println(options);
                // Written for every entry, after the option file text.
                m3u.println("#EXTVLCOPT:sout-udp-caching=300");
                if (item instanceof Photo)
                {
                    m3u.println("#EXTVLCOPT:fake-file=" + item.getPlayPath());
                    m3u.println("fake:" + item.getPlayPath());
                }
                else
                {
                    m3u.println(item.getPlayPath());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds the session playlist to VLC one item at a time, polling VLC's state every 1.5 seconds
     * and adding the next entry when the current one ends or stalls.
     */
    private class LocalVLCControlThread extends Thread
    {
        /**
         * Set by start and cleared by setGoOn(false); the loop checks it before each poll.
         */
        private boolean goOn;

        public void start()
        {
            // Set before the thread starts, so a setGoOn(false) made earlier is overridden here.
            this.goOn = true;
            super.start();
        }

        public void run()
        {
            try
            {
                ensureVLCStarted();
                // The list must be a Vector; a null or a list of another type ends the run through
                // the catch below.
                Vector items = (Vector) HPSession.get("CURRENT_PLAYLIST");
                int pos = 0;
                int lastTime = -1;
                // true for the first round, so the first item is added without waiting for a
                // playing state.
                boolean forceNext = true;
                while (pos < items.size() && goOn)
                {
                    Thread.sleep(1500);
                    VLCInfo info = getInfo();
                    // && binds tighter than ||, so the item advances when VLC is playing with a
                    // known length and at most one unit remains, or when forceNext is set.
                    if ((info.getState().equals("playing") && info.getCurrentPlayLength() != 0) &&
                            (info.getCurrentPlayLength() - info.getCurrentPlayTime() <= 1) ||
                            (forceNext))
                    {
                        MediaItem nitem = (MediaItem) items.elementAt(pos);
                        File tmpm3u = getFreePlayerFile();
                        try
                        {
                            PrintStream m3u = createPlayList(tmpm3u);
                            // writeM3U is the enclosing instance's method, so that instance's
                            // outAddress, or its override, decides the entry format.
                            writeM3U(m3u, nitem);
                            m3u.close();
                        }
                        catch (IOException e)
                        {
                            Erreur.creationErreur(
                                    "Erreur lors de la construction du fichier m3u temporaire "
                                            + tmpm3u, e, Cause.UNKOWN,
                                    4, true);
                            throw new VLCException(
                                    "Impossible to build the temporary m3u file "
                                            + tmpm3u, e);
                        }
                        // addMrl is called without the restart check, so the running VLC keeps
                        // playing and receives the new entry.
                        addMrl();
                        pos++;
                        forceNext = false;
                    }
                    else
                    {
                        int count = 0;
                        // While the reported play time equals lastTime, it polls again every 1.5
                        // seconds; the check at count 5 comes on the sixth poll, about 9 seconds
                        // in, and sets forceNext so the next round adds the next item.
                        while (lastTime == info.getCurrentPlayTime())
                        {
                            Thread.sleep(1500);
                            info = getInfo();
                            if (count == 5)
                            {
                                forceNext = true;
                                break;
                            }
                            count++;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Setting false stops the loop before its next poll; the poll already sleeping finishes
         * first.
         */
        public void setGoOn(boolean goOn)
        {
            this.goOn = goOn;
        }
    }

  public String getVlcProfil() {
    return vlcProfil;
  }

  /**
   * Changes which option directory getOptions reads and the "v4" and "v5" branches in startVLC and
   * playDVD; getUnsynchronizedInstance copies this value into its new instance.
   */
  public void setVlcProfil(String vlcProfil) {
    this.vlcProfil = vlcProfil;
  }

}
