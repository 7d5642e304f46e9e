/*
 * TimerTask whose run only writes a debug log line. AutomatedTaskScheduler schedules it daily.
 */
package com.ibm.rita.framework;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task separate thread timertask subclass
 *
 */
public class Task extends TimerTask {
	private final static Log log = LogFactory.getLog(Task.class);
	
	@Override
	public void run(){
		log.debug("Task run");
	}
}
