package org.galbetec.util.vod;

/**
 * An element of a VOD module tree, as the pages show it.
 */
public interface VODElement {

	String getTitle();

	String getDescription();

	String getIcon();
}
