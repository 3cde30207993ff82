package org.galbetec.util.vod;

/**
 * An element of a VOD module tree.
 */
public interface VODElement {

}
