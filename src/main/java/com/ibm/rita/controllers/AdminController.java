/*
 * Admin API guarded by a single admin password. Each action MD5-hashes the "pass" parameter and
 * compares it with Config.adminpw before doing anything else. pingAction only confirms the
 * password. threadAction reports on, restarts or flushes the database record thread through static
 * methods and fields of Database. Its parameters are checked in a fixed order, status then restart
 * then flush, and the first one that produces a reply ends the request.
 */
package com.ibm.rita.controllers;

import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.utils.MD5;
import com.ibm.rita.view.Admin;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Admin Controller, used for checking and statusing the database thread.
 */
public class AdminController extends DefaultController {

	final public String self = "Admin";
	private static final Log log = LogFactory.getLog(AdminController.class);
	private Admin view = new Admin(this);

	public AdminController(Hashtable<String, String> params) {
		super(params);
	}

	public Response pingAction() {
		String pass = getParam("pass");
		if(!Helper.validate(pass)) {
			return view.authFailure();
		}
		// Config.adminpw holds the hashed form, so the plain value is hashed before the
		// comparison; a missing or wrong password gives the same authFailure reply.
		pass = MD5.hash(pass);
		// Compare to admin password
		if(!pass.equals(Config.adminpw)) {
			return view.authFailure();
		}
		log.debug("Ping Pong!");
		return view.pingSuccess();
	}

	public Response threadAction() {		
		String pass = getParam("pass");
		if(!Helper.validate(pass)) {
			return view.authFailure();
		}
		pass = MD5.hash(pass);
		// Compare to admin password
		if(!pass.equals(Config.adminpw)) {
			return view.authFailure();
		}

		Response r = new Response();
		String status = getParam("status");
		// Only "error" and "alive" produce an answer here; any other status value falls through to
		// the restart and flush checks.
		if(Helper.validate(status)) {
			if(status.equals("error")) {
				if(Database.threadErrorStatus()) {
					r.setBody("Thread is in error state, check DB and consider restarting it.");
					r.setType("text");
					return r;
				}
				r.setBody("Thread appears to be healthy.");
				r.setType("text");
				return r;
			}
			else if(status.equals("alive")) {
				if(Database.threadStatus()) {
					r.setBody("Thread is alive.");
					r.setType("text");
					return r;
				}
				r.setBody("Thread is not alive.");
				r.setType("text");
				return r;
			}
		}
		String restart = getParam("restart");
		if(Helper.validate(restart) && restart.equals("true")) {
			String s = "";
			// Kills the thread and starts it again at once. Success is reported only when
			// _threadAlive is true and _threadErrorStatus is false; otherwise control falls
			// through to the flush check.
			Database.killThread();
			s = "Record thread set to shutdown in 5 seconds.";
			Database.startupThread();
			if(Database._threadAlive && !Database._threadErrorStatus) {
				r.setBody(s+"\nRecord thread restarted and ready.");					
				r.setType("text");
				return r;
			}
		}
		String flush = getParam("flush");
		if(Helper.validate(flush) && flush.equals("true")) {
			// The text returned by flushQueue becomes the reply body as is.
			r.setBody(Database.flushQueue());
			r.setType("text");
			return r;
		}
		// Reached when no recognised parameter applies, or when a restart left the thread
		// unhealthy.
		return view.error(999);
	}
	
}
