/*
 * Checks formula registration. setUp seeds the vendor and offering before every test. Formula XML
 * naming the offering's service key is then posted under formulaxml, and the stored row is counted
 * in mmms_formulas.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.sql.ResultSet;
import java.util.Hashtable;

public class Formula extends RitaTest{

	Hashtable<String, String> request = new Hashtable<String, String>();

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		DataGenerator.createVendor();
		DataGenerator.createOffering();
	}

	public void testRegister() throws Exception{

		StringBuffer content = new StringBuffer();

		content.append("<FormulaRegistration>");
		// The apostrophe tests that the name is stored as plain text. The SQL below doubles the
		// quote, as standard SQL requires, to match it.
		content.append("<formula serviceId=\"6d2f4b47d350a766fe00dd665b1d6126\" name=\"Tom's formula\">");
		content.append("<subformula>");
		content.append("<cdr>hits</cdr>");
		content.append("<op>multiply</op>");
		content.append("<constant>2</constant>");
		content.append("</subformula>");
		content.append("</formula>");
		content.append("</FormulaRegistration>");

		request.put("formulaxml", content.toString());

		String url = "/formula/register/name/httpunittest/vpk/5b3636614a045d22ba99fda8425a44b4";
		Response response = ice.invoke(url, request);
		assertTrue(response.getBody().contains("530"));
		ResultSet rs = DataGenerator.query("SELECT COUNT(*) FROM mmms_formulas WHERE name = 'Tom''s formula'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		
		// a formula without its serviceId is refused with an error code
		request.put("formulaxml", "<FormulaRegistration><formula name=\"f\"/></FormulaRegistration>");
		// Reuses the URL and replaces the formulaxml entry. The body must hold a value element of
		// 0 instead of 530.
		assertTrue(ice.invoke(url, request).getBody().contains("<value>0</value>"));
	}
}
