/*
 * HTTP tests for the offering and analyze routes against a running server, each starting from a
 * freshly reinstalled store with a test vendor. Tests seed an offering and hits through
 * DataGenerator, call a route with the vendor name and its key, check the reply for a status or
 * value, then delete the offering.
 */
package com.ibm.rita.tests.http;

import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;
import com.ibm.rita.utils.MD5;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

public class Offering extends RitaTest {
	
	private String name = "httpunittest";
	/**
	 * The vendor key sent with every request is the MD5 helper's hash of the vendor name.
	 */
	private String vpk = MD5.hash(name);
	
	@Override
	protected void setUp() throws Exception {
		// The parent setUp reinstalls first, so the vendor must be created after it.
		super.setUp();

		DataGenerator.createVendor();
		
	}
	
	public void testRegister() throws Exception {
		
		StringBuffer content = new StringBuffer();
		
		content.append("<ServiceRegistration>");
		content.append("<service>");
		content.append("<ServiceName>");
		content.append("HttpUnitTestService");
		content.append("</ServiceName>");
		content.append("<Description>");
		content.append("The Description");
		content.append("</Description>");
		content.append("<CDR>");
		// Two CDR elements are declared: an optional string ip and an int timestamp.
		content.append("<CDRElement><Name>ip</Name><Type>string:optional</Type></CDRElement>");
		content.append("<CDRElement><Name>timestamp</Name><Type>int</Type></CDRElement>");
		content.append("</CDR>");
		content.append("</service>");
		content.append("</ServiceRegistration>");
		
		String response = this.makePostRequest("offeringxml", content.toString(), ADDRESS+"offering/register/name/"+name+"/vpk/"+vpk);
	
		// The register route's reply is expected to contain the code 500.
		assertTrue(response.contains("500"));
		
	
		DataGenerator.deleteOffering();
		
	}
	
	public void testExport() throws Exception {
		
		DataGenerator.createOffering();
		
		DataGenerator.createHits();
		
		WebConversation wc = new WebConversation();
		// The service id is the MD5 hash of the vendor name and service name joined by an
		// underscore.
		WebResponse wr = wc.getResponse(ADDRESS+"offering/export/name/"+name+"/vpk/"+vpk+"/sid/"+MD5.hash(name+"_HttpUnitTestService"));
		assertTrue(wr.getText().contains("Ms. Rita Alpha"));
		
		DataGenerator.deleteOffering();
		
	}
	
	public void testCountHits() throws Exception {

		DataGenerator.createOffering();
		DataGenerator.createHits();
		
		WebConversation wc = new WebConversation();
		WebResponse wr = wc.getResponse(ADDRESS+"analyze/counthits/name/"+name+"/vpk/"+vpk+"/sid/"+MD5.hash(name+"_HttpUnitTestService"));
		// Only checks that the digit 2 appears somewhere in the reply.
		assertTrue(wr.getText().contains("2"));
		
		DataGenerator.deleteOffering();

	}
	
	public void testANE() throws Exception {

		DataGenerator.createOffering();
		DataGenerator.createHits();
		
		WebConversation wc = new WebConversation();
		WebResponse wr = wc.getResponse(ADDRESS+"analyze/ane/name/"+name+"/vpk/"+vpk+"/sid/"+"6d2f4b47d350a766fe00dd665b1d6126"+"/element/timestamp");
		assertTrue(wr.getText().contains("123"));
		
		DataGenerator.deleteOffering();

	}
	
	public void testValue() throws Exception {
		
	}
	
	public void testDelete() throws Exception {
		
		DataGenerator.createOffering();
		
		WebConversation wc = new WebConversation();
		WebResponse wr = wc.getResponse(ADDRESS+"offering/delete/name/"+name+"/vpk/"+vpk+"/sid/"+MD5.hash(name+"_HttpUnitTestService"));

		assertTrue(wr.getText().contains("510"));

	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
}
