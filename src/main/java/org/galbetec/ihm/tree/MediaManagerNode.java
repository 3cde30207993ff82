package org.galbetec.ihm.tree;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.galbetec.data.DynamicPlaylistManager;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PlayListManager;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.MultiMediaManagerFrame;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.util.HPConf;
import org.galbetec.util.SeeqpodModule;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * Node of the media tree of the "Bibliothèque Multimédia" window.
 * <ul>
 * <li>the root holds the MultiMediaManager, one child per media kind (a MediaManager);</li>
 * <li>under a kind: the folder of the first filter named by the [IHM] Arborescence setting of
 * the kind (a MediaItemFilter with an empty tag), its tags (the same filter with the tag), each
 * holding the tags of the next filter of the setting among its own medias; then the static
 * playlists (PlayListManager, then each MediaPlayList), the dynamic ones (DynamicPlaylistManager,
 * then each DynamicPlaylist) and, for the music, the Seeqpod selections (SeeqpodModule, then each
 * SeeqpodPlaylist).</li>
 * </ul>
 * The children of a kind are made from its loaded medias and playlists, the first time the node
 * is opened and whenever the window reloads the kind (see refresh).
 */
public class MediaManagerNode extends DefaultMutableTreeNode {

	public static final long serialVersionUID = 1L;

	/**
	 * Label of each kind, by media type.
	 */
	static final Hashtable<String, String> LABELS = new Hashtable<String, String>();

	/**
	 * Setting naming the filters of the tree of each kind, by media type.
	 */
	static final Hashtable<String, HPConf.Param> TREES = new Hashtable<String, HPConf.Param>();

	static {
		kind("MUSIC", "Musiques", HPConf.IHM_ARBORESCENCE_MUSIQUE);
		kind("PHOTO", "Photos", HPConf.IHM_ARBORESCENCE_PHOTO);
		kind("FILM", "Films", HPConf.IHM_ARBORESCENCE_FILM);
		kind("WEBCLIP", "Clips vidéo", HPConf.IHM_ARBORESCENCE_WEBCLIPS);
		kind("FREEBOXTV", "Freebox TV", HPConf.IHM_ARBORESCENCE_FREEBOXTV);
		kind("PODCAST", "Podcasts", HPConf.IHM_ARBORESCENCE_PODCAST);
		kind("WEBRADIO", "Mes Radios", HPConf.IHM_ARBORESCENCE_WEBRADIO);
		kind("WEBTV", "Mes TVs", HPConf.IHM_ARBORESCENCE_WEBTV);
		kind("WEBVIDEO", "Vidéos web", HPConf.IHM_ARBORESCENCE_WEBVIDEOSTREAM);
		kind("RSS", "Actualités RSS", HPConf.IHM_ARBORESCENCE_RSS);
		kind("TELESITE", "Sites TV", HPConf.IHM_ARBORESCENCE_TELESITE);
	}

	private static void kind(String type, String label, HPConf.Param tree) {
		LABELS.put(type, label);
		TREES.put(type, tree);
	}

	String label;

	String tag;

	MultiMediaManagerFrame frame;

	/**
	 * False for a kind whose children are not made yet.
	 */
	boolean built = true;

	/**
	 * @param userObj the object shown by the node, e.g. the MultiMediaManager for the root
	 * @param label the text of the node
	 * @param tag the value the node stands for under its parent
	 * @param frame the window holding the tree
	 */
	public MediaManagerNode(Object userObj, String label, String tag, MultiMediaManagerFrame frame) {
		super(userObj);
		this.label = label;
		this.tag = tag == null ? "" : tag;
		this.frame = frame;
		if (userObj instanceof MultiMediaManager) {
			for (MediaManager mgr : ((MultiMediaManager) userObj).getMediaManagers())
				add(new MediaManagerNode(mgr, getLabel(mgr), "", frame));
		} else if (userObj instanceof MediaManager) {
			built = false;
		}
	}

	/**
	 * Label of the node of a kind.
	 */
	public static String getLabel(MediaManager mgr) {
		String label = LABELS.get(getType(mgr));
		return label == null ? mgr.getClass().getSimpleName() : label;
	}

