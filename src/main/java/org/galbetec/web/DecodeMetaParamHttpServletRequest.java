/*
 * Wraps a servlet request so that parameter names and values are meta-decoded and then URL-decoded
 * before the application reads them. The decoded map is built on the first call to any of the four
 * parameter accessors, is read-only afterwards, and all of them answer from it instead of the
 * wrapped request.
 */
package org.galbetec.web;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import tomcat.EmbeddedTomcat;

public class DecodeMetaParamHttpServletRequest extends HttpServletRequestWrapper {

	public DecodeMetaParamHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Null until loadParams runs.
	 */
	private Map<String,String[]> params = null;
	
	/**
	 * Returns the first decoded value, or null when the name is absent.
	 */
	public String getParameter(String name) {
		if(params == null){
			loadParams();
		}
		String[] values = params.get(name);
		if (values == null)
			return null;
		return values[0];
	}
	
	public Map getParameterMap() {
		if(params == null){
			loadParams();
		}
		return params;
	}
	
	public Enumeration getParameterNames() {
		if(params == null){
			loadParams();
		}
		return Collections.enumeration(params.keySet());
	}
	
	public String[] getParameterValues(String name) {
		if(params == null){
			loadParams();
		}
		return params.get(name);
	}
	
	/**
	 * Runs metaDecode before URL decoding: "a_p20b" becomes "a%20b", then "a b". Decoded values
	 * are written back into the arrays taken from the wrapped request's map, and two names that
	 * decode alike keep whichever entry the iteration reaches last.
	 */
	private void loadParams() {
		Map originalParameters = getRequest().getParameterMap();
		params = new HashMap<String,String[]>();
		try{
			Iterator iter = originalParameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String name = (String) entry.getKey();
				String[] values = (String[]) entry.getValue();
				name = URLDecoder.decode(FBPageContext.metaDecode(name), EmbeddedTomcat.TOMCAT_URI_ENCODING);
				for (int i = 0; i < values.length; i++) {
					values[i] = URLDecoder.decode(FBPageContext.metaDecode(values[i]), EmbeddedTomcat.TOMCAT_URI_ENCODING);
				}
				params.put(name, values);
			}
			params = Collections.unmodifiableMap(params); 
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException("meta decoding failed",e);
		}
	}
}
