package com.ibm.rita.controllers;

import com.ibm.rita.framework.ClassConstructor;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Plugin;

import java.util.Hashtable;

public class PluginController extends DefaultController {
	public final String self = "Plugin";
	private Plugin view;
	
	/**
	 * Should have API key and Secret Key protected access
	 */
	public PluginController(Hashtable<String,String> params){
		super(params);
		view = new Plugin(this);
	}
	

	public Response invokeAction() {
		String cl = getParam("class");
		if ( ! Helper.validate(cl) )
			return view.error(0); // plugin class required
		
		try {
			ClassConstructor.constructPlugin("com.ibm.rita.plugins.",cl).newInstance();
		}catch (Exception e) {
			return view.error(0); // the plugin could not be built or run
		}
		
		//now a dummy response
		Response r = new Response();
		r.setBody("Done");
		r.setType("text");		
		
		return r;
	}
	

		
	@Override
	public String identity(){ return "Plugin"; }
	
}
