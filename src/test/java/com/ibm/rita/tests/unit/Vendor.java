/*
 * Exercises the vendor endpoints through the path alone. Every call passes null form data and
 * checks the response body for a status code. Parameters go as name/value pairs in the URL, so
 * dropping a pair or leaving its value empty reaches each validation branch. Most tests create the
 * stored vendor with DataGenerator first; testRegister creates it through the endpoint instead.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.util.Hashtable;

public class Vendor extends RitaTest{

	Hashtable<String, String> request = new Hashtable<String, String>();

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Runs without createVendor, so the first call stores the vendor and the repeat finds it: 100,
	 * then 102.
	 */
	public void testRegister() throws Exception{
		String url = "/vendor/register/name/httpunittest/password/httpunittest/email/vendor@mail.example";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("100"));

		//second time should already exist
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("102"));

		//no email
		url = "/vendor/register/name/httpunittest/password/httpunittest/email/";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("104"));

		//no password
		url = "/vendor/register/name/httpunittest/email/vendor@mail.example";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("103"));

		//no name
		url = "/vendor/register/password/httpunittest/email/vendor@mail.example";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("101"));

	}

	/**
	 * The codes match registration: 101 for no name and 103 for no password. An unknown name gives
	 * 107, and a known name with the wrong password gives 119.
	 */
	public void testAuth() throws Exception{
		DataGenerator.createVendor();

		String url = "/vendor/auth/name/httpunittest/password/httpunittest";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("110"));

		url = "/vendor/auth/name/httpunittest2/password/httpunittest";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/auth/name/httpunittest/password/httpunittest2";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/auth/name/httpunittest/";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("103"));

		url = "/vendor/auth/password/httpunittest";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("101"));

	}

	/**
	 * Each URL adds one path pair, so the checks run in order. No name gives 101, a name without
	 * vpk 105, an unknown name 107, and a known name with the wrong vpk 119. The right pair with
	 * no offerings gives 121, and after createOffering it gives 120 with the service key listed.
	 */
	public void testGetServices() throws Exception{
		DataGenerator.createVendor();

		String url = "/vendor/listservices/";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("101"));

		url = "/vendor/listservices/name/blah";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("105"));

		url = "/vendor/listservices/name/blah/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/listservices/name/httpunittest/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/listservices/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("121"));
		
		DataGenerator.createOffering();
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("120"));
		assertTrue(response.getBody().contains("6d2f4b47d350a766fe00dd665b1d6126"));
		
		
	}

	/**
	 * Follows the same sequence as testGetServices. A valid pair gives 130, and the list holds
	 * HttpConsumer only after createConsumer.
	 */
	public void testGetConsumers() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();

		String url = "/vendor/listconsumers/";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("101"));

		url = "/vendor/listconsumers/name/blah";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("105"));

		url = "/vendor/listconsumers/name/blah/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/listconsumers/name/httpunittest/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/listconsumers/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("130"));
		assertFalse(response.getBody().contains("HttpConsumer"));
		
		DataGenerator.createConsumer();
		//list should have things now
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("HttpConsumer"));
		
	}

	/**
	 * Follows the same sequence again, ending in 140 for a valid vendor while no group has been
	 * registered.
	 */
	public void testGetGroups() throws Exception{
		DataGenerator.createVendor();

		String url = "/vendor/listgroups/";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("101"));

		url = "/vendor/listgroups/name/blah";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("105"));

		url = "/vendor/listgroups/name/blah/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/listgroups/name/httpunittest/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/listgroups/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("140"));
	}
	
	/**
	 * The adminname and adminvpk pairs are checked as the caller, and vpk names the vendor to
	 * delete. The test vendor calling with its own pair gets 119, and the admin key with an
	 * unknown target gets 107. The admin name with a wrong key gets 119, an unknown admin name
	 * 107, and the admin pair with the test vendor's vpk 150.
	 */
	public void testDelete() throws Exception{
		DataGenerator.createVendor();
		
		String url = "/vendor/delete/adminname/httpunittest/adminvpk/5b3636614a045d22ba99fda8425a44b4/vpk/123";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/delete/adminname/admin/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/123";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/delete/adminname/admin/adminvpk/123/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("119"));

		url = "/vendor/delete/adminname/nouser/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("107"));

		url = "/vendor/delete/adminname/admin/adminvpk/21232f297a57a5a743894a0e4a801fc3/vpk/5b3636614a045d22ba99fda8425a44b4";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("150"));
	}

	/**
	 * A wrong current password gives 119. Success returns 160 and a body holding the vendor's vpk
	 * string. Afterwards auth passes only with the new password.
	 */
	public void testUpdatePassword() throws Exception{
		DataGenerator.createVendor();
		
		String url = "/vendor/updatepassword/name/httpunittest/password/wrong/newpassword/changed";
		assertTrue(ice.invoke(url, null).getBody().contains("119"));
		
		url = "/vendor/updatepassword/name/httpunittest/password/httpunittest/newpassword/changed";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("<value>160</value>"));
		assertTrue(response.getBody().contains("5b3636614a045d22ba99fda8425a44b4"));
		
		assertTrue(ice.invoke("/vendor/auth/name/httpunittest/password/changed", null).getBody().contains("110"));
		assertTrue(ice.invoke("/vendor/auth/name/httpunittest/password/httpunittest", null).getBody().contains("119"));
	}
}
