package com.ibm.rita.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class provides MD5 hashing capabilites
 */
public class MD5 {
	
	static final String copyright() {
	    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	/** Parent logger */
	private static final Log log = LogFactory.getLog(MD5.class);
	
	/**
	 * Returns an MD5 on a particular string
	 * 
	 * @param str
	 * @return String
	 */
	public static String hash(String str) {
		MessageDigest md = null;
	    try {
	        md = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        log.error("No MD5 algorithm found");
	    }
	    byte[] bytes = md.digest(str.getBytes());
	    //create a string to return back
	    String bs = "";
	    String result = "";
	    //append each hexdecimal representation to our result
	    for (int i = 0; i < bytes.length; i++) {
	    	bs = Integer.toHexString(0xFF & bytes[i]);
	    	if (1 == bs.length()) bs = (0) + bs;
	    	result += bs;
	    }
	    return result;
	}
	
}
