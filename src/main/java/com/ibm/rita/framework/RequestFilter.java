/*
 * Servlet filter that leaves every request unchanged. It keeps its FilterConfig so that getAppType
 * can read the container's server info and map it to a short container name.
 */
package com.ibm.rita.framework;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet Filter implementation class RequestFilter
 * Passes every request on to the rest of the filter chain.
 */
public class RequestFilter extends HttpServlet implements Filter {
	private static final long serialVersionUID = 1L;
	private final static Log log = LogFactory.getLog(RequestFilter.class);
	private FilterConfig filterConfig;
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)res;
		chain.doFilter(request, response);

	}
	
	public String getAppType() {
		log.debug("Determining app type");
		String webserver = null;
		if(filterConfig != null) {
			webserver = filterConfig.getServletContext().getServerInfo();
		} else {
			
			if(getServletContext() != null) {
				webserver = getServletContext().getServerInfo();
			} 
		}
		
		// Needs server info from one of the two sources above. The match is a case-insensitive
		// substring search, so "Apache Tomcat" gives "tomcat".
		String container = webserver.toLowerCase();
		
		if(container.indexOf("tomcat") != -1) {
		    return "tomcat";
		} else if(container.indexOf("websphere") != -1) {
		    return "was";
		}
		// Any container that is neither Tomcat nor WebSphere gives null.
		return null;
	}
	
	public void init(FilterConfig filter) throws ServletException {
		// Kept so that getAppType prefers the filter's servlet context over the servlet's own.
		filterConfig = filter;
	}
	
	public void destroy() {
		log.debug("RF destroyed");
	}
}