	static String getType(MediaManager mgr) {
		if (mgr.getMediaItemClass() == null)
			mgr.initFilters();
		MediaItem item = mgr.createMediaItem();
		return item == null ? "" : item.getTypeMedia();
	}

	public String getTag() {
		return tag;
	}

	public MultiMediaManagerFrame getFrame() {
		return frame;
	}

	public String toString() {
		return label;
	}

	/**
	 * A kind shows its handle before its children are made.
	 */
	public boolean isLeaf() {
		if (!built)
			return false;
		return super.isLeaf();
	}

	public boolean isBuilt() {
		return built;
	}

	/**
	 * The node of the kind holding this node, null for the root.
	 */
	public MediaManagerNode getManagerNode() {
		for (MediaManagerNode node = this; node != null; node = (MediaManagerNode) node.getParent()) {
			if (node.getUserObject() instanceof MediaManager)
				return node;
		}
		return null;
	}

	/**
	 * The manager of the kind holding this node, null for the root.
	 */
	public MediaManager getMediaManager() {
		MediaManagerNode node = getManagerNode();
		return node == null ? null : (MediaManager) node.getUserObject();
	}

	/**
	 * True for a static playlist of the user, to which medias can be added.
	 */
	public boolean isUserPlaylist() {
		return getUserObject() instanceof MediaPlayList && !(getUserObject() instanceof SeeqpodModule.SeeqpodPlaylist)
				&& !((MediaPlayList) getUserObject()).isAutomatic();
	}

	/**
	 * True for the nodes whose medias are not in the database (the Seeqpod selections).
	 */
	public boolean isSeeqpod() {
		return getUserObject() instanceof SeeqpodModule || getUserObject() instanceof SeeqpodModule.SeeqpodPlaylist;
	}

	/**
	 * The static playlist of the node, looked up by name in the loaded manager: reloading a manager
	 * makes new playlist objects.
	 */
	public MediaPlayList getPlaylist() {
		if (!(getUserObject() instanceof MediaPlayList))
			return null;
		MediaPlayList playlist = (MediaPlayList) getUserObject();
		if (playlist instanceof SeeqpodModule.SeeqpodPlaylist || getMediaManager() == null)
			return playlist;
		MediaPlayList loaded = getMediaManager().getPlayListManager().getMediaPlayList(playlist.getName());
		if (loaded != null)
			setUserObject(loaded);
		return loaded;
	}

	/**
	 * The medias the node stands for, from its manager, which must be loaded (the current one).
	 */
	public Vector<MediaItem> getMediaItems() {
		Object obj = getUserObject();
		MediaManager mgr = getMediaManager();
		if (obj instanceof SeeqpodModule.SeeqpodPlaylist)
			return ((MediaPlayList) obj).getFullMediaItems(null);
		if (mgr == null)
			return new Vector<MediaItem>();
		if (obj instanceof MediaManager)
			return new Vector<MediaItem>(mgr.getMediaItems());
		if (obj instanceof MediaItemFilter)
			return new Vector<MediaItem>(getTagMediaItems(mgr));
		if (obj instanceof MediaPlayList) {
			MediaPlayList playlist = getPlaylist();
			return playlist == null ? new Vector<MediaItem>() : playlist.getFullMediaItems(mgr);
		}
		if (obj instanceof DynamicPlaylist) {
			DynamicPlaylist dp = (DynamicPlaylist) obj;
			// the loaded manager holds the playlist read again from its file
			DynamicPlaylist loaded = mgr.getDynamicPlaylistManager().getMediaPlayList(dp.getId());
			if (loaded != null) {
				setUserObject(loaded);
				dp = loaded;
			}
			return new Vector<MediaItem>(dp.getMediaItems());
		}
		return new Vector<MediaItem>();
	}

