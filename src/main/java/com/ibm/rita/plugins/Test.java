package com.ibm.rita.plugins;

/*
 * This class is used for testing
 */
public class Test {

	/**
	 * Constructing the class only prints a line; it keeps no state.
	 */
	@SuppressWarnings("unused")
	public Test(){
		System.out.println("whats up");
	}
	
}
