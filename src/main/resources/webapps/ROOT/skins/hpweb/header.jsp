<%@ page pageEncoding="UTF-8" import="java.util.Iterator,java.util.Map,org.galbetec.web.HPPageContext"
%><%--
  Browser header: no FreePlayer tags; the page's remote control links become plain links at the
  top of the page.
--%><%
HPPageContext pc = (HPPageContext) request.getAttribute(HPPageContext.REQUEST_ATTRIBUTE);
%><html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<%= pc.getAdditionnalHeaderCode() %>
</head>
<body>
<p>
<%
for (Iterator it = pc.getLinks().entrySet().iterator(); it.hasNext();) {
	Map.Entry link = (Map.Entry) it.next();
%>[<a href="<%= link.getValue() %>"><%= link.getKey() %></a>]
<%
}
%></p>
