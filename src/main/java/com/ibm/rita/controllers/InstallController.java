/*
 * Sets up the database once: initAction takes an admin name and password, defaulting each to
 * "admin", saves them in Config, runs Database.init, and marks the system installed only if the
 * install worked.
 */
package com.ibm.rita.controllers;

import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.utils.MD5;
import com.ibm.rita.view.Install;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstallController extends DefaultController {
	public final String self = "Install";
	private static final Log log = LogFactory.getLog(InstallController.class);
	private Install view;
	
	public InstallController(Hashtable<String,String> params){
		super(params);
		view = new Install(this);
		
		if(Config.installed) setInactive();
	}
	
	public Response initAction(){
		log.debug(String.format("Installing on %s",Config.dbtype));
		String adminuser, adminpw;
		
		adminuser = getParam("adminusername");
		if (! Helper.validate(adminuser) )
			adminuser = "admin";
		adminpw = getParam("adminpassword");
		// Both branches hash, so Config always receives an MD5 hash, never the plain password.
		if (! Helper.validate(adminpw) )
			adminpw = MD5.hash("admin");
		else
			adminpw = MD5.hash(adminpw);
		
		Config.setNewAdminInfo(adminuser, adminpw);
		Database.init();
		
		// A failed init never calls Config.installed(), so the constructor stays active and the
		// install can be retried.
		if (Database.isInstalledSuccessfully()){
			Config.installed();	
			return view.installSuccess();
		}else
			return view.installFailure();
	}
}
