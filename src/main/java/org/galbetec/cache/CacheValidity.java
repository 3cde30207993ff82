package org.galbetec.cache;

import java.util.Date;

/**
 * Rule telling whether cached data written at a given time may still be used.
 */
public interface CacheValidity {

	boolean isUpToDate(Date lastModified);
}
