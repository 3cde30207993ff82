package org.galbetec.web;

/**
 * Page context of the program's pages: the FreePlayer metas, links and services, and the skin
 * chosen for the client.
 */
public class HPPageContext extends FBPageContext {

	/**
	 * @param userAgent the User-Agent header of the request, may be null
	 * @return the skin for this client, never null
	 */
	public static Skin getSkin(String userAgent) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

}
