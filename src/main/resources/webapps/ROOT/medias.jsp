<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.io.File,java.text.SimpleDateFormat,java.util.Date,java.util.List,java.util.Vector,com.sun.syndication.feed.synd.SyndEntry,org.galbetec.data.*,org.galbetec.util.IOUtil,org.galbetec.util.WebUtil,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  The items of a media kind (?type=MUSIC, FILM, ...), or of one of its playlists (&playlist=name),
  each linked to play.jsp, then the kind's playlists. An RSS channel (type=RSS) links here instead:
  &item=GUID shows its entries, those not yet seen marked, and keeps them as seen in the channel's
  RSSHistory (rss_GUID.txt in the user home), forgetting those older than the feed's oldest.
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
boolean rss = type.equals(RSSChannel.nomType);
String guid = WebUtil.getParam(request, "item", null);
XMLChannel channel = rss && guid != null ? (XMLChannel) mm.getMediaItem(guid) : null;
Vector<MediaItem> items;
if (channel != null) {
	pc.setRedLink("/medias.jsp?type=" + type);
	items = new Vector<MediaItem>();
} else if (playlistName == null) {
	items = mm.getMediaItems();
} else {
	pc.setRedLink("/medias.jsp?type=" + type);
	MediaPlayList playlist = mm.getPlayListManager().getMediaPlayList(playlistName);
	items = playlist == null ? new Vector<MediaItem>() : playlist.getFullMediaItems(mm);
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (channel != null && !channel.load()) {
%><p>Le flux de <%= channel.getDisplayTitle() %> est illisible.</p>
<%
} else if (channel != null) {
	RSSHistory history = new RSSHistory(new File(IOUtil.getHPUserHome(), "rss_" + channel.getGUID() + ".txt"));
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	Date oldest = null;
	List entries = channel.getRSSEntity().getEntries();
	for (int i = 0; i < entries.size(); i++) {
		SyndEntry entry = (SyndEntry) entries.get(i);
		String title = entry.getTitle() == null ? "" : entry.getTitle();
		Date date = entry.getPublishedDate();
		if (date != null && (oldest == null || date.before(oldest))) {
			oldest = date;
		}
%><p><%= history.hasBeenVisited(title) ? "" : "<b>Nouveau</b> " %><%= title %><%= date == null ? "" : " (" + format.format(date) + ")" %><br>
<%= entry.getDescription() == null ? "" : entry.getDescription().getValue() %></p>
<%
		history.setAsVisited(title, date);
	}
	if (oldest != null) {
		history.clear(oldest);
	}
}
for (int i = 0; i < items.size(); i++) {
	MediaItem item = items.get(i);
%><a href="/<%= rss ? "medias" : "play" %>.jsp?type=<%= type %>&item=<%= WebUtil.urlEncode(item.getGUID()) %>"><%= item.getDisplayTitle() %></a><br>
<%
}
if (playlistName == null && channel == null) {
	Vector<MediaPlayList> playlists = mm.getPlayListManager().getPlaylists();
	for (int i = 0; i < playlists.size(); i++) {
		String name = playlists.get(i).getName();
%><a href="/medias.jsp?type=<%= type %>&playlist=<%= WebUtil.urlEncode(name) %>">[<%= name %>]</a><br>
<%
	}
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
