/*
 * Sends consumption records to the record log route for a seeded offering and checks which
 * requests get the code 400 in the reply.
 */
package com.ibm.rita.tests.http;

import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;
import com.ibm.rita.utils.MD5;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

public class Record extends RitaTest {
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		
	}
	
	public void testLog() throws Exception {
		
		WebConversation wc = new WebConversation();
		// The full request carrying both ip and timestamp for the known service id must yield 400.
		WebResponse wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest_HttpUnitTestService")+"/ip/1.1.1.1/timestamp/123");
		assertTrue(wr.getText().contains("400"));
		
		//no ip 
		wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest_HttpUnitTestService")+"/timestamp/123");
		// Leaving out ip alone still gives 400.
		assertTrue(wr.getText().contains("400"));
		
		//no data on consumption
		wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest_HttpUnitTestService"));
		// Leaving out every value is expected to fail, as are the malformed and unknown-service
		// requests below.
		assertFalse(wr.getText().contains("400"));
		
		//bad timestamp
		wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest_HttpUnitTestService")+"/timestamp/string");
		assertFalse(wr.getText().contains("400"));
		
		//bad ip
		wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest_HttpUnitTestService")+"/ip/blah");
		assertFalse(wr.getText().contains("400"));

		//bad service id
		wr = wc.getResponse(ADDRESS+"record/log/sid/"+MD5.hash("httpunittest2_HttpUnitTestService")+"/ip/1.1.1.1/timestamp/123");
		assertFalse(wr.getText().contains("400"));

	}

	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Removes the offering that setUp created, after the parent tearDown runs.
		DataGenerator.deleteOffering();
	}

	
}
