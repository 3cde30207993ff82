package org.galbetec.web;

import javax.servlet.http.HttpServletRequest;

import org.galbetec.util.HPConf;
import org.galbetec.util.VLCControl;

/**
 * Page context of the program's pages: the FreePlayer metas, links and services, and the skin
 * chosen for the client.
 */
public class HPPageContext extends FBPageContext {

	/**
	 * Part of the User-Agent header by which the FreePlayer is known; any other agent is a web
	 * browser.
	 */
	public static final String FREEPLAYER_USER_AGENT = "FreePlayer";

	/**
	 * Name of the request attribute holding the page's context, read by the skins' header and
	 * footer.
	 */
	public static final String REQUEST_ATTRIBUTE = "HPPageContext";

	/**
	 * @param userAgent the User-Agent header of the request, may be null
	 * @return the skin for this client, never null
	 */
	public static Skin getSkin(String userAgent) {
		if (isFreePlayer(userAgent)) {
			return SkinManager.getCurrenSkin();
		}
		return SkinManager.loadWebSkin();
	}

	public static boolean isFreePlayer(String userAgent) {
		return userAgent != null && userAgent.indexOf(FREEPLAYER_USER_AGENT) != -1;
	}

	/**
	 * Before a play asked by a web browser (not the FreePlayer): VLC streams to it, udp and rtp to
	 * the browser's machine, http and the others served here. The caller sets the out address back
	 * to null after the play, so that the next one goes to the TV again.
	 */
	public static void streamToBrowser(HttpServletRequest request, VLCControl vlc) {
		if (isFreePlayer(request.getHeader("User-Agent")))
			return;
		String protocol = HPConf.getString(HPConf.REMOTE_APROTOCOL);
		vlc.setOutAddress(protocol.equals("udp") || protocol.equals("rtp") ? request.getRemoteAddr() : request.getLocalAddr());
		vlc.setServerAddress(request.getLocalAddr());
	}

}
