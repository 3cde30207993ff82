<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.io.File,java.util.Iterator,java.util.List,org.galbetec.data.*,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Playing on the TV (the page HPSession "PLAY_URL" names): ?type=...&item=GUID plays an item of
  the library through VLC; ?control=stop|pause|seek (&seek_value=seconds) drives VLC;
  ?bookmark=add keeps VLC's current time as a bookmark of the media being played. Shows the
  media or list being played (for a web radio, the song it plays now), VLC's stream state and the
  media's bookmarks. A web browser (not the FreePlayer) gets the item streamed to its own address
  ([RemoteAccess] settings) and a link to /hp.m3u for its media player.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
boolean browser = !HPPageContext.isFreePlayer(request.getHeader("User-Agent"));
VLCControl vlc = VLCControl.shareInstance();
String error = null;

String type = WebUtil.getParam(request, "type", null);
String guid = WebUtil.getParam(request, "item", null);
if (type != null && guid != null) {
	MediaItem item = MultiMediaManager.loaded(MultiMediaManager.shareInstance().getMediaManagerFor(type)).getMediaItem(guid);
	if (item == null) {
		error = "Ce média n'existe plus.";
	} else {
		try {
			HPPageContext.streamToBrowser(request, vlc);
			vlc.playMedia(item);
		} catch (Exception e) {
			e.printStackTrace();
			error = "Lecture impossible : " + e.getMessage();
		} finally {
			// the next play (TV, program window) goes to the TV again
			vlc.setOutAddress(null);
		}
	}
}
String control = WebUtil.getParam(request, "control", null);
if (control != null) {
	String seek = WebUtil.getParam(request, "seek_value", null);
	vlc.action("control=" + WebUtil.urlEncode(control) + (seek == null ? "" : "&seek_value=" + WebUtil.urlEncode(seek)));
}

MediaItem current = (MediaItem) HPSession.get("CURRENT_MEDIA");
List playlist = (List) HPSession.get("CURRENT_PLAYLIST");
// bookmarks belong to local files
File file = current == null || current.getPath() == null ? null : new File(current.getPath());
if (file != null && !file.isFile()) {
	file = null;
}
Bookmarks bookmarks = file == null ? null : BookmarkManager.getInstance().getBookmarks(file);
if (bookmarks != null && "add".equals(WebUtil.getParam(request, "bookmark", null))) {
	try {
		bookmarks.put(new Bookmarks.Item(vlc.getInfo().getCurrentPlayTime()));
		BookmarkManager.getInstance().setBookmarks(file, bookmarks);
	} catch (Exception e) {
		e.printStackTrace();
		error = "Signet impossible : " + e.getMessage();
	}
}

pc.addHeaderCode("<title>Lecture</title>");
pc.setHomePage("/index.jsp");
pc.setRefresh(10, "/play.jsp");
pc.setStopLink("/play.jsp?control=stop");
pc.setPauseLink("/play.jsp?control=pause");
if (bookmarks != null) {
	pc.setGreenLink("/play.jsp?bookmark=add");
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (error != null) {
%><p><%= error %></p>
<%
}
if (current != null) {
%><p>En cours : <%= current.getDisplayTitle() %></p>
<%
	Music song = current instanceof WEBRadio ? ((WEBRadio) current).getCurrentMusic() : null;
	if (song != null) {
%><p><% if (!song.getIcon().startsWith("./")) { %><img src="<%= song.getIcon() %>"> <% } %><%= song.getArtist() %> - <%= song.getTitle() %></p>
<%
	}
} else if (playlist != null) {
%><p>Liste en cours :<br>
<%
	for (Iterator it = playlist.iterator(); it.hasNext();) {
%><%= ((MediaItem) it.next()).getDisplayTitle() %><br>
<%
	}
%></p>
<%
} else {
%><p>Aucune lecture.</p>
<%
}
%><p>Flux : <%= vlc.getStreamState() %></p>
<%
if (browser && new File(IOUtil.getRessourceFilePath("/webapps/ROOT"), "hp.m3u").isFile()) {
%><p><a href="/hp.m3u">Regarder dans le navigateur</a></p>
<%
}
if (bookmarks != null) {
%><p>Signets :<br>
<%
	for (Iterator<Bookmarks.Item> it = bookmarks.iterator(); it.hasNext();) {
		Bookmarks.Item mark = it.next();
%><a href="/play.jsp?control=seek&seek_value=<%= mark.getTime() %>"><%= mark.getTime() / 60 %>:<%= String.format("%02d", mark.getTime() % 60) %><%= mark.getTitle() == null ? "" : " " + mark.getTitle() %></a><br>
<%
	}
%><a href="/play.jsp?bookmark=add">Ajouter un signet</a></p>
<%
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
