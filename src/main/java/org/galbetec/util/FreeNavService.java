/*
 * Browses the local file system and, when FTP is enabled in the configuration, a remote FTP
 * server, to list drives, folders, media files and icons for the navigation screens. A path that
 * starts with the FTP server path is handled as a URL through FTPBrowser; any other path is
 * handled as a local File. Windows .lnk shortcuts are resolved through Shortcut and returned in
 * place of the file they point to. File kinds come from the extension arrays loaded from HPConf in
 * the constructor, and the same arrays drive listing, icon choice and MediaItem creation.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.gif.GIFEncoder;
import org.galbetec.util.java.FilenameFilterByPattern;

/**
 * Service that browse the file system and return informations about it. Give
 * to the user the possibility to query the filesystem.
 */
public class FreeNavService {
    /**
     * One FileSystemView shared by all instances, used for drive tests and display names.
     */
    static FileSystemView fs = FileSystemView.getFileSystemView();


    /**
     * Each entry is matched as a case-insensitive suffix of a file name, so "avi" matches
     * "Clip.AVI".
     */
    String videoExt[];
    String imageExt[];
    String musicExt[];
    String filters[];

    public FreeNavService() {
        // The split does not trim, so a configured "avi, mkv" gives " mkv", which only matches
        // names ending in a space followed by mkv.
        setVideoExt(HPConf.getString(HPConf.SERVICES_VIDEO_EXT).split(","));
        setMusicExt(HPConf.getString(HPConf.SERVICES_MUSIC_EXT).split(","));
        setImageExt(HPConf.getString(HPConf.SERVICES_IMAGE_EXT).split(","));

    }

    /**
     * Return the CD/DVD drive available on the system.
     * @return the CD/DVD drives
     */
    public Vector<File> getCDDVDDrive() {
        FileSystemView fsv = FileSystemView.getFileSystemView();
        File[] drives = File.listRoots();
        Vector<File> res = new Vector<File>();
        // On Windows a root counts as a CD/DVD drive when it exists, is not a floppy, is readable
        // and is not writable. For example, a mounted disc on D:\ is kept, while a writable C:\ is
        // skipped.
        if (IOUtil.isWin()) {
            for (int i = 0; i < drives.length; i++) {
                // A: and B: are skipped by letter, without testing them as floppies.
                if (drives[i].getAbsolutePath().startsWith("A:")) continue;
                if (drives[i].getAbsolutePath().startsWith("B:")) continue;
                if (drives[i].exists() && !fsv.isFloppyDrive(drives[i]) && drives[i].canRead() && ! drives[i].canWrite()) {
                    res.addElement(drives[i]);
                }
            }
        } else {
            // Outside Windows the two configured device paths are returned as they are, without
            // checking that they exist.
            res.addElement(new File(HPConf.getString(HPConf.DVD_DRIVE)));
            res.addElement(new File(HPConf.getString(HPConf.CDDA_DRIVE)));
        }
        return res;
    }

    /**
     * Return the deep of a path on the file system
     * @param path Path to test.
     * @return The deep of the path.
     */
    public int getDeep(String path) {
        // Counts the path's components, root included. For "/a/b": the parent "/a" gives 2, the
        // parent "/" gives 3, and "/" has no parent, so the result is 3. A relative path is made
        // absolute after the first step, so its depth depends on the working directory.
        if (path == null) return 0;
        int deep = 1;
        while(new File(path).getParent() != null) {
            path=new File(path).getParentFile().getAbsolutePath();
            deep++;
        }
        return deep;
    }

    /**
     * Return the parent path of a given path
     * @param path Path to test.
     * @return The parent path of the given path
     */
    public String getParentPath(String path) {
        String ftprootpath = null;
        try {
            // If FTP is off or the server path cannot be read, ftprootpath stays null and the
            // local branch below is used.
            ftprootpath = HPConf.getBool(HPConf.FTP_ACTIVATED)
                    ?FTPBrowser.getFBFTPBrowser().getServerPath():null;
        } catch(Exception e) {
            System.out.println("FTP Connection error: "+e.getMessage());
        }
        if (ftprootpath != null && path.startsWith(ftprootpath)) {
            int index = path.lastIndexOf("/");
            String ppath = index==-1?null:path.substring(0,index);
            if (ppath != null && ppath.equals(ftprootpath)) {
                return null;
            }
            return ppath;
        } else {
            File dir = new File(path).getParentFile();
            return dir==null?null:dir.getAbsolutePath();
        }
    }

