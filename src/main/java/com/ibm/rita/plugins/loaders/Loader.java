package com.ibm.rita.plugins.loaders;

/*
 * Every plugin that implements this interface maps its own 
 * data structure into consumer registration XML.  
 * 
 * Each plugin must write and use its own maps.  
 */
public interface Loader {

	/**
	 * Returns consumer registration XML built from the plugin's own data source.
	 */
	String execute();
	
}
