package org.galbetec.data;

/**
 * Item whose media is on the web.
 */
public abstract class WEBMediaItem extends MediaItem {
}
