<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Vector,org.galbetec.data.*,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Dailymotion: the module's three lists and a tag search. ?list=name shows a list, ?tag=words the
  search; &play=<video page> plays one of their videos on the TV, then goes to play.jsp.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
DailymotionModule module = DailymotionModule.shareInstance();

String listName = WebUtil.getParam(request, "list", null);
String tag = WebUtil.getParam(request, "tag", null);
String play = WebUtil.getParam(request, "play", null);
Vector<MediaItem> items = null;
String query = null;
if (tag != null && !tag.trim().equals("")) {
	items = module.search(tag.trim());
	query = "tag=" + WebUtil.urlEncode(tag.trim());
} else if (listName != null && module.getMediaPlayList(listName) != null) {
	items = module.getMediaPlayList(listName).getFullMediaItems(null);
	query = "list=" + WebUtil.urlEncode(listName);
}
String error = null;
if (items != null && play != null) {
	for (int i = 0; i < items.size(); i++) {
		if (items.get(i).getPath().equals(play)) {
			try {
				VLCControl.shareInstance().playMedia(items.get(i));
				pc.setRefresh("/play.jsp");
			} catch (Exception e) {
				e.printStackTrace();
				error = "Lecture impossible : " + e.getMessage();
			}
		}
	}
}

pc.addHeaderCode("<title>Dailymotion" + (listName != null ? " : " + listName : tag != null ? " : " + tag : "") + "</title>");
pc.setHomePage("/index.jsp");
if (items != null) {
	pc.setRedLink("/dailymotion.jsp");
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (error != null) {
%><p><%= error %></p>
<%
}
if (items == null) {
	Vector<MediaPlayList> lists = module.getPlaylists();
	for (int i = 0; i < lists.size(); i++) {
%><a href="/dailymotion.jsp?list=<%= WebUtil.urlEncode(lists.get(i).getName()) %>"><%= lists.get(i).getName() %></a><br>
<%
	}
%><form action="/dailymotion.jsp" method="get">Rechercher : <input type="text" name="tag"> <input type="submit" value="OK"></form>
<%
} else {
	if (tag != null) {
%><a href="/favorites.jsp?service=Dailymotion&name=<%= WebUtil.urlEncode(tag) %>&url=<%= WebUtil.urlEncode("/dailymotion.jsp?" + query) %>">Ajouter aux favoris</a><br>
<%
	}
	if (items.isEmpty()) {
%><p>Aucune vidéo.</p>
<%
	}
	for (int i = 0; i < items.size(); i++) {
		MediaItem item = items.get(i);
%><img src="<%= item.getIcon() %>" width="80" height="60"> <a href="/dailymotion.jsp?<%= query %>&play=<%= WebUtil.urlEncode(item.getPath()) %>"><%= item.getDisplayTitle() %></a><br>
<%
	}
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
