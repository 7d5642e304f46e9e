/*
 * Runs the service's REST endpoints (register, edit, record, export, analyze, lookup, prune,
 * delete and the deprecated offering and service paths) end to end through ice.invoke, and checks
 * each response body either for a code string or against exact export text. Each test first builds
 * its fixtures with DataGenerator: a vendor, then an offering, then hits or formulas. It then
 * calls paths that hard-code the vendor key and service id those fixtures use; the same sid names
 * the mmms_offeringtable_ table that some tests seed directly with DataGenerator.update. The
 * request table is the only instance field the tests write to. It carries XML bodies (offeringxml,
 * advancedLimitXML) into the calls that follow, and entries stay in it until they are removed.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.data.Config;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.util.Hashtable;

/**
 * Every test calls DataGenerator.createVendor before its first endpoint call, and most then create
 * an offering, so each test sets up the data it checks.
 */
public class Offering extends RitaTest {
	/**
	 * Form parameters sent with ice.invoke: an entry stays and goes with every later call that
	 * passes this table, until it is removed; calls that need no parameters pass null instead.
	 */
	Hashtable<String, String> request = new Hashtable<String, String>();
	
	/**
	 * Only delegates to RitaTest, so all per-test preparation stays in that class.
	 */
	@Override
	protected void setUp() throws Exception {
        super.setUp();
    }
    
    /**
     * Registers an offering from an XML description with two CDR elements, first under a vendor
     * key other than the fixture's and then under the fixture key; each assertion only searches
     * the body for a code string.
     */
    public void testRegister() throws Exception {
    	final String FAILED_REGISTRATION_ERROR = "500";
    	
    	// create the vendor needed to register an offering
    	DataGenerator.createVendor();
    	
    	// The service description is built as XML text: a name, a description and a CDR list in
    	// which each element has a Name and a Type, here ip as string:optional and timestamp as a
    	// bare int.
    	StringBuffer content = new StringBuffer();
    	content.append("<ServiceRegistration><service><ServiceName>");
    	content.append("HttpUnitTestService");
    	content.append("</ServiceName><Description>");
    	content.append("The Description");
    	content.append("</Description><CDR>");
    	content.append("<CDRElement><Name>ip</Name><Type>string:optional</Type></CDRElement>");
    	content.append("<CDRElement><Name>timestamp</Name><Type>int</Type></CDRElement>");
    	content.append("</CDR></service></ServiceRegistration>");
    	
    	// add the registration .xml to the request
    	request.put("offeringxml", content.toString());
		
		// another vendor's key registers nothing
		assertTrue(ice.invoke("/offering/register/name/httpunittest/vpk/21232f297a57a5a743894a0e4a801fc3", request).getBody().contains("119"));
		
		// test REST API call
		String url = "/offering/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		// This call passes the same table, so the registration XML put above travels with it too.
		Response response = ice.invoke(url, request);
		// contains makes this a substring check: any 500 anywhere in the body satisfies it.
		assertTrue(response.getBody().contains(FAILED_REGISTRATION_ERROR));
    }
    
    /**
     * Same flow as testRegister, but ip is typed text:optional, a third decimal element
     * executiontime is added, and only the fixture vendor key is tried.
     */
    public void testRegister2() throws Exception {
    	final String FAILED_REGISTRATION_ERROR = "500";
    	
    	// create the vendor needed to register an offering
		DataGenerator.createVendor();
    	
    	StringBuffer content = new StringBuffer();
    	content.append("<ServiceRegistration><service><ServiceName>");
    	content.append("HttpUnitTestService");
    	content.append("</ServiceName><Description>");
    	content.append("The Description");
    	content.append("</Description><CDR>");
    	// text is used here where testRegister uses string for the same element.
    	content.append("<CDRElement><Name>ip</Name><Type>text:optional</Type></CDRElement>");
    	content.append("<CDRElement><Name>timestamp</Name><Type>int</Type></CDRElement>");
    	content.append("<CDRElement><Name>executiontime</Name><Type>decimal</Type></CDRElement>");
    	content.append("</CDR></service></ServiceRegistration>");
    	
    	// add the registration .xml to the request
    	request.put("offeringxml", content.toString());
    	
    	// test REST API call
    	String url = "/offering/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
    	Response response = ice.invoke(url, request);
    	assertTrue(response.getBody().contains(FAILED_REGISTRATION_ERROR));
    }

	/**
	 * Checks the element listing, edits an existing element and adds a new one, and reads the
	 * listing again after each edit to see what it now reports.
	 */
	public void testEdit() throws Exception {
		final String ILLEGAL_ACTION_ERROR = "500";
		final String UPDATE_SUCCESS = "550";
		
		// create user and offering
		DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// verify existing element (ip) is optional
		String url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		// listelements needs no parameters, so null is passed rather than the request table.
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(UPDATE_SUCCESS));
		// The listing reports each element as a field tag with its type and required flag; the
		// later checks compare against this exact text.
		assertTrue(response.getBody().contains("<field type=\"string\" required=\"false\">ip</field>"));
		
		// generate .xml request making ip required
		StringBuffer content = new StringBuffer();
    	// An edit body carries only a CDR list naming the elements it changes or adds, with no
    	// ServiceName or Description.
    	content.append("<ServiceEdit><service>");
    	content.append("<CDR>");
    	content.append("<CDRElement><Name>ip</Name><Type>string:required</Type></CDRElement>");
    	content.append("</CDR></service></ServiceEdit>");
    	
