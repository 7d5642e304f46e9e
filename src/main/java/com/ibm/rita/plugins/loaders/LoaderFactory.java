/*
 * Resolves a plugin name into a Loader by reflection, passing the five configuration strings to
 * its constructor; any failure prints the error and yields null, so callers must check.
 */
package com.ibm.rita.plugins.loaders;

import com.ibm.rita.framework.ClassConstructor;

public class LoaderFactory {


	static public com.ibm.rita.plugins.loaders.Loader getLoaderInstance(
			String pluginClass,
			String info,
			String mapDef,
			String sid,
			String limittype,
			String limitvalue
		){
		
		String fullClass = "com.ibm.rita.plugins.";
		String[] parsed = pluginClass.split("/");
		// Exactly three parts are joined with dots, e.g. "loaders/consumer/SQL" becomes
		// com.ibm.rita.plugins.loaders.consumer.SQL; otherwise the bare prefix stays and
		// construction fails.
		if(parsed.length==3)			
			fullClass = fullClass+parsed[0]+"."+parsed[1]+"."+parsed[2];
		
		try{
			java.lang.reflect.Constructor<?> contructor = ClassConstructor.constructPlugin(fullClass, "", String.class, String.class, String.class, String.class, String.class);
			return (com.ibm.rita.plugins.loaders.Loader) contructor.newInstance(info, mapDef, sid, limittype, limitvalue);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		
		
	}
	
}
