/*
 * Drives the consumer endpoints end to end. Each test seeds rows through DataGenerator, sends a
 * path-style URL through the inherited ice client, adds an XML form field for registrations and
 * imports, and checks the response body for a status code or a name. Some tests also read the
 * database to confirm a stored row. The service key, consumer id and vpk strings are the same in
 * URLs, XML and SQL, so every call names the rows the fixtures and registrations produce. One
 * register URL serves both consumer and service registrations, told apart by the XML root element.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.sql.ResultSet;
import java.util.Hashtable;

public class Consumer extends RitaTest{

	/**
	 * Form fields sent with register, group and import calls; calls passing null send none.
	 * Putting a new payload under the same name replaces the old one, as the third send in
	 * testRegister does.
	 */
	Hashtable<String, String> request = new Hashtable<String, String>();

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * The same consumer registration is sent twice. Before createOffering the body must contain
	 * 210, and after it 202. testRegister2, which has the offering from the start, expects 200 on
	 * its first send. The third call then attaches the service to that consumer through the same
	 * URL.
	 */
	public void testRegister() throws Exception{
		DataGenerator.createVendor();

		StringBuffer content = new StringBuffer();

		content.append("<ConsumerRegistration><consumer>");
		content.append("<Name>HttpConsumer</Name>");
		content.append("<Email>consumer@mail.example</Email>");
		content.append("<Services>");
		content.append("<service>");
		content.append("<Key>6d2f4b47d350a766fe00dd665b1d6126</Key>");
		content.append("<Limit>");
		content.append("<Type>hits</Type>");
		content.append("<Value>5</Value>");
		content.append("</Limit>");
		content.append("</service></Services>");
		content.append("</consumer></ConsumerRegistration>");

		request.put("consumerxml", content.toString());


		String url = "/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		Response response = ice.invoke(url, request);
		assertTrue(response.getBody().contains("210"));

		// Only the offering changes between these two sends; the consumerxml entry and the URL are
		// reused unchanged.
		DataGenerator.createOffering();
		response = ice.invoke(url, request);
		assertTrue(response.getBody().contains("202"));

		//register service for an existing consumer
		content = new StringBuffer();
		content.append("<ConsumerServiceRegistration><consumer>");
		// The auth tests expect HttpConsumer to have this id, so this payload refers to the
		// consumer registered above.
		content.append("<ConsumerID>349ead36ac3a18a4ea22ada3b9efe798</ConsumerID>");
		content.append("<Services>");
		content.append("<service>");
		content.append("<Key>6d2f4b47d350a766fe00dd665b1d6126</Key>");
		content.append("<Limit>");
		content.append("<Type>hits</Type>");
		content.append("<Value>5</Value>");
		content.append("</Limit>");
		content.append("</service></Services>");
		content.append("</consumer></ConsumerServiceRegistration>");

		request.put("consumerxml", content.toString());

		response = ice.invoke(url, request);
		assertTrue(response.getBody().contains("200"));

	}

	/**
	 * Both fixtures exist before the first send, which is the setup registerConsumer also needs
	 * for its 200.
	 */
	public void testRegister2() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();

		StringBuffer content = new StringBuffer();

		content.append("<ConsumerRegistration><consumer>");
		content.append("<Name>HttpConsumer</Name>");
		content.append("<Email>consumer@mail.example</Email>");
		content.append("<Services>");
		content.append("<service>");
		content.append("<Key>6d2f4b47d350a766fe00dd665b1d6126</Key>");
		content.append("<Limit>");
		content.append("<Type>hits</Type>");
		content.append("<Value>5</Value>");
		content.append("</Limit>");
		content.append("</service></Services>");
		content.append("</consumer></ConsumerRegistration>");

		request.put("consumerxml", content.toString());


		String url = "/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		Response response = ice.invoke(url, request);
		assertTrue(response.getBody().contains("200"));

	}

	/**
	 * A consumer without services is registered too, and so is every consumer after it. Limit
	 * type -1 is open access, whatever the hits.
	 */
	public void testRegisterOpenAccess() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		// Five hits are seeded on purpose. testAuthFail gets 211 with a hits=5 limit and five
		// hits, so the 210 asserted below comes from the -1 limit type and not from spare hits.
		DataGenerator.create5Hits();
		request.put("consumerxml", "<ConsumerRegistration>"
			+"<consumer><Name>Ann</Name><Email>ann@mail.example</Email></consumer>"
			+"<consumer><Name>HttpConsumer</Name><Email>consumer@mail.example</Email><Services><service>"
			+"<Key>6d2f4b47d350a766fe00dd665b1d6126</Key><Limit><Type>-1</Type><Value>0</Value></Limit>"
			+"</service></Services></consumer></ConsumerRegistration>");
		Response response = ice.invoke("/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		// Both names must appear, so the first consumer, which has no Services element, does not
		// stop the second from being registered.
		assertTrue(response.getBody().contains("<name>Ann</name>") && response.getBody().contains("<name>HttpConsumer</name>"));
		assertTrue(ice.invoke("/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798", null).getBody().contains("210"));
	}

	/**
	 * A consumer id with a quote is registered, given its limit and authorized like any other.
	 */
	public void testQuotedConsumerId() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		// The quote is in both the email and the ConsumerID. The auth URL then carries the id raw
		// in its path, so storage and lookup must both treat the quote as plain text.
		request.put("consumerxml", "<ConsumerRegistration><consumer><Name>Brien</Name><Email>o'brien@mail.example</Email>"
			+"<ConsumerID>o'brien</ConsumerID><Services><service><Key>6d2f4b47d350a766fe00dd665b1d6126</Key>"
			+"<Limit><Type>hits</Type><Value>5</Value></Limit></service></Services></consumer></ConsumerRegistration>");
		assertTrue(ice.invoke("/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request).getBody().contains("200"));
		assertTrue(ice.invoke("/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/o'brien", null).getBody().contains("210"));
	}

	/**
	 * Registering a service again rewrites the consumer's limit in place.
	 */
	public void testRegisterServiceAgain() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		// Starts from a stored hits=5 limit for the same consumer and service.
		registerConsumer("-1");
		request.put("consumerxml", "<ConsumerServiceRegistration><consumer><ConsumerID>349ead36ac3a18a4ea22ada3b9efe798</ConsumerID>"
			+"<Services><service><Key>6d2f4b47d350a766fe00dd665b1d6126</Key><Limit><Type>hits</Type><Value>9</Value></Limit>"
			+"</service></Services></consumer></ConsumerServiceRegistration>");
		assertTrue(ice.invoke("/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request).getBody().contains("200"));
		// rlimit holds the type and value joined by '=', so type hits with value 9 reads back as
		// hits=9.
		ResultSet rs = DataGenerator.query("SELECT rlimit FROM mmms_consumerlimits WHERE csk = '349ead36ac3a18a4ea22ada3b9efe798'");
		assertTrue(rs.next());
		assertEquals("hits=9", rs.getString(1));
		// A second row would mean the re-registration added a row and left the hits=5 row in
		// place.
		assertFalse(rs.next());
	}

	/**
	 * A changed email of a stored consumer reaches its row.
	 */
	public void testSetEmail() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createConsumer();
		// The model is built from the same vpk and consumer id strings the URLs use, with the
		// other arguments null or 0. The row is then read straight from mmms_consumers, so the
		// check does not depend on the model.
		new ModelFactory().getConsumerModel(null, null, "5b3636614a045d22ba99fda8425a44b4", 0, "349ead36ac3a18a4ea22ada3b9efe798", null).setEmail("new@mail.example");
		ResultSet rs = DataGenerator.query("SELECT email FROM mmms_consumers WHERE cid = '349ead36ac3a18a4ea22ada3b9efe798'");
		rs.next();
		assertEquals("new@mail.example", rs.getString(1));
	}

	/**
	 * Matches testAuthFail except that it calls createHits instead of create5Hits. The change from
	 * 210 to 211 therefore rests only on the seeded hit count measured against the consumer's
	 * limit.
	 */
	public void testAuthPass() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createConsumer();
		DataGenerator.createConsumerLimit();
		DataGenerator.createHits();
		
		String url = "/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("210"));
	}
	
	public void testAuthFail() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createConsumer();
		DataGenerator.createConsumerLimit();
		DataGenerator.create5Hits();
		
		String url = "/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("211"));
	}

	public void testListServices() throws Exception{

		DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createConsumer();
		DataGenerator.createConsumerLimit();
		
		// listservices takes the vpk and consumer id but no name segment. The body must carry the
		// offering's name and the limit type from createConsumerLimit.
		String url = "/consumer/listservices/vpk/5b3636614a045d22ba99fda8425a44b4/cid/349ead36ac3a18a4ea22ada3b9efe798";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("HttpUnitTestService"));
		assertTrue(response.getBody().contains("hits"));

	}

	public void testRemoveService() throws Exception{

		DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createConsumer();
		DataGenerator.createConsumerLimit();
		
		String url = "/consumer/removeservice/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("240"));
		
		// Auth for the same service and consumer now expects 211, so the removal must have taken
		// away the limit that auth reads.
		url = "/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798"; 
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("211"));

	}
	
	/**
	 * Registers HttpConsumer through consumer/register, in group gid (-1 for none), with a hits=5
	 * limit on the test offering.
	 */
	private void registerConsumer(String gid) throws Exception{
		// gid is pasted unescaped as the GroupID text. The 200 assertion needs the vendor and
		// offering to exist already; testRegister gets 210 without the offering.
		request.put("consumerxml", "<ConsumerRegistration><consumer><Name>HttpConsumer</Name>"
			+"<Email>consumer@mail.example</Email><GroupID>"+gid+"</GroupID><Services><service>"
			+"<Key>6d2f4b47d350a766fe00dd665b1d6126</Key><Limit><Type>hits</Type><Value>5</Value></Limit>"
			+"</service></Services></consumer></ConsumerRegistration>");
		Response response = ice.invoke("/consumer/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		assertTrue(response.getBody().contains("200"));
	}

	/**
	 * Follows the same flow as testRemoveService, but the limit comes from the register endpoint.
	 * Auth is checked before the removal to show that the later 211 is caused by it.
	 */
	public void testRemoveServiceOfRegistered() throws Exception{

		DataGenerator.createVendor();
		DataGenerator.createOffering();
		registerConsumer("-1");
		
		String auth = "/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		assertTrue(ice.invoke(auth, null).getBody().contains("210"));
		
		String url = "/consumer/removeservice/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		assertTrue(ice.invoke(url, null).getBody().contains("240"));
		assertTrue(ice.invoke(auth, null).getBody().contains("211"));
	}

	public void testRemoveGroup() throws Exception{

		DataGenerator.createVendor();
		DataGenerator.createOffering();
		request.put("groupxml", "<GroupRegistration><group><Name>gold</Name><Description>Gold</Description></group></GroupRegistration>");
		// The group response is not checked. The test relies on gold being stored with id 1, which
		// registerConsumer and the removegroup URL both use.
		ice.invoke("/group/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		registerConsumer("1");
		
		// a group member is judged by the group's limit, and gold has none
		String auth = "/consumer/auth/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/349ead36ac3a18a4ea22ada3b9efe798";
		assertTrue(ice.invoke(auth, null).getBody().contains("211"));
		
		String url = "/consumer/removegroup/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/cid/349ead36ac3a18a4ea22ada3b9efe798/gid/1";
		assertTrue(ice.invoke(url, null).getBody().contains("250"));
		// then by its own hits=5 limit
		assertTrue(ice.invoke(auth, null).getBody().contains("210"));
	}
	
	public void testDelete() throws Exception{

		DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createConsumer();
		DataGenerator.createConsumerLimit();
		
		String url = "/consumer/delete/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/cid/349ead36ac3a18a4ea22ada3b9efe798";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("230"));

	}

	/**
	 * consumer/import reads people from a table through the SQL loader plugin and registers
	 * each of them with the given limit.
	 */
	public void testImport() throws Exception{
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		// Dropping first lets the test run again when an earlier run stopped before the DROP at
		// the end.
		DataGenerator.update("DROP TABLE IF EXISTS import_people");
		DataGenerator.update("CREATE TABLE import_people (pname VARCHAR(255), pemail VARCHAR(255))");
		DataGenerator.update("INSERT INTO import_people VALUES ('Ann', 'ann@mail.example'), ('Ben', 'ben@mail.example')");
		
		// consumerQuery in SourceInfo selects the rows, and SourceMap tells the SQL loader which
		// import_people columns hold each name and email. The service and its hits=7 limit apply
		// to every imported consumer.
		request.put("importdefinitionxml", "<ImportDefinition><service><Key>6d2f4b47d350a766fe00dd665b1d6126</Key>"
			+"<Limit><Type>hits</Type><Value>7</Value></Limit></service><connection>"
			+"<ConsumerPluginLoaderClass>loaders/consumer/SQL</ConsumerPluginLoaderClass>"
			+"<SourceInfo>{\"dbType\": \"mysql\", \"url\": \"jdbc:mysql://localhost:3306/rita\", \"username\": \"rita\", "
			+"\"password\": \"rita\", \"consumerQuery\": \"SELECT * FROM import_people\"}</SourceInfo>"
			+"<SourceMap>{\"consumerName\": \"pname\", \"consumerEmail\": \"pemail\"}</SourceMap>"
			+"</connection></ImportDefinition>");
		Response response = ice.invoke("/consumer/import/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4", request);
		assertTrue(response.getBody().contains("200"));
		assertTrue(response.getBody().contains("<name>Ann</name>") && response.getBody().contains("<name>Ben</name>"));
		
		// Expects two hits=7 rows for the service, one for each of the two inserted people.
		ResultSet rs = DataGenerator.query("SELECT COUNT(*) FROM mmms_consumerlimits WHERE sid = '6d2f4b47d350a766fe00dd665b1d6126' AND rlimit = 'hits=7'");
		rs.next();
		assertEquals(2, rs.getInt(1));
		DataGenerator.update("DROP TABLE import_people");
	}
}
