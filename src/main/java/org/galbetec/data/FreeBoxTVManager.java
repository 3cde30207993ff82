package org.galbetec.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XMLTV;

/**
 * Manages TV channels read from the box playlist. The only filter is by genre.
 */
public class FreeBoxTVManager extends MediaManager {

	public FreeBoxTVManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(FreeBoxTV.class);

		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
	}

	/**
	 * Retourne vrai si la page http://mafreebox.freebox.fr/freeboxtv/playlist.m3u est accessible
	 */
	public boolean isAccessible() {
		// Any readable content counts as accessible.
		byte [] res = IOUtil.readURLBytes("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
		if (res != null)
			return true;
		else
			return false;
	}

    public FreeBoxTV getFreeBoxTV(String channelName) {
        for (int i = 0; i < getMediaItems().size(); i++) {
            FreeBoxTV tv = (FreeBoxTV) getMediaItems().get(i);
            String progChannel = XMLTV.getFreeboxChannelToProgChannel(tv.getTitle());
            // Matches the guide name derived from each title, not the title itself. Returns null
            // when nothing matches.
            if (progChannel.equals(channelName))
                return tv;
        }
        return null;
    }

    /**
     * Charge la page de playlist freebox,
     * récupère la liste des FBTVs en base,
     * compare les 2 listes et fait les updates nécessaires.
     */
    public void updateFreeBoxTV() {

        // This file stores the last playlist bytes, and its modification time marks the last
        // refresh.
        File lastUpadateFile = new File(IOUtil.getHPUserHome(), ".fbtvupdate");
        String lastm3u = "";
        byte[] freeboxm3ubytes = IOUtil.readURLBytes("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
        
        if (freeboxm3ubytes != null) {
            
            String freeboxm3u;
            
            try {
                freeboxm3u = new String(freeboxm3ubytes, "UTF-8");

	            //regarder si la playlist freebox a change par rapport a la derniere version gardee
	            lastm3u = (lastUpadateFile.exists()) ? IOUtil.loadAsciiFile(lastUpadateFile, "UTF-8") : "";
            }catch (UnsupportedEncodingException e) {
                Erreur.creationErreur(
                        "Erreur lors de la mise à jour FreeBox TV", e,
                        Cause.UNKOWN, 4, false);

                // Logged, then rethrown unchecked, so no refresh happens and the caller sees the
                // failure.
                throw new RuntimeException(e);

            } catch (IOException e) {
				Erreur.creationErreur(
						"Erreur lors de la mise à jour FreeBox TV", e,
						Cause.UNKOWN, 4, false);

				throw new RuntimeException(e);
			}
            
            // Refreshes when the contents changed or the file is at least 24*3600*1000 =
            // 86,400,000 ms old. A missing file reports lastModified 0, which also passes.
            if ((!lastm3u.equals(freeboxm3u)) || 
					((new Date()).getTime() - lastUpadateFile.lastModified()) >= (24*3600*1000)) {
				//procede seulement une fois par jour ou si la freebox a changee la playlist
				
                // Current date
                System.out.println("[AUTO_UPDATE] refresh Freebox TV "
						+ (new SimpleDateFormat("yyyy/MM/dd HH:mm"))
								.format(new Date()));
        
                //liste mise a jour des fbtv freeboxm3u pour savoir si les chaines en base sont encore 
                //a jour. on oublie pas d'enlever les MediaItems non a jour de la base a la fin.
                Vector<FreeBoxTV> channels = new Vector<FreeBoxTV>();
                
                //liste des fbtv freeboxm3u trouves, hastable sur "channel"
                Hashtable<String, FreeBoxTV> chrefs = new Hashtable<String, FreeBoxTV>();
                
                //liste des fbtv trouves en base, hastable sur le "path"
                Hashtable<String, FreeBoxTV> choldrefs = new Hashtable<String, FreeBoxTV>();
                
                //Recuperer la liste des chaines deja en base
                try {
                    Vector oldchannels = HPDB.readMedias(getMediaItemClass());
                    for (int i = 0; i < oldchannels.size(); i++) {
                        FreeBoxTV fbtv = (FreeBoxTV)oldchannels.get(i);
                        // Stored rows are keyed by path, the rtsp URL, which identifies a channel
                        // across runs even when its number or title changes.
                        choldrefs.put(fbtv.getPath(), fbtv);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                //Parser la playlist freeboxm3u pour creer/maj les MediaItems.
                Pattern pat1 = Pattern.compile(".*,(.*) - (.*)");
                Pattern pat2 = Pattern.compile("rtsp:(.*)");
                Matcher m11 = pat1.matcher(freeboxm3u);
                Matcher m12 = pat2.matcher(freeboxm3u);
                
                while (m11.find()) {
                    //alors il y a un m12
                    m12.find();
                    String channel = m11.group(1);
                    
                    // Channel numbers longer than three characters are skipped. The URL matcher
                    // has already advanced, so the pairing holds.
                    if (channel.length() <= 3) {
                        String url = "rtsp:" + m12.group(1);
                        String title = m11.group(2);
                        
                        //Rechercher/Creer/Mettre a jour l'objet correspondant a la fbtv
                        FreeBoxTV fbtv = choldrefs.get(url);
                        
                        if (fbtv==null) {
                            //Creer une nouvelle entree dans la BDD
                            fbtv = new FreeBoxTV();
                            fbtv.setChannel(channel);
                            fbtv.setTitle(title);
                            fbtv.setPath(url);
                            
                            try {
                                HPDB.insertMedia(fbtv);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!fbtv.getChannel().equals(channel) || (!fbtv.getTitle().equals(title))) {
                            //La mise a jour est necessaire, car il y a des differences entre la fbtv retrouvee dans la BDD et celle du fichier m3u (freeboxm3u) en cours de parsing.
                            fbtv.setChannel(channel);
                            fbtv.setTitle(title);
                            
                            try {
                                HPDB.updateMedia(fbtv);
                            }catch (Exception e) {
                            e.printStackTrace();
                            }
                        }

                        //maintenant que la fbtv existe, il faut l'ajouter a la liste channels et chrefs
                        channels.add(fbtv);
                        // A repeated channel number replaces the earlier entry in chrefs but stays
                        // in channels.
                        chrefs.put(fbtv.getChannel(), fbtv);
                    }
                }
                
                //Charger les informations catégories et logos
                String channelListUrl = "http://adsl.free.fr/tv/chaines/list_basic.html";
                String page = IOUtil.loadURLPage(channelListUrl);
        
                if (page != null) {
            
                    Pattern pat11 = Pattern.compile(".*<td.*><a href=\"(.*)\"><img src=.*");
                    Pattern pat12 = Pattern.compile(".*<td width=\"15%\">.*<img .*src=\"(.*)\" (alt=\".*\" width|width).*>.*</td>.*");
                    Pattern pat14 = Pattern.compile(".*(<strong>|<font.*>)(.*)(</strong>|</font>).*<br>");
                    Pattern pat15 = Pattern.compile(".*size=\"4\">Canal (.*)</font>.*");
                    Pattern pat16 = Pattern.compile(".*</font><font color=\"#42596D\">(.*)");
                    
                    Matcher m1 = pat11.matcher(page);
                    while (m1.find()) {
                        String infopage = m1.group(1);
                        // Absolute and javascript links are skipped; only relative channel pages
                        // are fetched.
                        if (!infopage.startsWith("http") && !infopage.startsWith("javascript:")) {
                            
                            String pagech = IOUtil.loadURLPage("http://adsl.free.fr/tv/chaines/" + infopage);
                            if (pagech == null) {
                                System.out.println("Impossible to load " + "http://adsl.free.fr/tv/chaines/" + infopage + ". The logo and the category of the channel won't be available");
                                continue;
                            }
                            
                            Matcher m5 = pat15.matcher(pagech);
                            String ch = "";
                            if (m5.find()) {
                                try {
                                    ch = m5.group(1).trim();
                                    DecimalFormat format = new DecimalFormat("000");
                                    // Pads the number to match the keys, e.g. "2" becomes "002".
                                    // On a parse failure ch stays empty.
                                    ch = format.format(Integer.parseInt(ch));
                                }catch (Exception e) {
                                    ch = "";
                                    System.out.println("Error parsing page : http://adsl.free.fr/tv/chaines/" + infopage);
                                }
                            }

                            FreeBoxTV fbtv = chrefs.get(ch);
                            if (fbtv!=null) {
                                
                                Matcher m2 = pat12.matcher(pagech);
                                String img = "";
                                if (m2.find()) {
                                    img = m2.group(1);
                                    // Cuts anything after a quote that the greedy group swallowed.
                                    if (img.indexOf("\"") != -1) {
                                        img = img.substring(0, img.indexOf("\""));
                                    }
                                }
                                fbtv.setIcon(img);

                                String genre = "";
                                //On cherche la categorie en premier, sinon le texte qui suit la police de couleur
                                Matcher m4 = pat14.matcher(pagech);
                                if (m4.find()) {
                                    genre = m4.group(2);
                                }else {
                                    m4 = pat16.matcher(pagech);
                                    if (m4.find()) {
                                        genre = m4.group(1);
                                    }
                                }
                                genre = genre.replaceAll("&amp;", "&");
                                genre = genre.replaceAll("&eacute;", "é");
                                genre = genre.replaceAll("&egrave;", "è");
                                genre = genre.replaceAll("&Eacute;", "é");
                                genre = genre.replaceAll("&Egrave;", "è");
                                genre = genre.replaceAll("&icirc;", "Î");
                                // This test runs on the decoded text before trimming and recasing.
                                if (genre.equals("GéN")) {
                                    genre = "Généraliste";
                                }
                                genre = genre.trim();
                                if (genre.endsWith("&")) {
                                    genre = genre.substring(0,genre.length()-1);
                                }
                                genre = genre.trim();
                                if (genre.length() > 1) {
                                    // Recasing, e.g. "SPORTS" becomes "Sports", which the check
                                    // below turns into "Sport".
                                    genre = genre.substring(0,1).toUpperCase() + genre.substring(1,genre.length()).toLowerCase();
                                }
                                if (genre.startsWith("Reg") || (genre.indexOf("gional") != -1)) {
                                    genre = "Régionale";
                                }
                                if (genre.startsWith("Sport")) {
                                    genre = "Sport";
                                }
                                genre = StringUtil.toNiceCase(genre);
                                fbtv.setGenre(genre);
                            }
                        }
                    }
                }else {
                    Erreur.creationErreur("Erreur lors du chargement des logos et catégories pour les chaînes TV.", 
                            null, Cause.UNKOWN, 2, false);
                    System.out.println("Impossible to load " + channelListUrl + ". The logo and the category of the channels won't be available");
                }
                
                //supprime toutes les FreeBoxTV de la base avant de reinserer la liste a jour,
                //ce qui elimine aussi les doublons possibles dans la table media
                try {
                    Vector oldchannels = HPDB.readMedias(getMediaItemClass());
                    HPDB.deleteMedias(oldchannels);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                //Mettre a jour les informations sur les fbtv puis les inserer en base
                for (int i = 0; i < channels.size(); i++) {
                    FreeBoxTV fbtv = channels.get(i);

                    if (fbtv.getTitle().startsWith("France 3") && 
                            (!fbtv.getChannel().equals("003"))) {
                        // Titles with this prefix on any number other than 003 take icon and genre
                        // from channel 003, when the playlist has one.
                        FreeBoxTV france3 = chrefs.get("003");
                        if (france3 != null) {
                            fbtv.setIcon(france3.getIcon());
                            fbtv.setGenre(france3.getGenre());
                        }
                    }else if (fbtv.getTitle().endsWith("(h264)") || 
                            fbtv.getTitle().endsWith("(bas debit)")) {
                        // Chercher la référence en basdebit pour une meilleure icone si possible
                        int chn = Integer.parseInt(fbtv.getChannel());

                        // Looks up the number minus 450 on three digits, like the keys in chrefs,
                        // e.g. 475 gives "025" and 452 gives "002".
                        String channel = new DecimalFormat("000").format(chn - 450);
                        FreeBoxTV sfbtv = chrefs.get(channel);
                        if (sfbtv!=null) {
                            // The title becomes the base channel's title plus " (bas debit)",
                            // including for "(h264)" entries.
                            fbtv.setTitle(sfbtv.getTitle() + " (bas debit)");
                            fbtv.setIcon(sfbtv.getIcon());
                            fbtv.setGenre(sfbtv.getGenre());                    
                        }
                    }

                    try {
                        HPDB.insertMedia(fbtv);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                //comme la verification est terminee, il ne faut pas oublier de mettre a jour
                //la "date de derniere verification"
                lastUpadateFile.delete();
                try {
                    FileOutputStream out = new FileOutputStream(lastUpadateFile);
                    out.write(freeboxm3ubytes);
                    out.close();
                } catch (Exception e) {
					System.out.println("Error writting '"
							+ lastUpadateFile.getAbsolutePath() + "'");
					e.printStackTrace();
				}
            }
            
        }else {
            System.out.println("playlist.m3u could not be read. Impossible to update channels");
        }
    }

    
    public static void main(String args[]) {
        FreeBoxTVManager mgr = new FreeBoxTVManager();
        mgr.updateFreeBoxTV();
    }

}