    /**
     * Lists the subfolders of a path as URLs for an FTP path, or as Files and folder Shortcuts for
     * a local path. A null or empty path lists the file system roots.
     */
    public List getDirectory(String path) {
        List subDirs = new ArrayList();
        String ftprootpath = null;
        try {
            // This call runs whatever the FTP setting is. If it throws, the assignment below is
            // skipped, ftprootpath stays null and the local branch is used.
            FTPBrowser.getFBFTPBrowser().getServerPath();
            ftprootpath = HPConf.getBool(HPConf.FTP_ACTIVATED)
                    ?FTPBrowser.getFBFTPBrowser().getServerPath():null;
        } catch(Exception e) {
            System.out.println("FTP Connection error: "+e.getMessage());
        }

        if (path != null && ftprootpath != null && path.startsWith(ftprootpath)) {
            try {
                URL url = new URL(path);
                FTPBrowser ftp = FTPBrowser.getFBFTPBrowser();
                // url.getFile() is the path part of the URL, which is what the FTP listing takes.
                Vector dirs = ftp.listDirectories(url.getFile());
                List subDirsNames = new ArrayList();
                for (int i=0; i<dirs.size(); i++) {
                    subDirsNames.add(path + "/" + dirs.get(i).toString());
                }
                // The full names are sorted as strings before being turned into URLs, because URL
                // is not Comparable.
                Collections.sort(subDirsNames);
                for (int i=0; i<subDirsNames.size(); i++) {
                    subDirs.add(new URL(subDirsNames.get(i).toString()));
                }
                return subDirs;
            } catch (IOException e1) {
                Erreur.creationErreur("Erreur lors de la récupération des répertoires de "+path, e1, Cause.UNKOWN, 4, true);
                System.out.println("Impossible to get directores of "+path+" : this path do not exists");
                return subDirs;
            }

        } else {
            File[] dirs = null;
            if ((path == null) || path.equals("")) {
                dirs = File.listRoots();
            } else {
                // listFiles returns null when the path is not a readable directory, which ends the
                // call with an empty list.
                dirs = new File(path).listFiles();
                if (dirs == null) {
                    System.out.println("Impossible to get directores of "+path+" : this path do not exists");
                    return subDirs;
                }
            }
            for (int i = 0; (dirs != null) && (i < dirs.length); i++) {
                // Drives are kept even if they report as hidden; other entries must be visible
                // directories.
                if ( fs.isDrive(dirs[i]) || (dirs[i].isDirectory() && !dirs[i]
                        .isHidden())) {
                    subDirs.add(dirs[i]);
                } else {
                    // This suffix test is case-sensitive, and a shortcut is listed only when its
                    // target is a directory.
                    if (dirs[i].isFile() && dirs[i].getName().endsWith(".lnk")) {
                        Shortcut shortcut;
                        try {
                            shortcut = Shortcut.getShortcutFromLnkFile(dirs[i]);
                        } catch (IOException e) {
                            System.out.println("Erreur lors de la récupération du raccourci "+dirs[i].getAbsolutePath());
                            // A .lnk that cannot be read is skipped, and the rest of the listing
                            // goes on.
                            continue;
                        }
                        if (shortcut.getFile().isDirectory()) {
                            subDirs.add(shortcut);
                        }
                    }
                }
            }
            if (IOUtil.isWin()) {
                // Sorts Files and Shortcuts together by name, ignoring case.
                Collections.sort(subDirs, new FileOrShortcutComparator());
            } else {
                // Outside Windows the user's home folder is added to every listing, so it can
                // always be reached. It is left out when browsing "/" or any path whose text
                // starts with the home path. With a home of "/home/user", browsing
                // "/home/user/Music" removes it, and so does browsing "/home/user2", because the
                // test is on the string.
                if (! subDirs.contains(new File(IOUtil.getUserHome()))) subDirs.add(new File(IOUtil.getUserHome()));
                if ( path != null && (path.startsWith(IOUtil.getUserHome()) || path.equals("/") )) subDirs.remove(new File(IOUtil.getUserHome()));

                Collections.sort(subDirs);
            }
            return subDirs;
        }
    }