	/**
	 * The medias of the manager accepted by the tag of this node and of each tag above it.
	 */
	MediaItemCollection getTagMediaItems(MediaManager mgr) {
		MediaItemCollection items = new MediaItemCollection();
		if (getParent() instanceof MediaManagerNode && ((MediaManagerNode) getParent()).getUserObject() instanceof MediaItemFilter)
			items = ((MediaManagerNode) getParent()).getTagMediaItems(mgr);
		else
			items.fromVector(mgr.getMediaItems());
		if (tag.equals(""))
			return items;
		MediaItemCollection accepted = new MediaItemCollection();
		accepted.fromVector(mgr.getMediaItems((MediaItemFilter) getUserObject(), tag, items));
		return accepted;
	}

	/**
	 * Makes again the children of this node from the medias and playlists of source (the loaded
	 * manager of the kind, or a copy of it read from the database), keeping the nodes that are
	 * still there so that the tree keeps its open and selected nodes.
	 */
	public void refresh(MediaManager source, DefaultTreeModel model) {
		Object obj = getUserObject();
		Vector<MediaManagerNode> wanted = new Vector<MediaManagerNode>();
		if (obj instanceof MediaManager) {
			addFilterNodes(wanted, source);
			wanted.add(makePlaylistsNode(source));
			wanted.add(makeDynamicPlaylistsNode(source));
			if (source instanceof MusicManager)
				wanted.add(makeSeeqpodNode());
			built = true;
		} else if (obj instanceof PlayListManager) {
			wanted = children(makePlaylistsNode(source));
		} else if (obj instanceof DynamicPlaylistManager) {
			wanted = children(makeDynamicPlaylistsNode(source));
		} else if (obj instanceof SeeqpodModule) {
			wanted = children(makeSeeqpodNode());
		} else {
			return;
		}
		merge(wanted, model);
	}

	/**
	 * Makes the children of this node from a copy of its manager read from the database, leaving
	 * the shared manager as it is (it may be released while another kind is shown).
	 */
	public void refreshFromDatabase(DefaultTreeModel model) {
		MediaManager mgr = getMediaManager();
		if (mgr == null)
			return;
		MediaManager source = mgr;
		if (MediaManager.getCurrentMediaManager() != mgr) {
			try {
				source = mgr.getClass().getDeclaredConstructor().newInstance();
				HPDB.loadManager(source);
			} catch (Exception e) {
				System.out.println("Unable to read the medias of " + getLabel(mgr) + ": " + e);
				source = mgr;
			}
		}
		refresh(source, model);
	}

	private static Vector<MediaManagerNode> children(MediaManagerNode node) {
		Vector<MediaManagerNode> children = new Vector<MediaManagerNode>();
		for (int i = 0; i < node.getChildCount(); i++)
			children.add((MediaManagerNode) node.getChildAt(i));
		return children;
	}

	/**
	 * The folder of the first filter of the kind's tree setting, with its tags; nothing when the
	 * setting names no filter of the kind.
	 */
	void addFilterNodes(Vector<MediaManagerNode> wanted, MediaManager source) {
		Vector<MediaItemFilter> levels = getTreeFilters(source);
		if (levels.isEmpty())
			return;
		MediaItemFilter first = levels.get(0);
		MediaManagerNode folder = new MediaManagerNode(first, first.getLibelle(), "", frame);
		MediaItemCollection all = new MediaItemCollection();
		all.fromVector(source.getMediaItems());
		addTagNodes(folder, source, levels, 0, all);
		wanted.add(folder);
	}

