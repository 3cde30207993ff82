/*
 * Turns a web clip ID into a one-entry M3U playlist. The URL-decoded ID is tested against KeepVid,
 * TvZone and Veoh in that order, and the first match supplies the video URL. If none matches, the
 * URL comes from WEBClip.getURL.
 */
package org.galbetec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.WEBClip;
import org.galbetec.util.KeepVid;
import org.galbetec.util.TvZone;
import org.galbetec.util.Veoh;
import org.galbetec.util.WebUtil;

public class GetWebClipServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A missing ID defaults to the empty string rather than null.
		String id = WebUtil.getParam(req, "ID", "");
		id = WebUtil.urlDecode(id);

		try {
			resp.getWriter().println("#EXTM3U");
			if (KeepVid.isKeepVid(id)) {
				resp.getWriter().println(KeepVid.getVideoURL(id));
			} else if (TvZone.isTvZone(id)) {
				resp.getWriter().println(TvZone.getVideoURL(id));
			} else if (Veoh.isVeoh(id)) {
				resp.getWriter().println(Veoh.getVideoURL(id));
			} else {
				resp.getWriter().println(WEBClip.getURL(id));
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The decoded ID is put in the error message so the failing clip can be identified.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "getwebclip error: " + id);
		}
	}
}
