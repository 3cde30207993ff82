/*
 * Streams a file from an FTP server straight into the HTTP response. The stream parameter is
 * parsed as a URL whose host, user:password part and path drive an FTPBrowser login and download,
 * and the FTP session is closed whether or not the copy succeeds.
 */
package org.galbetec;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.FTPBrowser;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class GetFBStreamServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		String media = WebUtil.getParam(req, "stream", null);
		FTPBrowser ftp = null;
		try {
			URL url = new URL(media);

			String host = url.getHost();
			String[] userInfo = url.getUserInfo().split(":");
			String path = url.getPath();

			ftp = new FTPBrowser();
			ftp.login(host, userInfo[0], userInfo.length > 1 ? userInfo[1] : "");
			StreamUtils.copy(ftp.getInputStream(path), response.getOutputStream());

		} catch (Exception e) {
			System.out.println("GetFBStreamServlet.doGet error: " + e.getMessage());
			// After bytes have been copied the response is committed and sendError can no longer
			// be used, so a mid-stream failure is only printed.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			if (ftp != null)
				ftp.close();
		}
	}

}
