/*
 * Records a timestamp together with a vendor key and an API name, set and read through plain
 * accessors; nothing here fills or checks them.
 */
package com.ibm.rita.models.objects;

public class DepreciatedLog {
	
	private long timestamp;
	private String vpk;
	private String api;
	
	public DepreciatedLog() {
		
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setVendorKey(String vpk) {
		this.vpk = vpk;
	}
	
	public void setAPI(String api) {
		this.api = api;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public String getVendorKey() {
		return this.vpk;
	}
	
	public String getAPI() {
		return this.api;
	}
}
