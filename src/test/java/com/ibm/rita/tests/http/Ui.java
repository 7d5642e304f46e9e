package com.ibm.rita.tests.http;

import com.ibm.rita.tests.RitaTest;
import com.meterware.httpunit.WebConversation;

public class Ui extends RitaTest {
	
	/**
	 * A call through /rita/ui/ is forwarded to /rita/api/ and answers the same.
	 */
	public void testForward() throws Exception {
		
		WebConversation wc = new WebConversation();
		String call = "vendor/auth/name/admin/password/admin";
		String forwarded = wc.getResponse(ADDRESS.replace("/api/", "/ui/")+call).getText().trim();
		assertTrue(forwarded.contains("110"));
		assertEquals(wc.getResponse(ADDRESS+call).getText().trim(), forwarded);
		// the query string is forwarded with a GET
		assertTrue(wc.getResponse(ADDRESS.replace("/api/", "/ui/")+"vendor/auth?name=admin&password=admin").getText().contains("110"));
		
	}
	
}
