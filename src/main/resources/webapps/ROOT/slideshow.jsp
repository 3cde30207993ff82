<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.io.InputStream,java.io.OutputStream,java.net.URL,java.util.ArrayList,org.galbetec.data.*,org.galbetec.util.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  Slideshow of the music playing: MusicSlideshowUtil's pictures (image search, the cover of the
  tag, the folders' pictures), found once per music and kept in HPSession. ?n= shows picture n,
  with a refresh meta to the next one after [SlideShow] Delay seconds; ?picture=n answers the
  picture itself, as the TV cannot read the local files or the web.
--%><%
Object playing = HPSession.get("CURRENT_MEDIA");
ArrayList pictures = null;
if (playing instanceof Music) {
	if (playing != HPSession.get("SLIDESHOW_MUSIC")) {
		HPSession.set("SLIDESHOW_PICTURES", MusicSlideshowUtil.getSlideFormMusic((Music) playing));
		HPSession.set("SLIDESHOW_MUSIC", playing);
	}
	pictures = (ArrayList) HPSession.get("SLIDESHOW_PICTURES");
}
String picture = WebUtil.getParam(request, "picture", null);
if (picture != null) {
	int p = Integer.parseInt(picture);
	if (pictures == null || p < 0 || p >= pictures.size()) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	URL url = (URL) pictures.get(p);
	out.clearBuffer();
	// drops the page's text content type and charset
	response.reset();
	response.setContentType(application.getMimeType(url.getPath()) == null ? "image/jpeg" : application.getMimeType(url.getPath()));
	OutputStream os = response.getOutputStream();
	StreamUtils.copy(url.openStream(), os);
	os.close();
	return;
}

HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
int n = Integer.parseInt(WebUtil.getParam(request, "n", "0"));
if (pictures != null && (n < 0 || n >= pictures.size())) {
	n = 0;
}
pc.addHeaderCode("<title>Diaporama" + (playing instanceof Music ? " : " + ((Music) playing).getArtist() + " - " + ((Music) playing).getTitle() : "") + "</title>");
pc.setHomePage("/index.jsp");
pc.setRedLink("/play.jsp");
if (pictures != null && !pictures.isEmpty()) {
	pc.setRefresh(HPConf.getInt(HPConf.SLIDESHOW_DELAY), "/slideshow.jsp?n=" + ((n + 1) % pictures.size()));
} else {
	pc.setRefresh(10, "/slideshow.jsp");
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (!(playing instanceof Music)) {
%><p>Aucune musique en cours.</p>
<%
} else if (pictures.isEmpty()) {
%><p>Aucune image pour <%= ((Music) playing).getArtist() %> - <%= ((Music) playing).getTitle() %>.</p>
<%
} else {
%><img src="/slideshow.jsp?picture=<%= n %>"><br>
<%= n + 1 %> / <%= pictures.size() %>
<%
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
