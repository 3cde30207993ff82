<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Iterator,java.util.List,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Favorites kept by FavoriteManager, by service: ?service=s&name=n&url=u adds one (first in its
  service's list), ?service=s&remove=i removes the i-th of a service.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
FavoriteManager favorites = FavoriteManager.getInstance();

String service = WebUtil.getParam(request, "service", null);
String name = WebUtil.getParam(request, "name", null);
String url = WebUtil.getParam(request, "url", null);
String remove = WebUtil.getParam(request, "remove", null);
if (service != null && url != null && !url.equals("")) {
	favorites.addFavorite(service, name == null || name.equals("") ? url : name, url);
} else if (service != null && remove != null) {
	favorites.removeFavorite(service, Integer.parseInt(remove));
}

pc.addHeaderCode("<title>Favoris</title>");
pc.setHomePage("/index.jsp");
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (favorites.getServiceNames().isEmpty()) {
%><p>Aucun favori.</p>
<%
}
for (Iterator it = favorites.getServiceNames().iterator(); it.hasNext();) {
	String s = (String) it.next();
	List list = favorites.getFavorites(s);
%><p><b><%= s %></b><br>
<%
	for (int i = 0; i < list.size(); i++) {
		Favorite fav = (Favorite) list.get(i);
%><a href="<%= fav.getUrl() %>"><%= fav.getName() %></a> [<a href="/favorites.jsp?service=<%= WebUtil.urlEncode(s) %>&remove=<%= i %>">retirer</a>]<br>
<%
	}
%></p>
<%
}
%><form action="/favorites.jsp" method="get">Service : <input type="text" name="service"> Nom : <input type="text" name="name"> Adresse : <input type="text" name="url"> <input type="submit" value="Ajouter"></form>
<jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