    /**
     * Return the string that should be use to display the given file in windows
     * which is not the same as <code>file.getName()</code> sometimes.
     * This function is a basic hack for windows which have CD/DVD unit or USB key
     * @param file The <code>File</code> to get display string of.
     * @return String that be displayed in user windows
     */
    public String getDisplayString(File file) {
        // Gives the name the platform shows, such as a drive label for a root whose getName() is
        // empty.
        return fs.getSystemDisplayName(file);
    }

    /**
     * Give all the medias files in a directory. This list is sorted
     * @param path The String object containing the path of the directory.
     * @return a List containing a File, Shortcut or URL object for each media file in the directory
     */
    public List getMediaFile(String path) {
        String ftprootpath = null;
        try {
            // As in getDirectory, if this call fails the FTP branch is skipped.
            FTPBrowser.getFBFTPBrowser().getServerPath();
            ftprootpath = HPConf.getBool(HPConf.FTP_ACTIVATED)
                    ?FTPBrowser.getFBFTPBrowser().getServerPath():null;

        } catch(Exception e) {
            System.out.println("FTP Connection error: "+e.getMessage());
        }

        if ( path != null && ftprootpath != null && path.startsWith(ftprootpath)) {
            Vector subFiles = new Vector();
            try {
                URL url = new URL(path);
                FTPBrowser ftp = FTPBrowser.getFBFTPBrowser();
                Vector dirs = ftp.listFiles(url.getFile());
                for (int i=0; i<dirs.size(); i++) {
                    // Each entry goes in at the front, so the list holds the server's order
                    // reversed, and this branch does not sort it.
                    subFiles.insertElementAt(new URL(path + "/" + dirs.get(i).toString()),0);
                }
            } catch (IOException e1) {
                Erreur.creationErreur("Erreur lors de la récupération du média "+path, e1, Cause.UNKOWN, 4, true);
                System.out.println("Impossible to get directores of "+path+" : this path do not exists");
            }
            return subFiles;
        } else {
            // A local path is scanned without recursion, with all four media kinds selected and no
            // filters.
            return getMediaFile(new File(path), false, true, true, true, true, null);
        }
    }

    /**
     * Give all the media files in a directory and subdirectories. This list is sorted
     * @param dir A <code>File</code> objects to search in
     * @param recursive Specify if th search must be recursive or not.
     * @param filters Whether or not <b>remove</b> files for filters searching.
     * @param selectMusic Whether music files are selected
     * @param selectVideo Whether video files are selected
     * @param selectPlayList Whether playlist files are selected
     * @param selectImage Whether image files are selected
     * @return A list containing <code>File</code> objects of the media files
     * in the folder and subdirectories.
     */
    public List getMediaFile(File dir, boolean recursive,
                             boolean selectMusic,
                             boolean selectVideo,
                             boolean selectImage,
                             boolean selectPlayList,
                             FilenameFilterByPattern[] filters) {
        List medias = new ArrayList();
        if (dir == null) {
            return medias;
        }
        // The visited-path table also acts as the recursion switch: null means subfolders and
        // shortcut targets are not entered. In recursive mode it stops loops, such as a shortcut
        // back to an ancestor, by remembering real (canonical) paths.
        addMediaFile(medias, dir, recursive?new Hashtable():null, selectMusic, selectVideo, selectImage, selectPlayList, filters);
        // Files and Shortcuts from all visited folders are sorted together by name, ignoring case.
        Collections.sort(medias, new FileOrShortcutComparator());
        return medias;
    }

