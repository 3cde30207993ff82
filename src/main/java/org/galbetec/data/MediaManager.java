/*
 * Holds the in-memory catalogue for one kind of media item: a vector of items, a GUID-keyed index
 * (refBook) kept beside it, a playlist manager, a dynamic playlist manager and a set of tag
 * filters. One static current manager is switched through setCurrentMediaManager, which releases
 * the previous one and, when the new one is not loaded, fills it from HPDB and then rebuilds the
 * index. Every lookup by reference goes through refBook, so a change to the item vector made other
 * than by addMediaItem or removeMediaItem needs rehashBook afterwards.
 */
package org.galbetec.data;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.StringList;

public abstract class MediaManager {
	
	/**
	 * Maps GUID to item. Hashtable rejects null keys, so an item with a null GUID makes put throw
	 * NullPointerException here, in rehashBook and in addMediaItem.
	 */
	transient Hashtable<String,MediaItem> refBook= new Hashtable<String,MediaItem>();

	private Vector<MediaItem> mediaItems= new Vector<MediaItem>();

	private transient Vector<MediaItemFilter> filters= new Vector<MediaItemFilter>();

	private PlayListManager 		playListManager=new PlayListManager();
	
	private DynamicPlaylistManager 	dynamicPlaylistManager=new DynamicPlaylistManager();
	
	private transient Class mediaItemClass;
	
	private transient boolean loaded=false;
	
	public static final String DOWNLOAD_PLAYLIST="Mes Téléchargements";

	private static MediaManager currentMediaManager=null;


	public static MediaManager getCurrentMediaManager() {
		return currentMediaManager;
	}

	/**
	 * this method causes the release and reload of a manager when this one is not already loaded 
	 * @param mgr
	 */
	public static void setCurrentMediaManager(MediaManager mgr) {
		// Returns early when both are null, or when the same manager is already loaded. The same
		// manager that is not loaded falls through, is released and is loaded again.
		if (mgr==currentMediaManager && (currentMediaManager==null || currentMediaManager.loaded))return;
		if (currentMediaManager!=null) currentMediaManager.release();
		currentMediaManager = mgr;
		if (currentMediaManager!=null && !currentMediaManager.loaded) {
			try {
				// Clears the items, playlists and index so the load starts from empty.
				currentMediaManager.release();
				HPDB.loadManager(currentMediaManager);		
				currentMediaManager.rehashBook();
				// Set only after a successful load. On an exception the manager stays current with
				// loaded false, so setting it again retries the load.
				currentMediaManager.loaded=true;
			} catch (Exception e) {
				System.out.println("Unable to load manager.");
				e.printStackTrace();
			}
		}
	}

	protected  MediaManager(){		
	}
	
	abstract public void initFilters();

	public void release(){
		mediaItems.clear();
		playListManager.release();
		getDynamicPlaylistManager().release();
		// refBook can be null here, as rehashBook also allows, so it is recreated rather than
		// cleared.
		if (refBook!=null) refBook.clear();
		else refBook=new Hashtable<String,MediaItem>();
		loaded=false;
	}
	
	public void rehashBook(){
		if (refBook==null) refBook=new Hashtable<String,MediaItem>();
		else {
			refBook.clear();
		}

		Vector items=getMediaItems();
		// Items sharing a GUID leave only the last one in the index, while the vector keeps all of
		// them.
		for (int i=0;i<items.size();i++){
			MediaItem item=(MediaItem)items.elementAt(i);
			refBook.put(item.getGUID(),item);
		}
	}

	public Vector<MediaItem> getMediaItems() {
		return mediaItems;
	}

	public MediaItem createMediaItem(){
		try {
			// Needs setMediaItemClass to have been called with a class that has an accessible
			// no-argument constructor. Otherwise the exception is printed and null is returned.
			return (MediaItem)getMediaItemClass().newInstance();
		} catch (Exception e) {
			System.out.println("error to create MediaItem.");
			e.printStackTrace();
			return null;
		}
	}
	
