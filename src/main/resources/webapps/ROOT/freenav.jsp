<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.io.File,java.net.URL,java.util.Collections,java.util.List,java.util.Vector,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  FreeNav: the PC's folders and, when [FTPFBHD] Activated, the Freebox's disk over FTP, through
  FreeNavService. ?path=folder (a local path or an ftp:// URL below the box's server path; none
  lists the roots, with the CD/DVD drives). &play=media plays one media on the TV, &playall=1 the
  folder's media ([FreeNav] recursive and random), ?disc=drive the disc of a drive (an audio CD in
  the [CDDA] drive, else a DVD with the [DVD] languages); the TV then goes to play.jsp. A web
  browser (not the FreePlayer) gets them streamed to its own address, as play.jsp does.
--%><%!
	/** The path an entry of FreeNavService stands for: File, Shortcut (its target) or URL. */
	static String target(Object entry) {
		if (entry instanceof Shortcut)
			return ((Shortcut) entry).getFile().getAbsolutePath();
		if (entry instanceof File)
			return ((File) entry).getAbsolutePath();
		return entry.toString();
	}

	static String name(FreeNavService service, Object entry) {
		if (entry instanceof Shortcut)
			return ((Shortcut) entry).getName();
		if (entry instanceof File) {
			File file = (File) entry;
			if (file.getParentFile() == null) {
				String display = service.getDisplayString(file);
				return display == null || display.length() == 0 ? file.getAbsolutePath() : display;
			}
			return file.getName();
		}
		String file = ((URL) entry).getFile();
		return file.substring(file.lastIndexOf('/') + 1);
	}

	static String icon(FreeNavService service, Object entry) {
		if (entry instanceof Shortcut)
			return service.getIcon((Shortcut) entry);
		if (entry instanceof File)
			return service.getIcon((File) entry);
		return service.getIcon(name(service, entry));
	}

	static boolean audioCD(File drive) {
		return drive.equals(new File(HPConf.getString(HPConf.CDDA_DRIVE)));
	}
%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
FreeNavService service = new FreeNavService();
String path = WebUtil.getParam(request, "path", "");
String error = null;

// the box's server path; browsing from the top again opens a fresh connection
String ftpRoot = null;
if (HPConf.getBool(HPConf.FTP_ACTIVATED)) {
	if (path.length() == 0) {
		FTPBrowser.clearFBFTPBrowser();
	}
	try {
		ftpRoot = FTPBrowser.getFBFTPBrowser().getServerPath();
	} catch (Exception e) {
		error = "Freebox injoignable : " + e.getMessage();
	}
}
boolean ftp = ftpRoot != null && path.startsWith(ftpRoot);

String play = WebUtil.getParam(request, "play", null);
boolean playAll = "1".equals(WebUtil.getParam(request, "playall", null));
String disc = WebUtil.getParam(request, "disc", null);
if (play != null || disc != null || (playAll && path.length() > 0)) {
	try {
		HPPageContext.streamToBrowser(request, VLCControl.shareInstance());
		if (disc != null && audioCD(new File(disc))) {
			VLCControl.shareInstance().playCD(disc);
		} else if (disc != null) {
			// AC3 unless stereo, as the other plays choose their dolby options
			VLCControl.shareInstance().playDVD(disc, !HPConf.getBool(HPConf.SERVICES_STEREO_MODE), 0,
					HPConf.getString(HPConf.DVD_AUDIO), HPConf.getString(HPConf.DVD_SPU));
		} else if (play != null) {
			VLCControl.shareInstance().playMedia(service.makeMediaItem(play));
		} else {
			List medias = ftp ? service.getMediaFile(path)
					: service.getMediaFile(new File(path), HPConf.getBool(HPConf.FREE_NAV_RECUSRIVE), true, true, true, true, null);
			if (HPConf.getBool(HPConf.FREE_NAV_RANDOM)) {
				Collections.shuffle(medias);
			}
			Vector items = new Vector();
			for (int i = 0; i < medias.size(); i++) {
				items.add(service.makeMediaItem(target(medias.get(i))));
			}
			VLCControl.shareInstance().playMedias(items);
		}
		response.sendRedirect("/play.jsp");
		return;
	} catch (Exception e) {
		e.printStackTrace();
		error = "Lecture impossible : " + e.getMessage();
	} finally {
		VLCControl.shareInstance().setOutAddress(null);
	}
}

List dirs = service.getDirectory(path);
List medias = path.length() == 0 ? new Vector() : service.getMediaFile(path);
String parent = path.length() == 0 || path.equals(ftpRoot) ? null : service.getParentPath(path);
String up = parent == null ? "/freenav.jsp" : "/freenav.jsp?path=" + WebUtil.urlEncode(parent);
String here = path.length() == 0 ? "Navigateur de fichiers"
		: ftp ? "Freebox HD" + path.substring(ftpRoot.length()) : path;

pc.addHeaderCode("<title>" + here + "</title>");
pc.setHomePage("/index.jsp");
if (path.length() > 0) {
	pc.setRedLink(up);
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (error != null) {
%><p><%= error %></p>
<%
}
%><p><%= here %></p>
<%
if (path.length() > 0) {
%><a href="<%= up %>">[..]</a><br>
<%
}
if (path.length() == 0 && ftpRoot != null) {
%><a href="/freenav.jsp?path=<%= WebUtil.urlEncode(ftpRoot) %>">[Freebox HD]</a><br>
<%
}
List drives = path.length() == 0 ? service.getCDDVDDrive() : new Vector();
for (int i = 0; i < drives.size(); i++) {
	File drive = (File) drives.get(i);
%><a href="/freenav.jsp?disc=<%= WebUtil.urlEncode(drive.getPath()) %>"><img src="/freenav/images/<%= audioCD(drive) ? "music" : "video" %>icon.gif" border="0"> <%= audioCD(drive) ? "CD audio" : "DVD" %> (<%= drive.getPath() %>)</a><br>
<%
}
for (int i = 0; i < dirs.size(); i++) {
%><a href="/freenav.jsp?path=<%= WebUtil.urlEncode(target(dirs.get(i))) %>">[<%= name(service, dirs.get(i)) %>]</a><br>
<%
}
for (int i = 0; i < medias.size(); i++) {
	Object media = medias.get(i);
%><a href="/freenav.jsp?path=<%= WebUtil.urlEncode(path) %>&play=<%= WebUtil.urlEncode(target(media)) %>"><img src="<%= icon(service, media) %>" border="0"> <%= name(service, media) %></a><br>
<%
}
if (medias.size() > 0) {
%><a href="/freenav.jsp?path=<%= WebUtil.urlEncode(path) %>&playall=1">Tout lire</a><br>
<%
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
