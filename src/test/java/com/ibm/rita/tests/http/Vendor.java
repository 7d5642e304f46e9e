/*
 * HTTP tests of vendor routes, each run after RitaTest reinstalls the store with the admin
 * account. Each test sends a valid request and then requests with missing or wrong parts, checking
 * for a route's success code: 100 for register, 110 for auth, 150 for delete.
 */
package com.ibm.rita.tests.http;

import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

public class Vendor extends RitaTest {
	
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
	}
	
	public void testRegister() throws Exception {
		
		WebConversation wc = new WebConversation();
		
		WebResponse wr = wc.getResponse(ADDRESS+"vendor/register/name/httpunittest/password/httpunittest/email/httpunittest@email.com");
		// A full registration with name, password and email must return 100.
		assertTrue(wr.getText().contains("100"));
		
		// Registration with an empty email, with only a name, or with nothing must not return 100.
		wr = wc.getResponse(ADDRESS+"vendor/register/name/httpunittest/password/httpunittest/email/");
		assertFalse(wr.getText().contains("100"));

		wr = wc.getResponse(ADDRESS+"vendor/register/name/httpunittest/");
		assertFalse(wr.getText().contains("100"));

		wr = wc.getResponse(ADDRESS+"vendor/register/");
		assertFalse(wr.getText().contains("100"));

		
	}
	
	public void testAuth() throws Exception {
		
		WebConversation wc = new WebConversation();
		
		WebResponse wr = wc.getResponse(ADDRESS+"vendor/auth/name/admin/password/admin");
		// The admin account set up in setUp must authenticate with 110.
		assertTrue(wr.getText().contains("110"));
		
		//bad user
		wr = wc.getResponse(ADDRESS+"vendor/auth/name/admin2/password/admin");
		assertFalse(wr.getText().contains("110"));

		//bad password
		wr = wc.getResponse(ADDRESS+"vendor/auth/name/admin/password/admin2");
		assertFalse(wr.getText().contains("110"));

		//no password
		wr = wc.getResponse(ADDRESS+"vendor/auth/name/admin2/");
		assertFalse(wr.getText().contains("110"));

		//no name or password
		wr = wc.getResponse(ADDRESS+"vendor/auth/");
		assertFalse(wr.getText().contains("110"));
		
	}
	
	/**
	 * Left empty, so it passes without checking anything.
	 */
	public void testListServices() throws Exception {
		
	}

	public void testListConsumers() throws Exception {
		
	}

	public void testListGroups() throws Exception {
		
	}
	
	public void testDelete() throws Exception {
		
		// setUp reinstalls, so the vendor to delete must be created first.
		DataGenerator.createVendor();
		
		WebConversation wc = new WebConversation();
		// 150 is expected only when admin name, admin key and vendor key are all as in the final
		// request; the first three requests each change one of them.
		WebResponse wr = wc.getResponse(ADDRESS+"vendor/delete/adminname/admin/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/1234");
		assertFalse(wr.getText().contains("150"));
		
		//bad admin vpk
		wr = wc.getResponse(ADDRESS+"vendor/delete/adminname/admin/adminvpk/123/vpk/5b3636614a045d22ba99fda8425a44b4");
		assertFalse(wr.getText().contains("150"));

		//bad admin name
		wr = wc.getResponse(ADDRESS+"vendor/delete/adminname/nouser/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/5b3636614a045d22ba99fda8425a44b4");
		assertFalse(wr.getText().contains("150"));

		// Sent last, so the earlier failed attempts leave the vendor in place for it.
		wr = wc.getResponse(ADDRESS+"vendor/delete/adminname/admin/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/5b3636614a045d22ba99fda8425a44b4");
		assertTrue(wr.getText().contains("150"));
		
	}
	
}
