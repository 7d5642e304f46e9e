/*
 * Holds one data row as a string array together with the id of the service it belongs to.
 */
package com.ibm.rita.models.objects;

public class Record {

	static final String copyright() {  return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }
	private String[] _data;
	private String _sid;
	
	public Record() {
		
	}
	
	/**
	 * The array is stored as given, so later changes by the caller show through getData.
	 */
	public void setData(String[] data) {
		_data = data;
	}
	
	public void setServiceId(String sid) {
		_sid = sid;
	}
	
	public String[] getData() {
		return _data;
	}
	
	public String getServiceId() {
		return _sid;
	}
	
}
