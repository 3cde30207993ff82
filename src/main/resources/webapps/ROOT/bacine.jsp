<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Calendar,java.util.List,org.galbetec.data.WEBVideoStream,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Cinema trailers, through the weekly cache: ?list=week the films of this week, ?list=now the
  films showing; &play=<film id>&ba=<trailer id>&title=... plays the trailer's FLV on the TV,
  then goes to play.jsp.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
BACine bacine = new BaCineWithCache(new BACineImpl());

String list = WebUtil.getParam(request, "list", null);
String play = WebUtil.getParam(request, "play", null);
String error = null;
if (play != null) {
	String title = WebUtil.getParam(request, "title", "");
	String url = bacine.getFLVUrl(play, WebUtil.getParam(request, "ba", ""));
	if (url == null) {
		error = "Bande-annonce introuvable pour " + title;
	} else {
		WEBVideoStream trailer = new WEBVideoStream();
		trailer.setTitle("Bande-annonce : " + title);
		trailer.setPath(url);
		trailer.setChannel("Allociné");
		try {
			VLCControl.shareInstance().playMedia(trailer);
			pc.setRefresh("/play.jsp");
		} catch (Exception e) {
			e.printStackTrace();
			error = "Lecture impossible : " + e.getMessage();
		}
	}
}
List films = null;
if ("week".equals(list)) {
	films = bacine.parseWeek(Calendar.getInstance());
} else if ("now".equals(list)) {
	films = bacine.parseActually();
}

pc.addHeaderCode("<title>Bandes-annonces" + ("week".equals(list) ? " : cette semaine" : "now".equals(list) ? " : à l'affiche" : "") + "</title>");
pc.setHomePage("/index.jsp");
if (list != null) {
	pc.setRedLink("/bacine.jsp");
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (error != null) {
%><p><%= error %></p>
<%
}
if (films == null) {
%><a href="/bacine.jsp?list=week">Les sorties de la semaine</a><br>
<a href="/bacine.jsp?list=now">Les films à l'affiche</a><br>
<%
} else {
	if (films.isEmpty()) {
%><p>Aucun film.</p>
<%
	}
	for (int i = 0; i < films.size(); i++) {
		BACine.FilmShortDesc film = (BACine.FilmShortDesc) films.get(i);
		String date = film instanceof BACine.FilmDated ? " (" + ((BACine.FilmDated) film).getDate().trim() + ")" : "";
%><p><img src="<%= film.getAffiche() %>" width="60" height="80"> <b><%= film.getName() %></b><%= date %><br>
<%= film.getDesc() %><br>
<%
		if (!film.getIdBA().equals("")) {
%><a href="/bacine.jsp?list=<%= list %>&play=<%= film.getId() %>&ba=<%= film.getIdBA() %>&title=<%= WebUtil.urlEncode(film.getName()) %>">Voir la bande-annonce</a>
<%
		}
%></p>
<%
	}
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
