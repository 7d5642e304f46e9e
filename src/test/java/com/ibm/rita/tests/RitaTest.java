package com.ibm.rita.tests;

import com.ibm.rita.data.Database;
import com.ibm.rita.framework.InternalControllerEngine;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;

import junit.framework.TestCase;

public abstract class RitaTest extends TestCase {
	
	public final static String ADDRESS = "http://localhost:8080/rita/api/";
	
	public final static String path = "target/test-classes";
	
	protected DataGenerator gen;
	
	public InternalControllerEngine ice = null;
	
	
        /** Sets up the test fixture.
         *
         * Called before every test case method is called.
         */
	@Override
	protected void setUp() throws Exception {
				
		com.ibm.rita.data.Config.init(path);
		ice = new InternalControllerEngine(path);

		com.ibm.rita.data.Config.uninstall();
		com.ibm.rita.data.Config.setNewAdminInfo("admin", "21232f297a57a5a743894a0e4a801fc3");
		
		Database.init();	
		com.ibm.rita.data.Config.installed();
		
	}
	
	/**
	 * Polls a COUNT query for up to 20 seconds, until it counts a row: the record and activity
	 * log threads write their queues every 5 seconds. Returns the last count.
	 */
	protected int waitForRows(String countQuery) throws Exception {
		int count = 0;
		for (int i = 0; i < 40 && count == 0; i++) {
			ResultSet rs = DataGenerator.query(countQuery);
			rs.next();
			count = rs.getInt(1);
			if (count == 0) Thread.sleep(500);
		}
		return count;
	}
	
	/**
	 * Sends a single form field as param=value, with the value URL-encoded in UTF-8. Returns the
	 * body with line breaks removed.
	 */
	public String makePostRequest(String param, String value, String url){
		
		try {
		
			URL siteUrl = new URL(url);
			URLConnection connection = siteUrl.openConnection();
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			DataOutputStream cgiInput = new DataOutputStream(connection.getOutputStream());
			
			String post = param+"="+URLEncoder.encode(value, "UTF-8");
			
			cgiInput.writeBytes(post);
			cgiInput.flush();
			// The request body must be closed before the response stream is read.
			cgiInput.close();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while((line = br.readLine()) != null){
				
				buffer.append(line);
				
			}
			br.close();

			return buffer.toString();
			
		} catch (Exception e) {
			
			//any failure yields an empty response
			
		}
		
		// Any failure returns an empty string, so contains-based assertions fail instead of
		// throwing.
		return "";
		
	}


}
