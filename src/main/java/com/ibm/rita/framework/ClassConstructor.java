/*
 * Creates objects and calls methods by name through reflection. constructPlugin turns a package
 * prefix and a name into a public constructor. executePlugin calls a no-argument method on an
 * object. invoke builds a controller from com.ibm.rita.controllers with the request parameters and
 * asks its active() method whether to run the named method or inactive(). If a step fails, invoke
 * falls back to DefaultController and then to defaultAction. Failures are logged and give null
 * rather than an exception.
 */
package com.ibm.rita.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassConstructor {
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Org"+"\nPackage: com.ibm.rita.data"+"\n(C) Copyright Example Org 2007. All Rights Reserved."+
		"\nUS Government Users Restricted Rights - Use, duplication or"+"\ndisclosure restricted by GSA ADP Schedule Contract with Example Org."+"\n\n";
	}
	private final static Log log = LogFactory.getLog(ClassConstructor.class);
	
	/**
	 * Get a plugin object constructor for the plugin architecture.  This allows the plugin to have multiple
	 * constructors.
	 * @param pack
	 * @param constructor
	 * @param parameterTypes
	 * @return
	 */
	public static Constructor constructPlugin(String pack, String constructor, Class... parameterTypes) { 
		log.debug("Constructing plugin object");
		try {
			// Capitalises the first letter and lowercases the rest, so "userLIST" becomes
			// "Userlist". An empty name throws inside substring, and the empty catch leaves it
			// unchanged.
			constructor = constructor.substring(0,1).toUpperCase()+constructor.substring(1,constructor.length()).toLowerCase();
		} catch(Exception e) {
			
		}
		// Plain concatenation, so pack must carry its own trailing dot, as in "a.b." + "Foo".
		constructor = pack+constructor;
		Class cl = null; 
		try {
			cl = Class.forName(constructor);
			// Finds only a public constructor whose parameters match parameterTypes exactly. A
			// missing class or constructor gives null.
			return cl.getConstructor(parameterTypes);
			
		} catch (Exception e) {
			log.error("Class invoke failed");
			e.printStackTrace();
			return null;
		}
	}
	public static Object executePlugin(Object cl, String method) {
		Class<?>[] arguements = null;
		Method objMethod = null; 
		Object result = null;
		Class<?> c = cl.getClass();
		try {
			arguements = new Class<?>[0];
			objMethod = c.getMethod(method, arguements);
			// The empty array is passed as the argument list, so the target method must take no
			// parameters.
			result = objMethod.invoke(cl , arguements);
			return result;
		} catch (Exception e) {
			log.error("Method invoke failed on "+method, e);
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	public static Object invoke(String construct, String method, Hashtable<String,String> params) {
		// Controller names are short names, resolved only inside this package.
		construct = "com.ibm.rita.controllers."+construct;
		Class cl = null;
		Constructor constructor = null;
		Object invoker = null;
		try {
			cl = Class.forName(construct);
			constructor = cl.getConstructor(Hashtable.class);
			invoker = constructor.newInstance(params);
		} catch (Exception e) {
			log.error("Class invoke failed");
			// If the named controller can't be loaded or built with a Hashtable, DefaultController
			// is built instead.
			construct = "com.ibm.rita.controllers.DefaultController";
			try {
				cl = Class.forName(construct);
				constructor = cl.getConstructor(Hashtable.class);
				invoker = constructor.newInstance(params);
			} catch(Exception e2) {
				log.error("Default constructor failed to initialize");
			}
		}
		Class<?>[] arguements = null;
		Method objMethod = null; 
		Object result = null;
		try {
			arguements = new Class<?>[0];
			objMethod = cl.getMethod("active", arguements);
			log.debug("Testing API availablity");
			result = objMethod.invoke(invoker , arguements);
			log.debug(result.toString());
			// The active() result is read through its string form, so only a value printing as
			// "true" (any case) runs the requested method. A null result throws at the log call
			// above and drops to defaultAction.
			if(Boolean.parseBoolean(result.toString())) {
				arguements = new Class<?>[0];
				objMethod = cl.getMethod(method, arguements);
				log.debug("Constructed "+construct+" and executing "+method);
				result = objMethod.invoke(invoker , arguements);
			} else {
				arguements = new Class<?>[0];
				objMethod = cl.getMethod("inactive", arguements);
				log.debug("Constructed "+construct+" and executing "+method);
				result = objMethod.invoke(invoker , arguements);
			}
			return result;
		} catch (Exception e) {
			log.error("Method invoke failed on "+method);
			e.printStackTrace();
		}
		// Reached when active(), the requested method or inactive() throws. If no controller could
		// be built, invoker is null and this call also throws, giving null.
		method = "defaultAction";
		try {
			arguements = new Class<?>[0];
			objMethod = cl.getMethod(method, arguements);
			result = objMethod.invoke(invoker , arguements);
			return result;
		} catch (Exception e2) {
			log.error("Default method for "+construct+" failed to invoke");
		}
		return null;
	}
}
