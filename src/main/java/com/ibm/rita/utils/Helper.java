package com.ibm.rita.utils;

import com.ibm.rita.Constants;
import com.ibm.rita.data.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class provides some general helper methods used repeatedly throughout application.
 */
public class Helper {
	
	static final String copyright() {
	    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	/**
	 * Validate value provided
	 * 
	 * @param s
	 * @return boolean true if validates, false otherwise
	 */
	public static boolean validate(String s) {
		if (s != null && ! "".equals(s))
			return true;
		return false;
	}
	
	/**
	 * Ensure the data type passed is the same as that specified in the CDR
	 * @param data
	 * @param type
	 * @return boolean
	 */
	public static boolean validateType(String data, String type) {
		if (type.equals("int")) {
			try {
				Integer.parseInt(data);
			} catch (Exception e) {
				try {
					Long.parseLong(data);
				} catch (Exception e2) {
					return false;
				}
			}
		}
		else if (type.equals("date")) {
			try {
				Long.parseLong(data);
			} catch (Exception e2) {
				return false;
			}
		}
		else if (type.equals("decimal")) {
		    try {
		        Float.parseFloat(data);
		    } catch (Exception e3) {
		        return false;
		    }
		}
		return true;
	}
	
	/**
	 * Prepare the data for inserts into the database, ie string types: quoted, with quotes
	 * doubled and, on mysql, backslashes escaped. The record queue and its backup file hold
	 * whole statements, so the value stands in the text.
	 * @param data
	 * @param type
	 * @return data
	 */
	public static String buildRecordColumn(String data, String type) {
		if (type.equals("string") || type.equals("text")) {
			if (Constants.MYSQL.equals(Config.dbtype))
				data = data.replace("\\", "\\\\");
			data = "'"+data.replace("'", "''")+"'";
		}
		return data;
	}
	
	/**
	 * Escape quotes in a string for insertion into SQL
	 * @param str
	 * @return String
	 */
	public static String escapeQuotes(String str) {
		Pattern quotePattern = Pattern.compile("([\'\"])");
		Matcher match = quotePattern.matcher(str);
		return match.replaceAll("\\\\$1");
	}
	
}
