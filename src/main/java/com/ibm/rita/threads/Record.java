package com.ibm.rita.threads;

import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for writing activity records to db at timed intervals
 */
public class Record extends Thread {

	static final String copyright() {
	    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	/** Parent logger */
	private static final Log log = LogFactory.getLog(Record.class);
	
	public Record() {
		super("Record");
		log.debug("Record Thread Started");
	}
	
	/**
	 * On run, start monitoring queue, read records and write them to DB,
	 * falling back to file output when the DB write fails
	 */
	public void run() {
		
		boolean running = true;
		
		Database._threadAlive = true;
		Database._threadErrorStatus = false;
		
		//Sleep before hand for a bit so we don't bog down startup
		try { sleep(5000); } catch (Exception e) { log.error("Sleep error"); }
		while (running && Database._threadStatus) {
			
			if (Database._queue == null) {
				//Sleep appropriately...
				try { sleep(5000); } catch (Exception e) { log.error("Sleep error"); }
				continue;
			}
			else if (Database._queue != null && Database._queue.peek() == null) {
				//Sleep appropriately...
				try { sleep(5000); } catch (Exception e) { log.error("Sleep error"); }
				continue;
			}
			
			try {	
				String query = "";
				
				//Grab current element from queue
				query = Database._queue.take();
				
				if (writeToDB(query) == false) {
					log.fatal("Database appears to be unreachable or some bad input.");
					log.fatal("Switching to file output");
					try { writeToFile(query); }
					catch (Exception fe) { return; }	
				}
			} catch (Exception e) {
				log.error("Error taking from record queue");
			}
		}
		
		if (Database._threadStatus == false) {
			Database._threadAlive = false;
		}
		
	}
	
	private void writeToFile(String query) throws Exception {
		try (FileWriter fstream = new FileWriter(Config.getFileBackupPath(), true);
			BufferedWriter out = new BufferedWriter(fstream)) {
			out.write(query);
			out.newLine();
		} catch (IOException e) {
			log.debug("Problem saving failed query to file, really screwed.");
			Database._threadErrorStatus = true;
			Database._threadAlive = false;
			throw new Exception("Lots of problems");
		}
	}

	/**
	 * Updates the DB
	 * 
	 * @param query
	 * @return boolean Just an indicator of success/failure!
	 */
	private boolean writeToDB(String query) {
		//Update the database
		int update = Database.update(query);
		//If we did not successfully update, then that's strange
		if (update == -1) {
			log.error("DB save error");
			return false;
		}
		return true;
	}
}
