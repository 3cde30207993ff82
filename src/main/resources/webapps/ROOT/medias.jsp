<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Vector,org.galbetec.data.*,org.galbetec.util.WebUtil,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  The items of a media kind (?type=MUSIC, FILM, ...), or of one of its playlists (&playlist=name),
  each linked to play.jsp, then the kind's playlists.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));

String type = WebUtil.getParam(request, "type", Music.nomType);
String playlistName = WebUtil.getParam(request, "playlist", null);
MultiMediaManager mmm = MultiMediaManager.shareInstance();
MediaManager mm = MultiMediaManager.loaded(mmm.getMediaManagerFor(type));

pc.addHeaderCode("<title>" + mmm.getLibelleFromMediaType(type) + (playlistName == null ? "" : " : " + playlistName) + "</title>");
pc.setHomePage("/index.jsp");
Vector<MediaItem> items;
if (playlistName == null) {
	items = mm.getMediaItems();
} else {
	pc.setRedLink("/medias.jsp?type=" + type);
	MediaPlayList playlist = mm.getPlayListManager().getMediaPlayList(playlistName);
	items = playlist == null ? new Vector<MediaItem>() : playlist.getFullMediaItems(mm);
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
for (int i = 0; i < items.size(); i++) {
	MediaItem item = items.get(i);
%><a href="/play.jsp?type=<%= type %>&item=<%= WebUtil.urlEncode(item.getGUID()) %>"><%= item.getDisplayTitle() %></a><br>
<%
}
if (playlistName == null) {
	Vector<MediaPlayList> playlists = mm.getPlayListManager().getPlaylists();
	for (int i = 0; i < playlists.size(); i++) {
		String name = playlists.get(i).getName();
%><a href="/medias.jsp?type=<%= type %>&playlist=<%= WebUtil.urlEncode(name) %>">[<%= name %>]</a><br>
<%
	}
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
