/*
 * Checks that plugins load by class name and that unknown routes give error codes.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.tests.RitaTest;

/**
 * Plugins and controllers are both built by name through ClassConstructor.
 */
public class Plugin extends RitaTest{

	public void testInvoke() throws Exception{
		assertEquals("Done", ice.invoke("/plugin/invoke/class/test", null).getBody());
		// Without a class parameter, and likewise with an unknown class, the answer is an XML
		// error instead of "Done".
		assertTrue(ice.invoke("/plugin/invoke", null).getBody().contains("rita:error"));
		assertTrue(ice.invoke("/plugin/invoke/class/nosuchplugin", null).getBody().contains("rita:error"));
	}

	public void testUnknownController() throws Exception{
		assertTrue(ice.invoke("/nothing/here", null).getBody().contains("<value>999</value>"));
	}
}