		// add request entities to our collection
		request.put("offeringxml", content.toString());

		// attempt to make ip a required field
		url = "/offering/edit/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		// Only the 500 code is looked for here; the listing that follows is what shows the
		// element's new flag.
		response = ice.invoke(url, request);
		assertTrue(response.getBody().contains(ILLEGAL_ACTION_ERROR));
		// Removed so the table holds no XML when the next edit puts its own; the listing calls
		// pass null in any case.
		request.remove("offeringxml");
		
		// verify existing element (ip) is now required
		url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(UPDATE_SUCCESS));
		// After the edit the same field text must carry required true instead of false.
		assertTrue(response.getBody().contains("<field type=\"string\" required=\"true\">ip</field>"));
		// the changed element keeps its place before timestamp
		assertTrue(response.getBody().indexOf(">ip</field>") < response.getBody().indexOf(">timestamp</field>"));
		
		// generate .xml request adding a new optional element
		content = new StringBuffer();
    	// newel is not in the offering yet, so this edit adds an element rather than changing one.
    	content.append("<ServiceEdit><service>");
    	content.append("<CDR>");
    	content.append("<CDRElement><Name>newel</Name><Type>string:optional</Type></CDRElement>");
    	content.append("</CDR></service></ServiceEdit>");
    	
		// add request entities to our collection
		request.put("offeringxml", content.toString());
		
		// attempt to add the new element
		url = "/offering/edit/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		response = ice.invoke(url, request);
		assertTrue(response.getBody().contains(ILLEGAL_ACTION_ERROR));
		request.remove("offeringxml");
		
		// verify the new element (newel) is listed as optional
		url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(UPDATE_SUCCESS));
		// The added element is listed with the type and flag its Type text gave: string, required
		// false.
		assertTrue(response.getBody().contains("<field type=\"string\" required=\"false\">newel</field>"));
    }
    
    /**
     * record/log takes the sid and then name/value pairs in the path, and answers with one of the
     * codes named below: 400 for a stored record, 401 to 403 for rejected input.
     */
    public void testRecord() throws Exception {
    	final String RECORDER_SUCCESS = "400";
    	final String INCORRECT_INPUT_LENGTH_ERROR = "401";
    	final String INVALID_INPUT_TYPE_ERROR = "403";
    	final String DATA_TOO_LARGE = "402";
    	
    	// create vendor and offering
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
    	
    	// test url missing a required argument (bad length)
    	String url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1";
    	// Only ip is given and timestamp is absent, which the test expects to give 401.
    	Response response = ice.invoke(url, null);
   		assertTrue(response.getBody().contains(INCORRECT_INPUT_LENGTH_ERROR));
    	
   		// test url with argument of invalid type (bad type)
   		url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1/timestamp/abc";
    	// timestamp is an int element in this offering, so abc is expected to give 403.
    	response = ice.invoke(url, null);
    	assertTrue(response.getBody().contains(INVALID_INPUT_TYPE_ERROR));
    	
    	// data field too large
    	url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/timestamp/abc/ip/"+
    		"Lorem ipsum dolar sit amet, cons incidunt ut labore et dolore magn trud " +
    		"exercitation ullamcorpor susc vel eum irure dolor in reprehende dolore eu fugiat nulla " +
    		"pariatur.At lupatum delenit aigue duos dolor tempor sunt in culpa qui officia " +
    		"d dereud facils est er expedit distinc peccand quaerer en imigent cupidat. Incita " +
    		"visset, accom ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm hae " +
    		"magnitu dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis desp " +
    		"erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem opport " +
    		"loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves ad hunc mod " +
    		"arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn " +
    		"habere ex alto.Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi " +
    		"se rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs era eod " +
    		"oppi dorum, ut posta. Lorem ipsum dolar sit amet, cons incidunt ut labore et " +
    		"dolore magn trud exercitation ullamcorpor susc vel eum irure dolor in reprehende " +
    		"dolore eu fugiat nulla pariatur. At lupatum delenit aigue duos dolor tempor sunt " +
    		"in culpa qui officia d dereud facils est er expedit distinc peccand quaerer en " +
    		"imigent cupidat.Incita visset, accom ex robore ad quam vis vadisen vlavis confecs " +
    		"nis revinc tae. Ietm hae magnitu dine for super oper mari aggere. Oppidi his mowni " +
    		"bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Navigandi " +
    		"ad nunc. Que neque pedibus ipsorum, naves ad hunc mod arm aeque, erant fere situs " +
    		"oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn habere ex alto. " +
    		"Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs " +
    		"era eod oppi dorum, ut posta.Lorem ipsum dolar sit amet, cons incidunt " +
    		"ut labore et dolore magn trud exercitation ullamcorpor susc vel eum " +
    		"irure dolor in reprehende dolore eu fugiat nulla pariatur.At lupatum " +
    		"delenit aigue duos dolor tempor sunt in culpa qui officia d dereud facils " +
    		"est er expedit distinc peccand quaerer en imigent cupidat. Incita visset, accom " +
    		"ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm hae magnitu " +
    		"dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis desp erate " +
    		"coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem opport " +
    		"loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves ad hunc " +
    		"mod arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn " +
    		"habere ex alto.Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs era eod " +
    		"oppi dorum, ut posta. Lorem ipsum dolar sit amet, cons incidunt ut " +
    		"labore et dolore magn trud exercitation ullamcorpor susc vel eum irure " +
    		"dolor in reprehende dolore eu fugiat nulla pariatur. At lupatum delenit " +
    		"aigue duos dolor tempor sunt in culpa qui officia d dereud facils est " +
    		"er expedit distinc peccand quaerer en imigent cupidat.Incita visset, " +
    		"accom ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm " +
    		"hae magnitu dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis " +
    		"desp erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem " +
    		"opport loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves " +
    		"ad hunc mod arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum " +
    		"aestus exipe aditurn habere ex alto. Oppidi his mowni bus suifs fortunis desp " +
    		"erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem " +
    		"opport loci defen porti busi. Situs era eod oppi dorum, ut posta.";
		// The ip value is the long text joined above, and timestamp is abc here as well; the
		// assertion looks only for 402 in the body.
		response = ice.invoke(url, null);
    	assertTrue(response.getBody().contains(DATA_TOO_LARGE));
    	
    	// valid
    	url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1/timestamp/123";
    	// Both elements present and timestamp numeric, so the record is accepted with 400.
    	response = ice.invoke(url, null);
   		assertTrue(response.getBody().contains(RECORDER_SUCCESS));
   		
   		// test that duplicate records are allowed		
   		response = ice.invoke(url, null);
   		// The identical URL sent a second time still gets 400, so a repeated record is not turned
   		// away.
   		assertTrue(response.getBody().contains(RECORDER_SUCCESS));
    }
    
    /**
     * Repeats the testRecord checks against the offering from createOffering2, whose records also
     * take executiontime.
     */
    public void testRecord2() throws Exception {
    	final String RECORDER_SUCCESS = "400";
    	final String INCORRECT_INPUT_LENGTH_ERROR = "401";
    	final String INVALID_INPUT_TYPE_ERROR = "403";
    	final String DATA_TOO_LARGE = "402";
    	
    	// create vendor and offering
    	DataGenerator.createVendor();
		DataGenerator.createOffering2();
    	
    	// test url missing a required argument (bad length)
    	String url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1";
    	// Only ip is given, so both timestamp and executiontime are absent.
    	Response response = ice.invoke(url, null);
   		assertTrue(response.getBody().contains(INCORRECT_INPUT_LENGTH_ERROR));
    	
   		// test url with argument of invalid type (bad type)
   		url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1/timestamp/abc";
    	response = ice.invoke(url, null);
    	assertTrue(response.getBody().contains(INVALID_INPUT_TYPE_ERROR));
    	
    	// data field too large
    	url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/timestamp/abc/ip/"+
    		"Lorem ipsum dolar sit amet, cons incidunt ut labore et dolore magn trud " +
    		"exercitation ullamcorpor susc vel eum irure dolor in reprehende dolore eu fugiat nulla " +
    		"pariatur.At lupatum delenit aigue duos dolor tempor sunt in culpa qui officia " +
    		"d dereud facils est er expedit distinc peccand quaerer en imigent cupidat. Incita " +
    		"visset, accom ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm hae " +
    		"magnitu dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis desp " +
    		"erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem opport " +
    		"loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves ad hunc mod " +
    		"arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn " +
    		"habere ex alto.Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi " +
    		"se rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs era eod " +
    		"oppi dorum, ut posta. Lorem ipsum dolar sit amet, cons incidunt ut labore et " +
    		"dolore magn trud exercitation ullamcorpor susc vel eum irure dolor in reprehende " +
    		"dolore eu fugiat nulla pariatur. At lupatum delenit aigue duos dolor tempor sunt " +
    		"in culpa qui officia d dereud facils est er expedit distinc peccand quaerer en " +
    		"imigent cupidat.Incita visset, accom ex robore ad quam vis vadisen vlavis confecs " +
    		"nis revinc tae. Ietm hae magnitu dine for super oper mari aggere. Oppidi his mowni " +
    		"bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Navigandi " +
    		"ad nunc. Que neque pedibus ipsorum, naves ad hunc mod arm aeque, erant fere situs " +
    		"oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn habere ex alto. " +
    		"Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs " +
    		"era eod oppi dorum, ut posta.Lorem ipsum dolar sit amet, cons incidunt " +
    		"ut labore et dolore magn trud exercitation ullamcorpor susc vel eum " +
    		"irure dolor in reprehende dolore eu fugiat nulla pariatur.At lupatum " +
    		"delenit aigue duos dolor tempor sunt in culpa qui officia d dereud facils " +
    		"est er expedit distinc peccand quaerer en imigent cupidat. Incita visset, accom " +
    		"ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm hae magnitu " +
    		"dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis desp erate " +
    		"coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem opport " +
    		"loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves ad hunc " +
    		"mod arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum aestus exipe aditurn " +
    		"habere ex alto.Oppidi his mowni bus suifs fortunis desp erate coe magno recipei ban ibi se " +
    		"rursus isdem opport unitel rursus isdem opport loci defen porti busi. Situs era eod " +
    		"oppi dorum, ut posta. Lorem ipsum dolar sit amet, cons incidunt ut " +
    		"labore et dolore magn trud exercitation ullamcorpor susc vel eum irure " +
    		"dolor in reprehende dolore eu fugiat nulla pariatur. At lupatum delenit " +
    		"aigue duos dolor tempor sunt in culpa qui officia d dereud facils est " +
    		"er expedit distinc peccand quaerer en imigent cupidat.Incita visset, " +
    		"accom ex robore ad quam vis vadisen vlavis confecs nis revinc tae. Ietm " +
    		"hae magnitu dine for super oper mari aggere. Oppidi his mowni bus suifs fortunis " +
    		"desp erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem " +
    		"opport loci defen porti busi. Navigandi ad nunc. Que neque pedibus ipsorum, naves " +
    		"ad hunc mod arm aeque, erant fere situs oppi dorum ut facilus. Vada ac desussum " +
    		"aestus exipe aditurn habere ex alto. Oppidi his mowni bus suifs fortunis desp " +
    		"erate coe magno recipei ban ibi se rursus isdem opport unitel rursus isdem " +
    		"opport loci defen porti busi. Situs era eod oppi dorum, ut posta.";
		response = ice.invoke(url, null);
    	assertTrue(response.getBody().contains(DATA_TOO_LARGE));
    	
    	// valid
    	url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/5.4.3.2.1/timestamp/123/executiontime/123.123";
    	// executiontime 123.123 is accepted as the decimal value.
    	response = ice.invoke(url, null);
   		assertTrue(response.getBody().contains(RECORDER_SUCCESS));
   		
 		// missing field
   		url = "/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/timestamp/123/executiontime/123.123";
    	// ip is left out and the body must still show 400, so this offering records without an ip
    	// value.
    	response = ice.invoke(url, null);
    	assertTrue(response.getBody().contains(RECORDER_SUCCESS));
    }
    
    /**
     * Prunes the hit data by a date field and then exports it to see what remains.
     */
    public void testPrune() throws Exception {
    	final String SUCCESSFUL_ACTION = "570";
    	
    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering3();
		DataGenerator.createHits();

		// test pruning
		String url = "/offering/prune/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/datefield/timestamp/start/128";
		// The path names timestamp as the date field and 128 as the start; the test checks only
		// the 570 code here and looks at the remaining data through the export.
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(SUCCESSFUL_ACTION));
		
		// test being able to dump the data set
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
		response = ice.invoke(url, null);
		// The body is compared whole, so after the prune it must be exactly the CSV header: no
		// rows and no notice text.
		assertEquals("recordId,ip,timestamp\n", response.getBody());
    }
    
    /**
     * Compares the analyze export of the two records from createHits in each format and under each
     * kind of limit.
     */
    public void testExport() throws Exception {
    	final String EXPECTED_EXPORT = "1.1.1.1";
    	final String EXPECTED_CSV_DUMP = "recordId,ip,timestamp\n1,1.1.1.1,123\n2,,123\n";
    	// In JSON each record is on its own tab-indented line with numbers unquoted and strings
    	// quoted, so the empty ip is an empty quoted string.
    	final String EXPECTED_JSON_DUMP = "[\n\t"+
		 				"{\"recordId\": 1, \"ip\": \"1.1.1.1\", \"timestamp\": 123},\n\t"+
		 				"{\"recordId\": 2, \"ip\": \"\", \"timestamp\": 123}\n"+
		 				"]";
    	// Every limited dump keeps the header row; the EMPTY case expects nothing after it.
    	final String EXPECTED_CSV_LIMITED_DUMP = "recordId,ip,timestamp\n2,,123\n";
    	final String EXPECTED_CSV_LIMITED_DUMP_2 = "recordId,ip,timestamp\n"+
		"1,1.1.1.1,123\n"+
		"2,,123\n";
    	final String EXPECTED_CSV_MATCH_LIMIT_ONLY_IP = "recordId,ip,timestamp\n"+
				"1,1.1.1.1,123\n";
    	final String EXPECTED_CSV_MATCH_LIMIT_DUMP_TS_EMPTY = "recordId,ip,timestamp\n";
    	
    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();

		// test being able to dump the data set
		String url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		// With no format segment the body is only searched for the ip value, not compared whole.
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(EXPECTED_EXPORT));
		
		// test exporting to csv and json
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_DUMP, response.getBody());
		
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/json";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_JSON_DUMP, response.getBody());
		
		// test limit recordId
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/recordId/start/2/end/2";
		// Both bounds count: only record 2 lies in 2..2, so one row follows the header.
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_LIMITED_DUMP, response.getBody());
		
		// test limit timestamp
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/timestamp/start/122/end/124";
		// 123 lies in 122..124, so both records pass and the result equals the full CSV dump.
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_LIMITED_DUMP_2, response.getBody());
		
		// test match on ip, which exists in the dataset
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/1.1.1.1";
		// match compares ip values: only record 1 has ip equal to 1.1.1.1.
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_MATCH_LIMIT_ONLY_IP, response.getBody());

		// test match on ip, which does not exist in the dataset
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/123";
		// No ip equals 123, so only the header comes back, even though both timestamps are 123:
		// the match is applied to ip alone.
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_MATCH_LIMIT_DUMP_TS_EMPTY, response.getBody());
		
		// test advanced limit
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
		
		// Each limit gives a type, a metric and either start and end or match. The timestamp range
		// 123..123 keeps both records and the ip match keeps only record 1, so the expected single
		// row shows that both limits apply together.
		StringBuffer content = new StringBuffer();
		content.append("<advancedLimit>");
		content.append("<limit type=\"int\">");
		content.append("<metric>timestamp</metric>");
		content.append("<start>123</start>");
		content.append("<end>123</end>");
		content.append("</limit>");
		content.append("<limit type=\"string\">");
		content.append("<metric>ip</metric>");
		content.append("<match>1.1.1.1</match>");
		content.append("</limit>");
		content.append("</advancedLimit>");
		
		// Unlike the limitBy path segments, the advanced limit travels in the request table under
		// advancedLimitXML, and the URL stays the plain CSV export.
		request.put("advancedLimitXML", content.toString());
		
		response = ice.invoke(url, request);
		assertEquals(EXPECTED_CSV_MATCH_LIMIT_ONLY_IP, response.getBody());
    }
    
    /**
     * The testExport checks, repeated on the offering from createOffering2 and the hits from
     * createHits2, which add the decimal element executiontime.
     */
    public void testExport2() throws Exception {
    	final String EXPECTED_EXPORT = "1.1.1.1";
    	// executiontime is printed with five fractional digits, as 123.34000, in both CSV and
    	// JSON.
    	final String EXPECTED_CSV_DUMP = "recordId,ip,timestamp,executiontime\n1,1.1.1.1,123,123.34000\n2,,123,123.34000\n";
		final String EXPECTED_JSON_DUMP = "[\n\t"+
		 				"{\"recordId\": 1, \"ip\": \"1.1.1.1\", \"timestamp\": 123, \"executiontime\": 123.34000},\n\t"+
		 				"{\"recordId\": 2, \"ip\": \"\", \"timestamp\": 123, \"executiontime\": 123.34000}\n"+
		 				"]";
		final String EXPECTED_CSV_LIMITED_DUMP = "recordId,ip,timestamp,executiontime\n"+
		"2,,123,123.34000\n";
		final String EXPECTED_CSV_MATCH_LIMIT_ONLY_IP = "recordId,ip,timestamp,executiontime\n"+
		"1,1.1.1.1,123,123.34000\n";
		final String EXPECTED_CSV_MATCH_LIMIT_DUMP_TS_EMPTY = "recordId,ip,timestamp,executiontime\n";

    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering2();
		DataGenerator.createHits2();

		// test being able to dump the data set
		String url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(EXPECTED_EXPORT));
		
		// test exporting to csv and json
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_DUMP, response.getBody());
		
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/json";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_JSON_DUMP, response.getBody());
		
		// test limit recordId
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/recordId/start/2/end/2";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_LIMITED_DUMP, response.getBody());
		
		// test match on ip, which exists in the dataset
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/1.1.1.1";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_MATCH_LIMIT_ONLY_IP, response.getBody());

		// test match on ip, which does not exist in the dataset
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/123";
		response = ice.invoke(url, null);
		assertEquals(EXPECTED_CSV_MATCH_LIMIT_DUMP_TS_EMPTY, response.getBody());
		
		// a decimal element is limited by fractional bounds
		url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/executiontime/start/123.3/end/123.4";
		// 123.3 <= 123.34000 <= 123.4 for both records, so the fractional bounds keep every row
		// and the result equals the full dump.
		assertEquals(EXPECTED_CSV_DUMP, ice.invoke(url, null).getBody());
    }
    
    /**
     * Export formats keep a value whole: quotes and commas are escaped in JSON and CSV, and each
     * Atom entry has an id of its own.
     */
    public void testExportEscapes() throws Exception {
    	// Seeded record 2 then gets an ip holding both quotes and a comma, characters that could
    	// split a value in CSV or JSON.
    	DataGenerator.createVendor();
    	DataGenerator.createOffering();
    	DataGenerator.createHits();
    	// The backslash-quote pairs are Java escapes, so the stored ip is say "hi", then with
    	// plain double quotes.
    	DataGenerator.update("UPDATE mmms_offeringtable_6d2f4b47d350a766fe00dd665b1d6126 SET ip = 'say \"hi\", then' WHERE recordId = 2");
    	String url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
    	// CSV wraps the value in quotes and doubles each quote inside it, so the comma stays part
    	// of the field.
    	assertEquals("recordId,ip,timestamp\n1,1.1.1.1,123\n2,\"say \"\"hi\"\", then\",123\n", ice.invoke(url+"/format/csv", null).getBody());
    	// JSON keeps the comma as is and puts a backslash before each inner quote.
    	assertTrue(ice.invoke(url+"/format/json", null).getBody().contains("\"ip\": \"say \\\"hi\\\", then\""));
    	// With no format the export is an Atom feed; its first and last urn:uuid id elements are
    	// compared.
    	String atom = ice.invoke(url, null).getBody();
    	int first = atom.indexOf("<id>urn:uuid:");
    	// This also fails when no id is found, because indexOf returns -1.
    	assertTrue(first > 0);
    	// Each substring runs from an <id>urn:uuid: start to the next </id>, so only the uuid text
    	// can make them differ.
    	assertFalse(atom.substring(first, atom.indexOf("</id>", first)).equals(atom.substring(atom.lastIndexOf("<id>urn:uuid:"), atom.lastIndexOf("</id>"))));
    }
    
    /**
     * The modified structure keeps a record as key and value rows. Its limits take a quote as
     * part of the value they match.
     */
    public void testModifiedStructureLimits() throws Exception {
    	// Config.structure is static, so the change stays in force for anything that runs later
    	// until the finally block sets it back.
    	Config.structure = "modified";
    	try {
    		// reinstall runs after the switch here, and again in finally after the switch back.
    		DataGenerator.reinstall();
    		DataGenerator.createVendor();
    		DataGenerator.createOffering2();
    		DataGenerator.createHits2();
    		// Adds record 3 as three rows, one per element, each repeating the sid, the record
    		// number 3 and the same id string before an element name and its value; 'O''Neil' is
    		// SQL quote doubling for O'Neil.
    		DataGenerator.update("INSERT INTO mmms_offering_data VALUES(default, '6d2f4b47d350a766fe00dd665b1d6126', '3', '349ead36ac3a18a4ea22ada3b9efe798', 'ip', 'O''Neil'), "
    			+"(default, '6d2f4b47d350a766fe00dd665b1d6126', '3', '349ead36ac3a18a4ea22ada3b9efe798', 'timestamp', '123'), "
    			+"(default, '6d2f4b47d350a766fe00dd665b1d6126', '3', '349ead36ac3a18a4ea22ada3b9efe798', 'executiontime', '1.5')");
    		String url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
    		// Only record 3 has ip O'Neil, so one row is expected, with 1.5 printed as it was
    		// inserted.
    		String expected = "recordId,ip,timestamp,executiontime\n3,O'Neil,123,1.5\n";
    		// The quote goes into the path as it is and must be matched as part of the value.
    		assertEquals(expected, ice.invoke(url+"/limitBy/ip/match/O'Neil", null).getBody());
    		request.put("advancedLimitXML", "<advancedLimit><limit type=\"string\"><metric>ip</metric><match>O'Neil</match></limit></advancedLimit>");
    		// The advanced-limit form of the same match must give the same single row.
    		assertEquals(expected, ice.invoke(url, request).getBody());
    	} finally {
    		// Set back in finally so that a failed assertion above still leaves the traditional
    		// structure for the tests that follow.
    		Config.structure = "traditional";
    		DataGenerator.reinstall();
    	}
    }
    
    /**
     * The export checks of testExport, made through the offering path after removing any offering
     * left over and creating a fresh one.
     */
    public void testDepreciatedExport() throws Exception {
    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.deleteOffering(); // remove any existing offering first
    	DataGenerator.createOffering();
		DataGenerator.createHits();

		// test being able to dump the data set
		String url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		// The offering path is expected to give the same data as analyze/export does in
		// testExport.
		Response response = ice.invoke(url, null);
		
		assertTrue(response.getBody().contains("1.1.1.1"));
		
		// test exporting to csv and json
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv";
		response = ice.invoke(url, null);

		final String EXPECTED_EXPORT = "recordId,ip,timestamp\n"+
		 				"1,1.1.1.1,123\n"+
		 				"2,,123\n";
		 				
		// Compared whole, so the CSV body carries no depreciation notice, while the XML answers of
		// counthits and ane below do contain one.
		assertEquals(EXPECTED_EXPORT, response.getBody());
		
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/json";
		response = ice.invoke(url, null);
		
		final String EXPECTED_JSON_EXPORT = "[\n\t"+
		 				"{\"recordId\": 1, \"ip\": \"1.1.1.1\", \"timestamp\": 123},\n\t"+
		 				"{\"recordId\": 2, \"ip\": \"\", \"timestamp\": 123}\n"+
		 				"]";
		
		assertEquals(EXPECTED_JSON_EXPORT, response.getBody());
		
		
		// test limit recordId
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/recordId/start/2/end/2";
		response = ice.invoke(url, null);

		final String EXPECTED_LIMITED_EXPORT = "recordId,ip,timestamp\n"+
		"2,,123\n";
										
		assertEquals(EXPECTED_LIMITED_EXPORT, response.getBody());
		
		// test match on ip, which exists in dataset
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/1.1.1.1";
		response = ice.invoke(url, null);

		final String EXPECTED_MATCH_LIMITED_EXPORT = "recordId,ip,timestamp\n"+
		"1,1.1.1.1,123\n";
										
		assertEquals(EXPECTED_MATCH_LIMITED_EXPORT, response.getBody());
		
		// test match on ip, which does not exist in dataset
		url = "/offering/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/csv/limitBy/ip/match/123";
		response = ice.invoke(url, null);

		final String EXPECTED_MATCH_LIMITED_EXPORT_2 = "recordId,ip,timestamp\n";
										
		assertEquals(EXPECTED_MATCH_LIMITED_EXPORT_2, response.getBody());
    }
    
    
    /**
     * counthits answers with the record count in a hits tag; 2 agrees with the two rows the CSV
     * exports show after createHits.
     */
    public void testCountHits() throws Exception {
    	final String RECORD_COUNT = "<hits>2</hits>";
    	
    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();
		
		// test counting the hits
		String url = "/analyze/counthits/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);

		// make sure we have the correct number of records
		assertTrue(response.getBody().contains(RECORD_COUNT));
    }
    
    /**
     * The offering path must give the same count, with the depreciation notice in the same body.
     */
    public void testDepreciatedCountHits() throws Exception {
    	final String RECORD_COUNT = "<hits>2</hits>";
    	
    	// create vendor and offering and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();
		
		// test counting the hits
		String url = "/offering/counthits/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);

		// make sure we have the correct number of records
		assertTrue(response.getBody().contains(RECORD_COUNT));
		
		// make sure we are seeing a depreciated API error
		assertTrue(response.getBody().contains("You are using a depreciated API endpoint"));
    }
    
    /**
     * Asks ane for the timestamp element; both seeded records have timestamp 123, and the body is
     * only searched for 123.
     */
    public void testANE() throws Exception {
    	final String ANE = "123";
    	 
    	// create a vendor and offering, and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();
 		
		// test calculation of ANE
		String url = "/analyze/ane/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/element/timestamp";
		Response response = ice.invoke(url, null);

		// make sure the expected ANE value is returned
		assertTrue(response.getBody().contains(ANE));
    }
    
    /**
     * Same ane call through the offering path, which must also carry the depreciation notice.
     */
    public void testDepreciatedANE() throws Exception {
    	final String ANE = "123";
    	 
    	// create a vendor and offering, and add some hits
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();
 		
		// test calculation of ANE
		String url = "/offering/ane/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/element/timestamp";
		Response response = ice.invoke(url, null);

		// make sure the expected ANE value is returned
		assertTrue(response.getBody().contains(ANE));
		
		// make sure we are seeing a depreciated API error
		assertTrue(response.getBody().contains("You are using a depreciated API endpoint"));
    }
    
    /**
     * type/numeric and type/nonnumeric filter the listing by element type; each check only looks
     * for the expected name, not for the absence of the other.
     */
    public void testGetElements() throws Exception {
    	final String SUCCESS_LISTING = "550";
    	
    	// create vendor and offering
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// test getting element names
		String url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(SUCCESS_LISTING));
		// Both are substring checks on the whole body, not on the field tags alone.
		assertTrue(response.getBody().contains("ip") && response.getBody().contains("timestamp"));
		
		// test getting element names with numeric types
		url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/type/numeric";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(SUCCESS_LISTING));
		assertTrue(response.getBody().contains("timestamp"));

		// test getting element names with nonnumeric types
		url = "/offering/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/type/nonnumeric";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains(SUCCESS_LISTING));
		assertTrue(response.getBody().contains("ip"));
	}
    
    /**
     * Lists formulas before and after one is created for the offering.
     */
    public void testGetFormulas() throws Exception {
    	final String FAILED_LIST = "600";
    	
    	// create vendor and offering
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// check for no formulas
		String url = "/offering/listformulas/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);
		// Before any formula exists, the body must contain 600.
		assertTrue(response.getBody().contains(FAILED_LIST));
		
		// create a formula
		DataGenerator.createValueFormula();
		
		// make sure the formula exists
		response = ice.invoke(url, null);
		// 600 is expected again after the formula is made, so the formula name is what shows the
		// listing changed.
		assertTrue(response.getBody().contains(FAILED_LIST));
		assertTrue(response.getBody().contains("HttpUnitTestServiceFormula"));
    }
    
    /**
     * Computes formula values over the two seeded hits, including a formula inserted directly as
     * SQL.
     */
    public void testValueAction() throws Exception {
    	// create vendor and offering
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// add some hits
		DataGenerator.createHits();
		
		// create a formula for testing
		DataGenerator.createValueFormula();
		
		// test simple value formula with no limit
		String url = "/offering/value/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/fid/1";
		// fid 1 and fid 2 are formula ids from createValueFormula; the bodies are searched for 4
		// and 248 as substrings.
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("4"));
		
		// test more complex formula with no limit
		url = "/offering/value/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/fid/2";
		response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("248"));
		
		// a division by zero is a problem computing the value
		DataGenerator.update("INSERT INTO mmms_formulas VALUES (default, '6d2f4b47d350a766fe00dd665b1d6126', '(,#,:divide,0,),', 'ByZero')");
		// The inserted row takes its id from default, and the test reaches it as fid 3, after the
		// two formulas already created.
		url = "/offering/value/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/fid/3";
		// The answer must hold a value element with 566 for this formula.
		assertTrue(ice.invoke(url, null).getBody().contains("<value>566</value>"));
    }
    
    /**
     * Deletes an offering that already holds hits; only the 510 code is checked.
     */
    public void testDelete() throws Exception {
    	final String SUCCESSFUL_DELETE = "510";
    	
    		// create vendor and offering
	    	DataGenerator.createVendor();
			DataGenerator.createOffering();
			
			// add some hits
			DataGenerator.createHits();
			
			// test deleting the offering
			String url = "/offering/delete/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
			Response response = ice.invoke(url, null);
			assertTrue(response.getBody().contains(SUCCESSFUL_DELETE));
    }

    /**
     * lookupsid finds a service id from the registered service name for the fixture vendor.
     */
    public void testLookupSid() throws Exception {
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		String url = "/offering/lookupsid/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/servicename/HttpUnitTestService";
		Response response = ice.invoke(url, null);
		// The sid and name come back as adjacent elements, sid first.
		assertTrue(response.getBody().contains("<sid>6d2f4b47d350a766fe00dd665b1d6126</sid><name>HttpUnitTestService</name>"));
		
		url = "/offering/lookupsid/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/servicename/NoSuchService";
		// An unknown service name must give a body containing rita:error.
		assertTrue(ice.invoke(url, null).getBody().contains("rita:error"));
    }
    
    /**
     * Asks for a formula value as JSON, first as one total and then grouped by ip.
     */
    public void testValueJson() throws Exception {
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.createHits();
		DataGenerator.createValueFormula();
		
		String url = "/offering/value/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/fid/1/format/json";
		Response response = ice.invoke(url, null);
		// The JSON answer is typed text/plain.
		assertEquals("text/plain", response.getType());
		// Without a key segment the answer has one entry, keyed --TOTAL--, whose value 4 is the
		// same number testValueAction expects for fid 1.
		assertEquals("[\n\t{\"sid\": \"6d2f4b47d350a766fe00dd665b1d6126\", \"key\": \"--TOTAL--\", \"value\": 4}\n]", response.getBody());
		
		// a group key holding a quote is escaped, so the answer stays JSON
		DataGenerator.update("INSERT INTO mmms_offeringtable_6d2f4b47d350a766fe00dd665b1d6126 (cid, recordId, ip, timestamp) VALUES('x', default, 'a\"b', 1)");
		// key/ip groups by ip, and the row inserted above brings a group key with a quote in it,
		// which must appear backslash-escaped in the JSON.
		response = ice.invoke(url+"/key/ip", null);
		assertTrue(response.getBody().contains("\"ip\": \"a\\\"b\""));
    }
    
    /**
     * service/* forwards to offering/* and adds the depreciation notice.
     */
    public void testDepreciatedService() throws Exception {
    	// The service path's listing must hold the same field text that the offering path returns
    	// in testEdit.
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		String url = "/service/listelements/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126";
		Response response = ice.invoke(url, null);
		assertTrue(response.getBody().contains("<field type=\"string\" required=\"false\">ip</field>"));
		// The notice names the offering path it forwarded to, with an /api prefix that the invoked
		// path does not have.
		assertTrue(response.getBody().contains("You are using a depreciated API endpoint: /api/service/listelements/"));
    }
    
    /**
     * combine groups the records by a string field, with the sums of the numeric fields and
     * the hit count of each group.
     */
    public void testExportCombine() throws Exception {
    	// Groups the five records from create5Hits by ip through the combine segment.
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		DataGenerator.create5Hits();
		
		String url = "/analyze/export/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126/format/json/combine/ip";
		Response response = ice.invoke(url, null);
		// Timestamps are summed per group: 246 = 2 × 123 and 369 = 3 × 123, matching the hit
		// counts. recordId is summed the same way: 6 + 9 = 15, the sum of 1 through 5.
		assertTrue(response.getBody().contains("{\"recordId\": 6, \"timestamp\": 246, \"ip\": \"\", \"hits\": 2}"));
		assertTrue(response.getBody().contains("{\"recordId\": 9, \"timestamp\": 369, \"ip\": \"1.1.1.1\", \"hits\": 3}"));
    }
    
    /**
     * record/log queues the insert; the record thread writes it to the offering's table.
     */
    public void testRecordReachesTable() throws Exception {
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		// 400 only says the record was accepted; the table check below waits for the record thread
		// to write it.
		Response response = ice.invoke("/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/ip/9.9.9.9/timestamp/77", null);
		assertTrue(response.getBody().contains("400"));
		// waitForRows runs the count query, and exactly one matching row must appear.
		assertEquals(1, waitForRows("SELECT COUNT(*) FROM mmms_offeringtable_6d2f4b47d350a766fe00dd665b1d6126 WHERE ip = '9.9.9.9' AND timestamp = 77"));
		
		// a consumer id with a quote and a value with a backslash are stored as they came
		response = ice.invoke("/record/log/sid/6d2f4b47d350a766fe00dd665b1d6126/cid/o'brien/ip/C:\\temp/timestamp/78", null);
		assertTrue(response.getBody().contains("400"));
		// In the SQL text the quote in o'brien is doubled and the backslash is written twice; the
		// count must be 1 for the stored cid o'brien and ip C:\temp.
		assertEquals(1, waitForRows("SELECT COUNT(*) FROM mmms_offeringtable_6d2f4b47d350a766fe00dd665b1d6126 WHERE cid = 'o''brien' AND ip = 'C:\\\\temp'"));
    }
    
    /**
     * A deprecated endpoint is logged to mmms_dlog by the activity log thread.
     */
    public void testDepreciatedLog() throws Exception {
    	// Calls a deprecated offering path and then looks for its entry in the log table.
    	DataGenerator.createVendor();
		DataGenerator.createOffering();
		
		ice.invoke("/offering/counthits/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4/sid/6d2f4b47d350a766fe00dd665b1d6126", null);
		// The count is waited for rather than read once because another thread writes the row;
		// exactly one row must exist for this vendor key and the /api-prefixed path.
		assertEquals(1, waitForRows("SELECT COUNT(*) FROM mmms_dlog WHERE vpk = '5b3636614a045d22ba99fda8425a44b4' AND api = '/api/offering/counthits/'"));
    }
}