	/**
	 * The filters named by the [IHM] Arborescence setting of the kind, by label ("Artiste") or code
	 * ("BY_ARTIST"), in the setting's order.
	 */
	Vector<MediaItemFilter> getTreeFilters(MediaManager source) {
		Vector<MediaItemFilter> levels = new Vector<MediaItemFilter>();
		HPConf.Param param = TREES.get(getType(source));
		if (param == null)
			return levels;
		String[] names = HPConf.getString(param).split(",");
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			for (int f = 0; f < source.getFilters().size(); f++) {
				MediaItemFilter filter = (MediaItemFilter) source.getFilters().get(f);
				if ((filter.getLibelle().equalsIgnoreCase(name) || filter.getFilter().equalsIgnoreCase(name)) && !levels.contains(filter))
					levels.add(filter);
			}
		}
		return levels;
	}

	void addTagNodes(MediaManagerNode parent, MediaManager source, Vector<MediaItemFilter> levels, int level, MediaItemCollection items) {
		// getMediaItemFilterTag would take every media for an empty collection
		if (items.isEmpty())
			return;
		MediaItemFilter filter = levels.get(level);
		for (String tag : source.getMediaItemFilterTag(filter, items)) {
			MediaManagerNode node = new MediaManagerNode(filter, tag, tag, frame);
			if (level + 1 < levels.size()) {
				MediaItemCollection sub = new MediaItemCollection();
				sub.fromVector(source.getMediaItems(filter, tag, items));
				addTagNodes(node, source, levels, level + 1, sub);
			}
			parent.add(node);
		}
	}

	MediaManagerNode makePlaylistsNode(MediaManager source) {
		MediaManager mgr = getMediaManager();
		MediaManagerNode node = new MediaManagerNode(mgr.getPlayListManager(), "Playlists", "", frame);
		for (MediaPlayList playlist : source.getPlayListManager().getPlaylists())
			node.add(new MediaManagerNode(playlist, playlist.getName(), "", frame));
		return node;
	}

	MediaManagerNode makeDynamicPlaylistsNode(MediaManager source) {
		MediaManager mgr = getMediaManager();
		MediaManagerNode node = new MediaManagerNode(mgr.getDynamicPlaylistManager(), "Playlists dynamiques", "", frame);
		Vector playlists = source.getDynamicPlaylistManager().getPlaylists();
		for (int i = 0; i < playlists.size(); i++) {
			DynamicPlaylist playlist = (DynamicPlaylist) playlists.get(i);
			node.add(new MediaManagerNode(playlist, playlist.getId(), "", frame));
		}
		return node;
	}

	MediaManagerNode makeSeeqpodNode() {
		SeeqpodModule module = SeeqpodModule.shareInstance();
		MediaManagerNode node = new MediaManagerNode(module, "Sélections Seeqpod", "", frame);
		for (MediaPlayList playlist : module.getPlaylists())
			node.add(new MediaManagerNode(playlist, playlist.getName(), "", frame));
		return node;
	}

	/**
	 * Nodes are the same when they show the same kind of object with the same label.
	 */
	String key() {
		Object obj = getUserObject();
		String kind = obj instanceof MediaItemFilter ? "F" + ((MediaItemFilter) obj).getFilter() + (tag.equals("") ? "" : "=")
				: obj == null ? "" : obj instanceof MediaPlayList ? "P" : obj.getClass().getName();
		return kind + ":" + label;
	}

	/**
	 * Gives this node the wanted children: the nodes with the key of a wanted one stay (taking its
	 * object and, recursively, its children), the others go, the new ones are inserted.
	 */
	void merge(Vector<MediaManagerNode> wanted, DefaultTreeModel model) {
		Hashtable<String, MediaManagerNode> byKey = new Hashtable<String, MediaManagerNode>();
		for (MediaManagerNode node : wanted)
			byKey.put(node.key(), node);
		Hashtable<String, MediaManagerNode> existing = new Hashtable<String, MediaManagerNode>();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			MediaManagerNode child = (MediaManagerNode) getChildAt(i);
			String key = child.key();
			if (!byKey.containsKey(key))
				remove(child, model);
			else
				existing.put(key, child);
		}
		for (int i = 0; i < wanted.size(); i++) {
			MediaManagerNode want = wanted.get(i);
			MediaManagerNode kept = existing.remove(want.key());
			if (kept == null) {
				insert(want, i, model);
				continue;
			}
			if (getIndex(kept) != i) {
				remove(kept, model);
				insert(kept, i, model);
			}
			kept.setUserObject(want.getUserObject());
			kept.tag = want.tag;
			kept.merge(children(want), model);
		}
	}

	private void remove(MediaManagerNode child, DefaultTreeModel model) {
		if (model != null)
			model.removeNodeFromParent(child);
		else
			remove(child);
	}

	private void insert(MediaManagerNode child, int index, DefaultTreeModel model) {
		if (model != null)
			model.insertNodeInto(child, this, index);
		else
			insert(child, index);
	}
}
