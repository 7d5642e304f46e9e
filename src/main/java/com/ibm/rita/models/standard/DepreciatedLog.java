/*
 * Builds a log record from a timestamp, a vendor key and an API name, and pushes it to the
 * database as soon as it is constructed.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Database;

public class DepreciatedLog {
	private com.ibm.rita.models.objects.DepreciatedLog dl;
	
	public DepreciatedLog(long timestamp, String vpk,String api) {
		this.dl = new com.ibm.rita.models.objects.DepreciatedLog();
		this.dl.setTimestamp(timestamp);
		this.dl.setVendorKey(vpk);
		this.dl.setAPI(api);
		
		this.publish();
	}
	
	public void publish() {
		Database.pushLog(this.dl);
	}
}