	public void setMediaItems(Vector<MediaItem> mediaItems) {
		this.mediaItems = mediaItems;
	}

	public void addMediaItem(MediaItem item){
		getMediaItems().addElement(item);
		// A second item with the same GUID is added to the vector again, and the index then points
		// to the newest one.
		refBook.put(item.getGUID(),item);
	}

	public void removeMediaItem(MediaItem item){
		// Resolves the argument to the indexed instance by GUID, so a separate copy with the same
		// GUID still removes the stored object. removeElement removes only the first equal
		// element.
		item=getMediaItem(item.getGUID());
		if (item!=null) {
			getMediaItems().removeElement(item);
			getPlayListManager().removeMediaItem(item);
			refBook.remove(item.getGUID());
		}
	}

	public StringList getMediaItemFilterTag(MediaItemFilter filter) {
		StringList retour=new StringList();
		for (MediaItem item:getMediaItems()){
			String tag=filter.getMediaItemFilterTag(item);
			// Splits the tag on commas, trims each part and maps empty parts to "Inconnu". For
			// example, "Rock, ,Pop" gives Rock, Inconnu and Pop. The result has no duplicates and
			// is sorted.
			String tags[]=(tag.equals(""))?new String[]{"Inconnu"}:tag.split(",");
			for (int t=0;tags!=null && t<tags.length;t++){
				tags[t]=tags[t].trim();
				tags[t]=tags[t].equals("")?"Inconnu":tags[t];
				if (!retour.contains(tags[t]))retour.add(tags[t]);
			}
		}
		Collections.sort(retour);
		return retour;
	}

	public StringList getMediaItemFilterTag(MediaItemFilter filter,MediaItemCollection coll) {
		// An empty collection is filled with every item, which changes the caller's collection as
		// well.
		if (coll.isEmpty()) coll.fromVector(getMediaItems());
		StringList sl=new StringList();
		for (MediaItem item:coll){
			String tag=filter.getMediaItemFilterTag(item);
			String tags[]=(tag.equals(""))?new String[]{"Inconnu"}:tag.split(",");
			for (int t=0;tags!=null && t<tags.length;t++){
				tags[t]=tags[t].trim();
				tags[t]=tags[t].equals("")?"Inconnu":tags[t];
				if (!sl.contains(tags[t]))sl.add(tags[t]);
			}
		}
		Collections.sort(sl);
		return sl;
	}

	public Vector<MediaItem> getMediaItems(MediaItemFilter filter,String tag) {
		Vector<MediaItem> items=new Vector<MediaItem>();
		for (int i=0;i<getMediaItems().size();i++) {
			MediaItem item=getMediaItems().elementAt(i);
			if (filter.acceptMediaItem(item,tag))items.addElement(item);
		}
		return items;
	}

	public Vector<MediaItem> getMediaItems(MediaItemFilter filter,String tag,MediaItemCollection coll) {
		Vector<MediaItem> items=new Vector<MediaItem>();
		for (int i=0;i<coll.size();i++) {
			MediaItem item=coll.get(i);
			if (filter.acceptMediaItem(item,tag))items.addElement(item);
		}
		return items;
	}

	public MediaItemFilter getFilter(String name){
		// Returns the first filter whose name equals the given name, or null when none matches.
		for (int i=0;i<getFilters().size();i++) if (((MediaItemFilter)getFilters().get(i)).getFilter().equals(name)) return ((MediaItemFilter)getFilters().get(i));
		return null;
	}

	public Vector getFilters() {
		return filters;
	}

	public void setFilters(Vector<MediaItemFilter> filters) {
		this.filters = filters;
	}
	
	public MediaItem getMediaItem(String keyRef) {
		return refBook.get(keyRef);
	}
	
	public Vector<String> getMediaItemRefs(Vector<MediaItem> items){
		Vector<String> refs=new Vector<String>();
		for (int i=0;i<items.size();i++){
			MediaItem item = items.elementAt(i);		
			refs.addElement(item.getGUID());
		}
		return refs;
	}
	
