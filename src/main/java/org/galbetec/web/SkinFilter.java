/*
 * Servlet filter that serves a skin-specific copy of a resource when one exists on disk. For each
 * request it picks the skin from the User-Agent header and puts the skin path before the servlet
 * path; if that file exists, it includes or forwards to it, depending on whether the request is
 * already an include, and otherwise the chain continues. On the first request it also records the
 * web root in IOUtil.
 */
package org.galbetec.web;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.galbetec.util.IOUtil;

public class SkinFilter implements Filter {


	  public void init(FilterConfig init) throws ServletException {
	  }

	  public void doFilter(ServletRequest request, ServletResponse response,
			  FilterChain chain) throws IOException,
			  ServletException {


	    HttpServletRequest httpRequest  = (HttpServletRequest)request;	    

	    // Records the web root only while IOUtil has none, so later requests keep the first value.
	    if (IOUtil.getHPWEBRoot()==null){	    
	    	String webRoot = httpRequest.getRealPath(".");
	    	IOUtil.setHPWEBRoot(webRoot);
	    }
	    
	    String skinPath = HPPageContext.getSkin(httpRequest.getHeader("User-Agent")).getPath();
	    // During an include, this attribute names the included resource's servlet path (without
	    // the context path). Otherwise the servlet path is used.
	    String servletPath = (httpRequest.getAttribute("javax.servlet.include.request_uri")==null?httpRequest.getServletPath():(String)httpRequest.getAttribute("javax.servlet.include.servlet_path"));
	    
	    
	    // Skin path "/skins/tv" with servlet path "/index.jsp" gives "/skins/tv/index.jsp", which
	    // is resolved to a file path to check that it exists.
	    String skinFilePath = httpRequest.getSession().getServletContext().getRealPath(skinPath+servletPath);
	    if (new File(skinFilePath).exists()){
	    	
	    	String finalUrl = skinPath+servletPath;
	    	RequestDispatcher reqDisp = httpRequest.getRequestDispatcher(finalUrl);
	    	// An included resource is included in turn so the outer page keeps its output, while a
	    	// top-level request is forwarded.
	    	if  (httpRequest.getAttribute("javax.servlet.include.request_uri")!=null){
	    		reqDisp.include(request, response);
	    	}else{
	    		reqDisp.forward(request,response);
	    	}
	    }else{
	    	chain.doFilter(request, response);
	    }
	  }

	  public void destroy() {
	  }

}
