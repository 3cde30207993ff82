package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.VLCControl;

/**
 * Answers /freeplayer.m3u, which VLC is told to play, with the playlist VLCControl wrote in the
 * user home.
 */
public class GetFreePlayerM3UServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		File m3u = VLCControl.getFreePlayerFile();
		if (!m3u.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// written in UTF-8 by VLCControl.createPlayList
		response.setContentType("audio/x-mpegurl; charset=UTF-8");
		response.setContentLength((int) m3u.length());
		StreamUtils.copy(new FileInputStream(m3u), response.getOutputStream());
	}

}
