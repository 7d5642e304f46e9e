/*
 * Servlet that, when initialised, starts a Timer that runs a Task at once and then every 24 hours
 * at a fixed rate, and cancels that Timer when the servlet is destroyed.
 */
package com.ibm.rita.framework;

import java.util.Date;
import java.util.Timer;

import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation class AutomatedTaskScheduler
 */
public class AutomatedTaskScheduler extends HttpServlet {
	private static final long serialVersionUID = 1L;
    private Timer timer = null;
    /**
     * 24 × 60 × 60 × 1000 = 86400000 milliseconds.
     */
    private final static long HOURS_24 = 86400000;
    private final static Log log = LogFactory.getLog(AutomatedTaskScheduler.class);
	
	public void init() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new Task(), new Date(), HOURS_24);
		log.debug("Loaded AutomatedTaskScheduler / Task scheduled every: "+HOURS_24);
	}
	public void destroy() {
		// Needs init to have run first, since timer starts out null.
		timer.cancel();
		timer = null;			
		log.debug("ATS shutdown");
	}

}
