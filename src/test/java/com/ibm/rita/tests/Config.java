/*
 * Forwards uninstall to the data-layer Config for test code.
 */
package com.ibm.rita.tests;

public class Config {

	public static void uninstall(){
		com.ibm.rita.data.Config.uninstall();
	}
	
}
