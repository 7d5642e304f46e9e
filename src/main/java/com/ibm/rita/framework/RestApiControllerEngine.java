/*
 * Front servlet for every request. Each request becomes a Request, and Config is loaded from the
 * web app's real path. Until installation is done, only InstallController is served. Otherwise
 * ClassConstructor.invoke chooses and runs the controller, and the returned Response's headers,
 * content type and body are written to the HTTP response. Destroying the servlet closes the
 * connection that Database shares across the app.
 */
package com.ibm.rita.framework;

import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.framework.models.Request;
import com.ibm.rita.framework.models.objects.Response;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation class RestApiControllerEngine
 * Routes each request to the controller and method named in the request
 * and writes the controller's response headers, type and body.
 */
public class RestApiControllerEngine extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Org"+"\nPackage: com.ibm.rita.data"+"\n(C) Copyright Example Org 2007. All Rights Reserved."+
		"\nUS Government Users Restricted Rights - Use, duplication or"+"\ndisclosure restricted by GSA ADP Schedule Contract with Example Org."+"\n\n";
	}
	private final static Log log = LogFactory.getLog(RestApiControllerEngine.class);
    
    @Override
    public void init(ServletConfig config) throws ServletException {
    	super.init(config);
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET and POST reach controllers the same way.
    	doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	long start = System.currentTimeMillis();
    	String appPath = getServletContext().getRealPath("/");
    	Request r = new Request(request);
		// Runs on every request. The install check applies only once Config reports itself loaded,
		// so an unloaded config lets every controller through.
		Config.init(appPath);
		if(Config.isLoaded() && !Config.installed) {
			if(!"InstallController".equals(r.getController())) {
				response.setContentType("text/plain");
				response.getWriter().println("MMMS has not been installed yet.");
				return;
			}
		}
    	// invoke returns null when every fallback fails, and the header lookup below expects a
    	// Response.
    	Response api = (Response)ClassConstructor.invoke(r.getController(), r.getMethod(), r.getParameters());
		// The logged runtime covers parsing, config loading and the controller call, but not
		// writing the output.
		long end = System.currentTimeMillis() - start;
		log.debug("Hit: "+request.getPathInfo()+" | Runtime: "+end);
    	Hashtable<String, String> headers = api.getHeaders(); 
    	String key = null, value = null;
    	// Headers are optional. Each entry goes through setHeader, so it replaces any header
    	// already set with the same name.
    	if(headers != null) {
    		Enumeration<String> e = headers.keys();
    		while(e.hasMoreElements()) {
    			key = e.nextElement();
    			value = headers.get(key);
    			response.setHeader(key, value);
    		}
    	}
    	response.setContentType(api.getType());
    	// println adds a line break after the body.
    	response.getWriter().println(api.getBody());
    }
    
    public void destroy() {  
    	// Drops the static connection. Database opens a new one on its next call, because
    	// getConnection reconnects when the connection is null or closed.
    	Database.closeConnection();
    	log.debug("RACE destroyed");
    }

}
