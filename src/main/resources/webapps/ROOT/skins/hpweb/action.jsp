<%@ page pageEncoding="UTF-8" import="org.galbetec.util.VLCControl,org.galbetec.util.WebUtil"
%><%--
  Entry of hp.m3u (VLCControl.playMedias with an out address): has VLC run the asked control
  (e.g. control=play&item=N), then sends the browser's player to "next", the stream VLC sends.
--%><%
String control = WebUtil.getParam(request, "control", null);
String item = WebUtil.getParam(request, "item", null);
if (control != null) {
	VLCControl.shareInstance().action("control=" + WebUtil.urlEncode(control)
			+ (item == null ? "" : "&item=" + WebUtil.urlEncode(item)));
}
response.sendRedirect(WebUtil.getParam(request, "next", "/index.jsp"));
%>
