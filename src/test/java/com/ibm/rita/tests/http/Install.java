/*
 * Checks over HTTP that the install init route succeeds once after an uninstall and refuses a
 * second run.
 */
package com.ibm.rita.tests.http;

import com.ibm.rita.data.Config;
import com.ibm.rita.tests.RitaTest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

public class Install  extends RitaTest {
	
	public void init() throws Exception {
		
		Config.uninstall();
		
		WebConversation wc = new WebConversation();
		WebResponse wr = wc.getResponse(ADDRESS+"install/init");
		assertTrue(wr.getText().contains("Successful"));
		
		// The second call must fail because installation already happened.
		wr = wc.getResponse(ADDRESS+"install/init");
		assertFalse(wr.getText().contains("Successful"));
		
	}
	
}