	public Vector<MediaItem> getMediaItems(Vector<String> refs) {		
		Vector<MediaItem> items=new Vector<MediaItem>();	
		
		// Entries may be GUID strings or MediaItem objects. GUIDs missing from the index are
		// dropped, and entries of any other type are ignored.
		for (int i=0;i<refs.size();i++){
			Object obj=refs.elementAt(i);			
			if (obj instanceof String){
				MediaItem item=getMediaItem(obj.toString());				
				if (item!=null)items.add(item);				
			}
			else if (obj instanceof MediaItem){
				items.add((MediaItem)obj);
			}
		}				
		return items;
	}

	public MediaItemCollection getMediaItemCollection(MediaPlayList playlist) {
		MediaItemCollection items=new MediaItemCollection();
		items.fromVector(playlist.getFullMediaItems(this));
		return items;
	}

	/**
	 * Resolves the entries the same way as getMediaItems(Vector), but collects them into a
	 * MediaItemCollection.
	 */
	public MediaItemCollection getMediaItemCollection(Vector<String> refs) {		
		MediaItemCollection items=new MediaItemCollection();	

		for (int i=0;i<refs.size();i++){
			Object obj=refs.elementAt(i);
			if (obj instanceof String){
				MediaItem item=getMediaItem(obj.toString());
				if (item!=null)items.add(item);				
			}
			else if (obj instanceof MediaItem){
				items.add((MediaItem)obj);
			}
		}	
		return items;
	}
	
	
	public PlayListManager getPlayListManager() {
		return playListManager;
	}

	public void setPlayListManager(PlayListManager playListMananger) {
		this.playListManager = playListMananger;
	}

	public Class getMediaItemClass() {
		return mediaItemClass;
	}

	public void setMediaItemClass(Class mediaItemClass) {
		this.mediaItemClass = mediaItemClass;
	}

	public void createAutoPlaylist(String name) {
		for (int i=0;i<getPlayListManager().getPlaylists().size();i++) {
			MediaPlayList plist=getPlayListManager().getPlaylists().get(i);
			// Only an automatic playlist with the same name blocks creation. A manual playlist of
			// that name does not.
			if (plist.isAutomatic() && plist.getName().equals(name)) return;
		}
		MediaPlayList plist=new MediaPlayList();
		plist.setName(name);
		plist.setAutomatic(true);			
		getPlayListManager().getPlaylists().add(plist);			
	}

	/**
	 * Synchronized so two thumbnail passes on the same manager do not run at once.
	 */
	public synchronized void makeThumbs(){
		try {			
			// Items are read fresh from HPDB, not taken from mediaItems. An icon whose 80x80
			// resized image info is null is reset to an empty string. Any exception is printed and
			// ends the pass.
			Vector items=HPDB.readMedias(getMediaItemClass());
			
			for (int i=0;i<items.size();i++){
				MediaItem item=(MediaItem)items.get(i);
				ImageUtil.ImageInfo info=ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(item.getIcon()),80,80);
				if (info==null) item.setIcon("");				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public DynamicPlaylistManager getDynamicPlaylistManager() {		
		// Recreated on demand whenever the field is null, so callers never receive null from this
		// getter.
		if (dynamicPlaylistManager==null) dynamicPlaylistManager= new DynamicPlaylistManager();
		return dynamicPlaylistManager;
	}

	public void setDynamicPlaylistManager(DynamicPlaylistManager dynamicPlaylistManager) {
		this.dynamicPlaylistManager = dynamicPlaylistManager;
	}
	
	public MediaItemCollection search(String pattern){
		DynamicPlaylist playlist=new DynamicPlaylist();
		playlist.setMediaManager(this);
		// With OR aggregation, an item is returned when either its title or its genre contains the
		// pattern.
		playlist.setAggregate("OR");
		
		playlist.addOperation(Operation.build(DynaParam.TITLE,Contains.class,pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE,Contains.class,pattern));
		
		return playlist.getMediaItems();		
	}
	
	
}
