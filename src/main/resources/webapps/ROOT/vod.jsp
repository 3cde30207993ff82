<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.List,org.galbetec.util.*,org.galbetec.util.vod.*,org.galbetec.web.HPPageContext,org.galbetec.web.Skin"
%><%--
  VOD: the modules, ?module=name its sections, &section=title its playlists, &playlist=title its
  streams (a search playlist first asks for &pattern=words); &play=<stream path> plays a stream
  (or the playlist itself when it has a path) on the TV, then goes to play.jsp.
--%><%
HPPageContext pc = new HPPageContext();
request.setAttribute(HPPageContext.REQUEST_ATTRIBUTE, pc);
Skin skin = HPPageContext.getSkin(request.getHeader("User-Agent"));
VODManager vod = VODManager.shareInstance();

String moduleName = WebUtil.getParam(request, "module", null);
String sectionTitle = WebUtil.getParam(request, "section", null);
String playlistTitle = WebUtil.getParam(request, "playlist", null);
String pattern = WebUtil.getParam(request, "pattern", null);
String play = WebUtil.getParam(request, "play", null);
VODModule module = moduleName == null || vod.getModulesDesc() == null ? null : vod.getModule(moduleName);
VODSection section = module == null || sectionTitle == null ? null : module.getSection(sectionTitle);
VODPlaylist playlist = section == null || playlistTitle == null ? null : section.getPlaylist(playlistTitle);
List<VODStream> streams = null;
if (playlist != null && (!playlist.isPatternMode() || pattern != null)) {
	if (playlist.isPatternMode()) {
		playlist.setPattern(pattern);
	}
	streams = playlist.getStreams();
}
String base = "/vod.jsp";
if (module != null) {
	base += "?module=" + WebUtil.urlEncode(moduleName);
}
if (section != null) {
	base += "&section=" + WebUtil.urlEncode(sectionTitle);
}
String error = null;
if (play != null && playlist != null) {
	VODStream toPlay = play.equals(playlist.getPath()) ? playlist : null;
	for (int i = 0; streams != null && i < streams.size(); i++) {
		if (play.equals(streams.get(i).getPath())) {
			toPlay = streams.get(i);
		}
	}
	if (toPlay != null) {
		try {
			VLCControl.shareInstance().playMedia(toPlay);
			pc.setRefresh("/play.jsp");
		} catch (Exception e) {
			e.printStackTrace();
			error = "Lecture impossible : " + e.getMessage();
		}
	}
}

pc.addHeaderCode("<title>VOD" + (module != null ? " : " + module.getTitle() : "") + (section != null ? " : " + section.getTitle() : "")
		+ (playlist != null ? " : " + playlist.getTitle() : "") + "</title>");
pc.setHomePage("/index.jsp");
if (playlist != null) {
	pc.setRedLink(base);
} else if (section != null) {
	pc.setRedLink("/vod.jsp?module=" + WebUtil.urlEncode(moduleName));
} else if (module != null) {
	pc.setRedLink("/vod.jsp");
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getHeader() %>' />
<%
if (error != null) {
%><p><%= error %></p>
<%
}
if (vod.getModulesDesc() == null) {
%><p>Les modules VOD sont indisponibles.</p>
<%
} else if (module == null) {
	for (int i = 0; i < vod.getModulesDesc().size(); i++) {
		VODManager.VODModuleDesc desc = vod.getModulesDesc().get(i);
%><img src="<%= desc.getIcon() %>" width="40" height="30"> <a href="/vod.jsp?module=<%= WebUtil.urlEncode(desc.getName()) %>"><%= desc.getName() %></a> <%= desc.getDescription() %><br>
<%
	}
} else if (section == null) {
	for (int i = 0; i < module.getSections().size(); i++) {
		VODSection s = module.getSections().get(i);
%><a href="<%= base %>&section=<%= WebUtil.urlEncode(s.getTitle()) %>"><%= s.getTitle() %></a> <%= s.getDescription() == null ? "" : s.getDescription() %><br>
<%
	}
} else if (playlist == null) {
	for (int i = 0; i < section.getPlaylists().size(); i++) {
		VODPlaylist p = section.getPlaylists().get(i);
%><a href="<%= base %>&playlist=<%= WebUtil.urlEncode(p.getTitle()) %>"><%= p.getTitle() %></a> <%= p.getDescription() %><br>
<%
	}
} else {
	String listBase = base + "&playlist=" + WebUtil.urlEncode(playlistTitle) + (pattern == null ? "" : "&pattern=" + WebUtil.urlEncode(pattern));
	if (playlist.isPatternMode()) {
%><form action="/vod.jsp" method="get"><input type="hidden" name="module" value="<%= moduleName %>"><input type="hidden" name="section" value="<%= sectionTitle %>"><input type="hidden" name="playlist" value="<%= playlistTitle %>">Rechercher : <input type="text" name="pattern" value="<%= pattern == null ? "" : pattern %>"> <input type="submit" value="OK"></form>
<%
	}
	if (playlist.isDefaultStream()) {
%><a href="<%= listBase %>&play=<%= WebUtil.urlEncode(playlist.getPath()) %>">Lire la liste</a><br>
<%
	}
	for (int i = 0; streams != null && i < streams.size(); i++) {
		VODStream s = streams.get(i);
%><a href="<%= listBase %>&play=<%= WebUtil.urlEncode(s.getPath()) %>"><%= s.getTitle() %></a> <%= s.getDescription() %><br>
<%
	}
	if (streams != null && streams.isEmpty()) {
%><p>Aucune vidéo.</p>
<%
	}
}
%><jsp:include page='<%= skin.getPath() + "/" + skin.getFooter() %>' />
