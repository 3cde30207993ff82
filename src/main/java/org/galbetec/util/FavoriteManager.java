package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;

/**
 * Singleton that keeps an ordered favorites list per service name and writes the whole map to
 * favorites.xml in the HomePlayer user directory after every change. With no directory, saveFile
 * is null and favorites live only in memory.
 */
public class FavoriteManager {

    private static FavoriteManager INSTANCE = null;
    
    /**
     * Synchronized so that concurrent first calls build and load only one instance.
     */
    public static synchronized FavoriteManager getInstance() {
        if (INSTANCE == null) {
            File hpdir = IOUtil.getHPUserHome();
            if(hpdir == null) {
                System.out.println("HomePlayer user directory is unavailable. Favorites won't be saved"); 
                INSTANCE = new FavoriteManager(null);
            } else {
                INSTANCE = new FavoriteManager(new File(hpdir, "favorites.xml"));
            }
        }
        return INSTANCE;
    }
    
    private Map<String, List<Favorite>> serviceFavorites;
    private final File saveFile;

    /**
     * A load failure, an unreadable file included, is reported but does not stop construction, so
     * the manager starts with an empty map.
     */
    private FavoriteManager(File saveFile) {
        this.serviceFavorites = new HashMap();
        this.saveFile = saveFile;    
        
        try {
            load();
        } catch(Exception e) {
            Erreur.creationErreur("Erreur lors du chargement des favoris depuis " + saveFile, e, Cause.UNKOWN, 4, true);
            System.out.println("Impossible to load the favorites from "+saveFile); 
            e.printStackTrace();
        }
    }

    /**
     * add or update the favorite for a service.
     * @param serviceName The service name - must not be null.
     * @param favName The favorite name
     * @param favUrl The favorite URL            
     */
    public void addFavorite(String serviceName, String favName, String favUrl) {
        addFavorite(serviceName, new Favorite(favName, favUrl));
    }
    
    public void addFavorite(String serviceName, Favorite fav) {
        List<Favorite> favorites = serviceFavorites.get(serviceName);
        if (favorites == null) {
            favorites = new ArrayList<Favorite>();            
            serviceFavorites.put(serviceName, favorites);
        }
        
        // The new entry goes to the front, and the loop below keeps it by skipping the first
        // element before looking for older entries with the same URL. For example, [B(u2), A(u1)]
        // plus A'(u1) becomes [A', B, A] and then [A', B].
        favorites.add(0, fav);

        // remove if already in the list
        Iterator iter = favorites.iterator();
        for (iter.next();iter.hasNext();) {
            Favorite fav2 = (Favorite)iter.next();
            if ( (fav2 != null) && (fav != null) && fav.getUrl().equals(fav2.getUrl()) ) {
                iter.remove();
            }            
        }
        
        // Every change is written straight away. A failed write is only reported, so the in-memory
        // change still stands.
        silentSave();
    }
    
    /**
     * Get the names of the service for which a history is available.
     * @return a Set of String. Each String is an available serice name. The Set
     *  is immutable.
     */
    public Set getServiceNames() {
        // A read-only view of the live key set, so later additions and removals show through it.
        return Collections.unmodifiableSet(serviceFavorites.keySet());
    }
    
    /**
     * Get the recent entries for a service.
     * @param serviceName The service name - must not be null.
     * @return A immutable List of Favorite object. An empty list is never null.
     */
    public List getFavorites(String serviceName) {
        List<Favorite> favs = serviceFavorites.get(serviceName);
        // A read-only view rather than a copy, so later changes to the service's list are visible
        // to the caller.
        return (favs != null)?Collections.unmodifiableList(favs):Collections.emptyList();
    }
    
    /**
     * Removes a recent entry.
     * @param serviceName The service name - must not be null.
     * @param favIdx The index of the entry to be deleted.
     */
    public void removeFavorite(String serviceName, int favIdx) {
        List<Favorite> favs = serviceFavorites.get(serviceName);
        if (favs == null) {
            System.out.println("[FavoriteManager.removeFavorite] No favorite registered for service " + serviceName );
        } else {
            if (favs.size() <= favIdx) {
                System.out.println("[FavoriteManager.removeFavorite] no " + favIdx + "th favorite : favorite list =" + favs );
            } else {
                // An int argument selects List.remove(int index), not remove(Object).
                favs.remove(favIdx);
                
                // remove empty list
                if (favs.isEmpty()) {
                    // Drops the service once its list is empty, so getServiceNames only lists
                    // services that still have entries.
                    serviceFavorites.remove(serviceName);
                }
                
                silentSave();
            }
        }
    }
    
    /**
     * Removes all recent entries for a service.
     * @param serviceName The service name - must not be null.
     */
    public void removeAllFavorites(String serviceName) {
        serviceFavorites.remove(serviceName);
        silentSave();
    }    
    
    /**
     * Replaces the whole map with the file's contents. A missing file leaves the empty map, and a
     * null result is turned into an empty map so later get/put calls still work.
     */
    private synchronized void load() throws IOException {
        if ( saveFile != null && saveFile.exists() ) {
            XStream xstream = getXstream();
            FileInputStream instream = new FileInputStream(saveFile);
            try {
                serviceFavorites = (Map<String, List<Favorite>>)xstream.fromXML(instream);
            } finally {
                instream.close();
            }
            if (serviceFavorites == null) {
                serviceFavorites = new HashMap<String, List<Favorite>>();
            }
        }
    }

    private void silentSave() {
        try {
            save();
        } catch(IOException e) {
            Erreur.creationErreur("Erreur lors de la sauvegarde des favoris.", e, Cause.UNKOWN, 4, true);
            System.out.println("Impossible to save the favorites : "+e); 
            e.printStackTrace();
        }
    }
    
    private synchronized void save() throws IOException {
        if ( saveFile != null ) {
            IOUtil.saveXML(getXstream(), saveFile, serviceFavorites);
        }
    }
    
    /**
     * The aliases set the XML element names. Changing any of them stops load from reading existing
     * favorites.xml files.
     */
    private static XStream getXstream() {
        XStream xstream = new XStream( new XstreamFixedDomDriver());           
        xstream.alias("favorites-database", Map.class);
        xstream.alias("service", Map.Entry.class);
        xstream.alias("service-name", String.class);
        xstream.alias("favorite-list", List.class);
        xstream.alias("favorite", Favorite.class);
        xstream.aliasField("name", Favorite.class, "name");
        xstream.aliasField("url", Favorite.class, "url");
        return xstream;
    }    
}
