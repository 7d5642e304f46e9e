package com.ibm.rita.framework;

import com.ibm.rita.data.Config;
import com.ibm.rita.framework.models.Request;
import com.ibm.rita.framework.models.objects.Response;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processes a completed url request using the parts and constructs an appropriate
 * controller based on the class / method of the request.
 * 
 * It returns a response object
 *
 */
public class InternalControllerEngine {
	private String path = "";
	private final static Log log = LogFactory.getLog(InternalControllerEngine.class);
	public InternalControllerEngine(String appPath) {
		path = appPath;
	}
	public Response invoke(String url, Hashtable<String,String> post) {
		long start = System.currentTimeMillis();
		Request r = new Request(url, post);
		Config.init(path);
		
		Response api = new Response();
		if(Config.isLoaded() && !Config.installed) {
			if(!r.getController().equals("InstallController")) {
				api.setType("text");
				api.setBody("MMMS has not been installed yet.");
				return api;
			}
		}
		
		api = (Response)ClassConstructor.invoke(r.getController(), r.getMethod(), r.getParameters());
		long end = System.currentTimeMillis() - start;
		log.debug("Hit: "+url+" | Runtime: "+end);
		return api;
	}
}
