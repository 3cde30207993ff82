/*
 * Holds the bookmark Items of one media file, kept sorted by time. An item of stop type marks
 * where playback stopped, and put keeps at most one such item. Items compare, test equality and
 * hash by time alone.
 */
package org.galbetec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Bookmarks {

	private List<Item> items = new ArrayList<Item>();
	
	/**
	 * Guards against a null list, such as in an instance read back by XStream that had no bookmark
	 * elements.
	 */
	private List<Item> getItem() {
		if (items == null)
			items = new ArrayList<Item>();
		return items;
	}
	
	public boolean hasStopItem() {
		for (Iterator iter = getItem().iterator(); iter.hasNext();) {
			Item itemIt = (Item) iter.next();
			if (itemIt.getType().equals(Item.TYPE_STOP))
				return true;
		}
		return false;
	}
	
	public boolean isEmpty() {
		return getItem().isEmpty();
	}
	
	public Iterator<Item> iterator() {
		return getItem().iterator();
	}
	
	public void removeItem(Item item) {
		getItem().remove(item);
	}
	
	/**
	 * Example: with a stop item at 10 and a normal item at 40, putting a stop item at 25 removes
	 * the one at 10 and leaves [25 stop, 40].
	 */
	public void put(Item item) {
		if (item.getType().equals(Item.TYPE_STOP)) {
			for (final Iterator iter = getItem().iterator(); iter.hasNext();) {
				Item itemIt = (Item) iter.next();
				if (itemIt.getType().equals(Item.TYPE_STOP))
					iter.remove();
			}
		}
		getItem().add(item);
		Collections.sort(getItem());
	}
	
	public int nbItem() {
		return getItem().size();
	}
	
	public static class Item implements Comparable {
		
		private String title;
		
		private int time;
		
		private String type;
		
		/**
		 * Because getType maps a null type to this empty string, an item with a null type counts
		 * as normal.
		 */
		public static final String TYPE_NORMAL = "";
		
		public static final String TYPE_STOP = "stop";
		
		public Item(int time) {
			this(time, null, TYPE_NORMAL);
		}
		
		public Item(int time, String title, String type) {
			super();
			this.time = time;
			this.title = title;
			this.type = type;
		}
		
		public int getTime() {
			return time;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getType() {
			return (type == null)?"":type;
		}
		
		/**
		 * The result is negative when this item is earlier than the other.
		 */
		public int compareTo(Object o) {
			Item other = (Item) o;
			return getTime()-other.getTime();
		}
		
		@Override
		public boolean equals(Object o) {
			// Title and type are ignored, so removeItem(new Item(t)) removes the first item at
			// time t, whatever its kind.
			if (!(o instanceof Item))
				return false;
			if (compareTo(o) == 0)
				return true;
			return false;
		}
		
		@Override
		public int hashCode() {
			return time;
		}
		
	}
	
}
