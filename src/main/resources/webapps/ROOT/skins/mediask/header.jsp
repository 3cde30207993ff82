<%@ page pageEncoding="UTF-8" import="java.util.Iterator,java.util.Map,org.galbetec.web.FBPageContext,org.galbetec.web.HPPageContext"
%><%--
  FreePlayer header: the page's HPPageContext (request attribute HPPageContext.REQUEST_ATTRIBUTE)
  written as the FreePlayer's <meta> and <link> tags, its services as "service" metas, the video
  stream as the body's background.
--%><%
HPPageContext pc = (HPPageContext) request.getAttribute(HPPageContext.REQUEST_ATTRIBUTE);
%><html>
<head>
<%= pc.getAdditionnalHeaderCode() %>
<%
for (Iterator it = pc.getMetas().entrySet().iterator(); it.hasNext();) {
	Map.Entry meta = (Map.Entry) it.next();
%><meta name="<%= meta.getKey() %>" content="<%= FBPageContext.metaEncode((String) meta.getValue()) %>">
<%
}
%><meta name="program_keys" content="<%= pc.isProgramKeyEnabled() ? "on" : "off" %>">
<meta name="volume_keys" content="<%= pc.isVolumeKeyEnabled() ? "on" : "off" %>">
<%
for (Iterator it = pc.getServices().iterator(); it.hasNext();) {
	FBPageContext.Service service = (FBPageContext.Service) it.next();
	String content = "sid=" + service.getSid() + ";num=" + service.getNum()
			+ ";code=" + (service.getCode() == null ? "" : service.getCode())
			+ ";shortname=" + service.getShortname() + ";url=" + service.getUrl() + ";page=" + service.getPage();
%><meta name="service" content="<%= FBPageContext.metaEncode(content) %>">
<%
}
for (Iterator it = pc.getLinks().entrySet().iterator(); it.hasNext();) {
	Map.Entry link = (Map.Entry) it.next();
%><link rel="<%= link.getKey() %>" href="<%= link.getValue() %>">
<%
}
%></head>
<body background="<%= pc.getBackground() %>">
