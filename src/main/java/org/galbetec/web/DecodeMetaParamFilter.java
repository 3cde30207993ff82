/*
 * Wraps each request whose query string FBPageContext.isMetaLink accepts in a
 * DecodeMetaParamHttpServletRequest, then passes it down the filter chain; other requests go on
 * unchanged.
 */
package org.galbetec.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Hands the requests of the links ending in "&metaEncode=true" to DecodeMetaParamHttpServletRequest.
 */
public class DecodeMetaParamFilter implements Filter {

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String query = ((HttpServletRequest) request).getQueryString();
		// getQueryString gives null for a URL without a query, so the check skips isMetaLink
		// there.
		if (query != null && FBPageContext.isMetaLink(query)) {
			request = new DecodeMetaParamHttpServletRequest((HttpServletRequest) request);
		}
		// Reached on both paths, so no request is stopped here.
		chain.doFilter(request, response);
	}

}