    /**
     * Appends matches to medias in place. It descends into subfolders and folder shortcuts only
     * when scannedDir is not null.
     */
    private void addMediaFile(List medias, File dir, Hashtable<String, Boolean> scannedDir,
            boolean selectMusic, boolean selectVideo, boolean selectImage, boolean selectPlayList,
            FilenameFilterByPattern[] filters) {
        if (scannedDir != null) {
            // The real path, so a link back to an ancestor is known again.
            String path;
            try {
                path = dir.getCanonicalPath();
            } catch (IOException e) {
                path = dir.getAbsolutePath();
            }
            // A folder reached twice, for example directly and through a shortcut, is scanned only
            // once.
            if (scannedDir.containsKey(path) ) {
                return;
            }
            scannedDir.put(path, Boolean.TRUE);
        }
        File[] files = dir.listFiles();
        // An unreadable folder adds nothing and does not stop the scan of its siblings.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Hidden entries are dropped before the filters run, so a hidden folder is never
            // entered.
            if (file.isHidden()) {
                continue;
            }

            // A filter that accepts an entry removes it. When the entry is a folder, its whole
            // subtree is skipped.
            if (filters != null) {
                boolean goOn = true;
                for (int j = 0; j < filters.length && goOn; j++) {
                    if (filters[j].acceptInto(file, file.getAbsolutePath())) {
                        goOn = false;
                    }
                }
                if (!goOn) {
                    continue;
                }
            }

            if (file.isDirectory()) {
                if (scannedDir != null) {
                    addMediaFile(medias, file, scannedDir, selectMusic, selectVideo, selectImage, selectPlayList, filters);
                }
            } else if (file.getName().toLowerCase().endsWith(".lnk")) {
                Shortcut shortcut;
                try {
                    shortcut =Shortcut.getShortcutFromLnkFile(file);
                } catch (IOException e) {
                    //Le fichier n'est pas un fichier lnk
                    continue;
                }
                // From here on, file is the shortcut's target, but the Shortcut itself is what is
                // added, so the list keeps the link.
                file = shortcut.getFile();
                if (file.isFile()) {
                    String fileName = file.getName();
                    // Only the first matching kind is used, in the order music, video, image,
                    // playlist. An extension listed as both music and video is therefore added
                    // once, as music, when music is selected.
                    if (selectMusic && isMusicFile(fileName) ) {
                        medias.add(shortcut);
                    } else if (selectVideo && isVideoFile(fileName) ) {
                        medias.add(shortcut);
                    } else if (selectImage && isImageFile(fileName) ) {
                        medias.add(shortcut);
                    } else if (selectPlayList && isPlaylistFile(fileName) ) {
                        medias.add(shortcut);
                    }
                } else if (file.isDirectory() && scannedDir != null) {
                    addMediaFile(medias, file, scannedDir, selectMusic, selectVideo, selectImage, selectPlayList, filters);
                }
            } else {
                String fileName = file.getName();
                if (selectMusic && isMusicFile(fileName) ) {
                    medias.add(file);
                } else if (selectVideo && isVideoFile(fileName) ) {
                    medias.add(file);
                } else if (selectImage && isImageFile(fileName) ) {
                    medias.add(file);
                } else if (selectPlayList && isPlaylistFile(fileName) ) {
                    medias.add(file);
                }
            }
        }
    }

    public boolean isVideoFile(String file) {
        return endsWidth(file, getVideoExt());
    }

    public boolean isImageFile(String file) {
        return endsWidth(file, getImageExt());
    }

    public boolean isMusicFile(String file)    {
        return endsWidth(file, getMusicExt());
    }

    public boolean isPlaylistFile(String file) {
        // The match is on the suffix "m3u", without checking for a dot.
        return endsWidth(file, new String[]{"m3u"});
    }

    public boolean isShortcut(String file) {
        return endsWidth(file, new String[]{"lnk"});
    }

    /**
     * Returns true when the name ends with any entry, ignoring case. For example, "Song.MP3" with
     * "mp3" gives true. A null array gives false.
     */
    private boolean endsWidth(String file, String[] ext) {
        for (int i = 0; ext!=null && i < ext.length; i++) {
            if (file.toLowerCase().endsWith(ext[i].toLowerCase())) {
                return true;
            }
        }
        return false;
     }

    /**
     * On Windows the icon comes from the .lnk file itself. Elsewhere the target's icon is used
     * with "shortcut_" put before its file name, so "/freenav/images/videoicon.gif" becomes
     * "/freenav/images/shortcut_videoicon.gif".
     */
    public String getIcon(Shortcut shortcut) {
        if (IOUtil.isWin()) {
            return getIcon(shortcut.getShortcutFile());    
        } else {
            File file = shortcut.getFile();
            String icon = getIcon(file);
            int idx = icon.lastIndexOf("/");
            if (idx < 0) return icon;
            return icon.substring(0, idx+1) + "shortcut_" + icon.substring(idx+1);    
            
        }
        
    }
    
    /**
     * On Windows the system icon is written once as a GIF in the image cache, and the path of a
     * 16x16 cached copy is returned. In every other case, including any exception, the icon is
     * chosen from the file name.
     */
    public String getIcon(File file) {
        try {
            if (IOUtil.isWin()) {
                Icon obj = FileSystemView.getFileSystemView() . getSystemIcon(file);
                if (obj != null && obj instanceof ImageIcon) {
                    ImageIcon icon = (ImageIcon) obj;
                    String name;
                    // For a shortcut the cache name joins the link's icon and the target's icon,
                    // so links to different file types get separate cache entries.
                    if (file.getName().toLowerCase().endsWith(".lnk")) {
                        File pointedFile = Shortcut.getShortcutFromLnkFile(file).getFile();
                        Icon obj2 = FileSystemView.getFileSystemView() . getSystemIcon(pointedFile);
                        // A system icon that is not an ImageIcon makes this cast throw, and the
                        // outer catch then falls back to the name-based icon.
                        ImageIcon icon2 = (ImageIcon) obj2;
                        if (obj2 != null && obj2 instanceof ImageIcon) {
                            name = icon.toString() + "_"+icon2.toString()+".gif";
                        } else {
                            name = icon.toString() + ".gif";
                        }
                    } else {
                        name = icon.toString() + ".gif";
                    }
                    // Replacing "/" keeps the whole name a single file inside the cache folder.
                    name = StringUtil.gsub(name, "/", "_");
                    File imagepath = new File(IOUtil.getImageCachePath(), name);
                    // An icon already in the cache is not encoded again.
                    if (!imagepath.exists()) {
                        try{
                            FileOutputStream out = new FileOutputStream(imagepath);
                            try {
                                GIFEncoder gif = new GIFEncoder(out);
                                gif.write(icon.getImage(), 6);
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // a partly written image is not kept in the cache
                            imagepath.delete();
                            imagepath = null;
                        }
                    }
                    if (imagepath != null) {
                        // A null ImageInfo leads to the name-based fallback below.
                        ImageUtil.ImageInfo info = ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(imagepath.getAbsolutePath()), 16, 16);
                        if (info != null) {
                            return info.getPath();
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Unable to get Icon for :"+file.getAbsolutePath());
            e.printStackTrace();
        }
        String name = file.getName();
        return getIcon(name);
    }
    
    /**
     * The kinds are tested in the order image, video, music, playlist, and the first match picks
     * the bundled resource path.
     */
    public String getIcon(String name) {
        if (isImageFile(name)) {
            return "/freenav/images/imageicon.gif";
        } else if (isVideoFile(name)) {
            return "/freenav/images/videoicon.gif";
        } else if (isMusicFile(name)) {
            return "/freenav/images/musicicon.gif";
        } else if (isPlaylistFile(name)) {
            return "/freenav/images/playlisticon.gif";
        } else {
            return "/images/unknown.gif";
        }   
    }

   /**
    * Chooses the item type from the extension in the order image, music, video, playlist. Any
    * other path, such as a stream address, becomes a WEBVideoStream.
    */
   public MediaItem makeMediaItem(String file) {
        MediaItem item=null;
        if (isImageFile(file)) {
            item = new Photo();
        } else if (isMusicFile(file)) {
            item = new Music();
        } else if (isVideoFile(file)) {
            item = new Film();
        } else if (isPlaylistFile(file)) {
            item = new Playlist();
        } else {
            item = new WEBVideoStream();
        }

        item.setPath(file);
        // Only the last path component is passed on to build the title.
        item.setTitle(IOUtil.getFileName(new File(file).getName()));
        return item;
    }

    public String[] getVideoExt() {
        return videoExt;
    }

    public void setVideoExt(String[] videoExt) {
        this.videoExt = videoExt;
    }

    public String[] getImageExt() {
        return imageExt;
    }

    public void setImageExt(String[] imageExt) {
        this.imageExt = imageExt;
    }

    public String[] getMusicExt() {
        return musicExt;
    }

    public void setMusicExt(String[] musicExt) {
        this.musicExt = musicExt;
    }
    private static class FileOrShortcutComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(getName(o1), getName(o2));
        }

        private String getName(Object o) {
            if (o instanceof File) {
                return ((File)o).getName();
            } else if (o instanceof URL) {
                String fullName = ((URL)o).getFile();
                int index=fullName.lastIndexOf("/");
                return fullName.substring(index+1, fullName.length());
            } else if (o instanceof Shortcut) {
                return ((Shortcut)o).getName();
            } else {
                throw new RuntimeException("Unexpected Object : " + o.getClass());
            }
        }
    }

    public String[] getFilters() {
        return filters;
    }

    public void setFilters(String[] filters) {
        this.filters = filters;
    }
}
