/*
 * Holds two notice strings, a full and a short form, each framed by blank lines.
 */
package com.ibm.rita;

public class Copyright {

	
	public static final String IBM_COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "Package: com.ibm.rita.data\n(C) Copyright IBM Corp. 2007. All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	public static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright IBM Corp. 2007.\n\n";
}
