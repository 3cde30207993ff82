package org.galbetec.util.vod;

/**
 * A VOD module (XML alias "Module"): its sections.
 */
public class VODModule {

	/**
	 * Adds the user's local section to the sections read from the module file.
	 */
	public void loadLocalSection() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
