/*
 * Wraps the objects.Request parser so callers get a controller name, action name and parameter
 * table from either a servlet request or an internal URL with a post table; each constructor
 * parses once, when it runs.
 */
package com.ibm.rita.framework.models;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class Request {
	private com.ibm.rita.framework.models.objects.Request objectRequest = new com.ibm.rita.framework.models.objects.Request();
	
	public Request(HttpServletRequest request) {
		objectRequest.setRequest(request);
	}
	
	public Request(String url, Hashtable<String, String> post) {
		objectRequest.setInternalRequest(url, post);
	}
	
	public String getController() {
		return objectRequest.getController();
	}
	
	public String getMethod() {
		return objectRequest.getMethod();
	}
	
	public Hashtable<String, String> getParameters() {
		return objectRequest.getParameters();
	}
}
