/*
 * Parses a slash-separated path into a controller class name, an action name and a table of
 * parameters. setRequest takes the path from a servlet request's path info and calls digest, which
 * also merges the request's parameters and adds entries derived from the request URL.
 * setInternalRequest takes a caller-given URL and calls internalDigest, which merges the given
 * post table instead and sets each derived entry to the same /api path. _params is never cleared,
 * so repeated calls add to the entries already there.
 */
package com.ibm.rita.framework.models.objects;

import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Request {

	static final String copyright() {
		return("\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.rita.data\n(C) Copyright IBM Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n");
	}
	
	private String _controller, _action, _path;
	private Hashtable<String, String> _params = new Hashtable<String,String>();
	private HttpServletRequest _request;
	
	private static final Log log = LogFactory
	.getLog(Request.class);
	
	public Request() {
		
	}
	
	public void setRequest(HttpServletRequest request) {
		_request = request;
		_path = request.getPathInfo();
		digest();
	}
	
	public void setInternalRequest(String url, Hashtable<String,String> post) {
		_path = url;
		internalDigest(post);
	}
	
	public String getController() {
		return _controller;
	}
	
	public String getMethod() {
		return _action;
	}
	
	public Hashtable<String, String> getParameters() {
		return _params;
	}
	
	public void digest() {
		// digest needs both the path and the servlet request; setRequest sets both before calling
		// it, and a null path info leaves controller and action null.
		if(_path == null || _request == null) {
			return;
		}
		
		log.debug(_path);
		
		String[] all = _path.split("/");
		// A path of "/" splits to an empty array and "/users" to ["", "users"], so at least a
		// controller segment is required before anything is set.
		if(all.length < 2) {
			return;
		}
		
		// Example: "/users/LIST/id/5/x" splits to ["", "users", "LIST", "id", "5", "x"], giving
		// "UsersController", "listAction" and the parameter id=5.
		_controller = all[1].substring(0,1).toUpperCase() + all[1].substring(1,all[1].length()).toLowerCase() + "Controller";
		if(all.length > 2) {
			_action = all[2].toLowerCase() + "Action";
		} else {
			_action = "defaultAction";
		}
		
		String apicontext = "/" + all[1] + "/";
		
		if(all.length > 2) {
			apicontext += all[2] + "/";
		}
		
		if(all.length > 3) {
			// Segments from index 3 on are read as key/value pairs, with the extra i++ skipping
			// the value; an odd trailing segment such as "x" has no value and is dropped.
			for(int i = 3; i < all.length; i++) {
				if(all.length > i + 1) {
					_params.put(all[i],all[i+1]);
					i++;
				}
			}
		}
		
		//add request parameters to params too
		Enumeration<String> en = _request.getParameterNames();
		while(en.hasMoreElements()) {
			String key = en.nextElement();
			// getParameter returns only the first value of a multi-valued parameter, and a request
			// parameter replaces a path pair with the same name because it is put afterwards.
			_params.put(key,_request.getParameter(key));
		}

		URI mine = URI.create(_request.getRequestURL().toString());
		String uri = mine.getScheme() + "://" + mine.getAuthority() + _request.getContextPath();

		_params.put("ritaurl", uri);
		
		//add the full request uri
		_params.put("requesturi", _request.getRequestURL().toString());
		
		//add the ritas context path
		_params.put("contextpath", _request.getContextPath());
		
		// fullpath holds only the controller and action segments, for example "/api/users/LIST/",
		// not the key/value pairs; these four entries are put last, so they replace any parameter
		// of the same name.
		_params.put("fullpath", "/api" + apicontext);
	}
	
	public void internalDigest(Hashtable<String, String> post) {
		if(_path == null) {
			return;
		}
		
		log.debug(_path);
		
		String[] all = _path.split("/");
		if(all.length < 2) {
			return;
		}
		
		_controller = all[1].substring(0,1).toUpperCase() + all[1].substring(1,all[1].length()).toLowerCase() + "Controller";
		if(all.length > 2) {
			_action = all[2].toLowerCase() + "Action";
		} else {
			_action = "defaultAction";
		}
		
		String apicontext = "/" + all[1] + "/";
		
		if(all.length > 2) {
			apicontext += all[2] + "/";
		}
		
		if(all.length > 3) {
			for(int i = 3; i < all.length; i++) {
				if(all.length > i + 1) {
					_params.put(all[i],all[i+1]);
					i++;
				}
			}
		}
		
		//add request parameters to params too
		if(post !=null) {
			Enumeration<String> en = post.keys();
			while(en.hasMoreElements()) {
				String key = en.nextElement();
				_params.put(key,post.get(key));
			}
		}
	
		// All four derived entries get the same value, such as "/api/users/list/", and replace any
		// post entry with the same key because they are put after the post table.
		_params.put("ritaurl", "/api" + apicontext);
		
		//add the full request uri
		_params.put("requesturi","/api" + apicontext);
		
		//add the ritas context path
		_params.put("contextpath", "/api" + apicontext);
		
		_params.put("fullpath", "/api" + apicontext);
	}
}
