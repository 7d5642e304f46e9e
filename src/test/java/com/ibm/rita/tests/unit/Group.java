/*
 * Tests group registration and listing through ice.invoke. Each test first creates the vendor and
 * offering, then registers groups from XML sent under the "groupxml" request key. It then checks
 * the services each group can reach.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.util.Hashtable;

public class Group extends RitaTest{

	/**
	 * JUnit 3 creates a new instance for each test method, so every test starts with an empty
	 * table.
	 */
	Hashtable<String, String> request = new Hashtable<String, String>();

	/**
	 * bronze is group 3 but holds the first limit row: its services are found by group id.
	 */
	public void testListServices() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// Three groups are registered in order and only bronze, the third, gets the service. This
		// is why the listing below asks for gid 3.
		request.put("groupxml", "<GroupRegistration>"
			+"<group><Name>gold</Name><Description>Gold</Description></group>"
			+"<group><Name>silver</Name><Description>Silver</Description></group>"
			+"<group><Name>bronze</Name><Description>Bronze</Description><Services><service>"
			+"<Key>6d2f4b47d350a766fe00dd665b1d6126</Key><Limit><Type>hits</Type><Value>100</Value></Limit>"
			+"</service></Services></group></GroupRegistration>");
		Response response = ice.invoke("/group/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		assertTrue(response.getBody().contains("300"));
		assertTrue(response.getBody().contains("bronze"));
		
		response = ice.invoke("/group/listservices/gid/3/vpk/5b3636614a045d22ba99fda8425a44b4", null);
		assertTrue(response.getBody().contains("220"));
		assertTrue(response.getBody().contains("HttpUnitTestService"));
		// only the group's own vendor sees its services
		assertFalse(ice.invoke("/group/listservices/gid/3/vpk/21232f297a57a5a743894a0e4a801fc3", null).getBody().contains("HttpUnitTestService"));
	}
	
	/**
	 * Limit type -1 gives the group unlimited access to the service, and its members pass auth.
	 */
	public void testUnlimitedService() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		request.put("groupxml", "<GroupRegistration><group><Name>Gold's</Name><Description>Gold</Description><Services><service>"
			+"<Key>6d2f4b47d350a766fe00dd665b1d6126</Key><Limit><Type>-1</Type><Value>0</Value></Limit>"
			+"</service></Services></group></GroupRegistration>");
		ice.invoke("/group/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		// The single registered group is expected to get gid 1.
		assertTrue(ice.invoke("/group/listservices/gid/1/vpk/5b3636614a045d22ba99fda8425a44b4", null).getBody().contains("HttpUnitTestService"));
		
		// The consumer is placed in group 1, the unlimited group. groupxml is still in the table
		// when this call is made.
		request.put("consumerxml", "<ConsumerRegistration><consumer><Name>HttpConsumer</Name>"
			+"<Email>consumer@mail.example</Email><GroupID>1</GroupID></consumer></ConsumerRegistration>");
		ice.invoke("/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		assertTrue(ice.invoke("/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798", null).getBody().contains("210"));
	}
}
