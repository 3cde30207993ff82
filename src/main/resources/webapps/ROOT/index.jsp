<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="org.galbetec.data.*,org.galbetec.util.HPSession,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Home: one link per media kind the TV plays, then one per service page.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));

pc.addHeaderCode("<title>Accueil</title>");
pc.setHomePage("/index.jsp");
// a play started from the PC sends the TV to its page, otherwise the home page looks again later
String playUrl = (String) HPSession.get("PLAY_URL");
if (playUrl != null) {
	HPSession.set("PLAY_URL", null);
	pc.setRefresh(playUrl);
} else {
	pc.setRefresh(10, "/index.jsp");
}

String[][] kinds = {
	{ Music.nomType, "Musiques" },
	{ Film.nomType, "Films" },
	{ WEBClip.nomType, "Clips" },
	{ WEBRadio.nomType, "Radios" },
	{ WEBTV.nomType, "Télévisions web" },
	{ WEBVideoStream.nomType, "Vidéos web" },
	{ FreeBoxTV.nomType, "Chaînes Freebox" },
	{ RSSChannel.nomType, "Actualités RSS" },
};
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
for (int i = 0; i < kinds.length; i++) {
%><a href="/medias.jsp?type=<%= kinds[i][0] %>"><%= kinds[i][1] %></a><br>
<%
}
%><a href="/play.jsp">Lecture en cours</a><br>
<%-- service pages --%>
<a href="/freenav.jsp">Navigateur de fichiers</a><br>
<a href="/vod.jsp">Vidéos à la demande</a><br>
<a href="/dailymotion.jsp">Dailymotion</a><br>
<a href="/bacine.jsp">Bandes-annonces cinéma</a><br>
<a href="/slideshow.jsp">Diaporama de la musique en cours</a><br>
<a href="/favorites.jsp">Favoris</a><br>
<jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
