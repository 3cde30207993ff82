/*
 * Answers a GET with an M3U playlist built by DEEZERParser: without an ID parameter it lists every
 * item of the playlist named by the path parameter, and with an ID it returns the single play path
 * for that media. Any exception is printed and turned into a 500 response.
 */
package org.galbetec;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.DEEZERParser;
import org.galbetec.util.WebUtil;

public class GetDeezerServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		String playlistID = WebUtil.getParam(req, "path", null);
		String mediaID = WebUtil.getParam(req, "ID", null);

		DEEZERParser dp = new DEEZERParser();
		try {
			// The ID parameter takes priority, so path is read only when ID is absent. A missing
			// path is passed to getMedias as null.
			if (mediaID == null) {
				Vector<MediaItem> medias = dp.getMedias(playlistID);
				response.getWriter().println("#EXTM3U");
				for (int i = 0; i < medias.size(); i++) {
					// The cast assumes each item returned for a playlist is a Music; any other
					// type throws and ends in the 500 branch.
					Music music = (Music) medias.get(i);
					// Entries are numbered from 1 and the duration field is always 0, e.g. the
					// third item yields "#EXTINF:0,3 - artist - title".
					response.getWriter().println("#EXTINF:0," + (i + 1) + " - " + music.getArtist() + " - " + music.getTitle());
					response.getWriter().println(music.getPlayPath());
				}
			} else {
				String path = dp.getPlayPath(mediaID);
				response.getWriter().println("#EXTM3U");
				response.getWriter().println(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "GetDeezerServlet error:");
		}
	}

}
