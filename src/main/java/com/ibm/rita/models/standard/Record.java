/*
 * Wraps a record for one service, looks up that service's model, and, if asked at construction,
 * inserts the record as one table row. Each data value is formatted by the type of the matching
 * service element, after the consumer id and a default column.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.utils.Helper;

import java.util.Vector;

public class Record {
	public com.ibm.rita.models.objects.Record r;
	
	final static String copyright(){return "\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.rita.data\n(C) Copyright Acme Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";}
	private ModelFactory modelFactory = new ModelFactory();
	public Service s;
	public String cid;

	public Record(String sid, String[] data, String consumerid, boolean publish){
		this.r = new com.ibm.rita.models.objects.Record();
		r.setServiceId(sid);
		r.setData(data);
		this.s = modelFactory.getServiceModel(sid);
		this.cid = consumerid;
		// Publishing runs last, because it reads the service model and the consumer id set just
		// above.
		if(publish)
			publish();
	}

	/**
	 * @return the service id of the record
	 */
	public String getServiceId() {
		return r.getServiceId();
	}

	/**
	 * @return the record data
	 */
	public String[] getData() {
		return r.getData();
	}
	
	private void publish(){
		
		String updateQuery = "";
		Vector<CDRElement> elements = s.getCDRElements();
		
		// The loop follows the element count, so the data needs at least that many values.
		for(int i=0; i < elements.size(); i++){
			updateQuery += Helper.buildRecordColumn(r.getData()[i], elements.get(i).getType()) + ", "; 
		}
		// drop the trailing ", "
		updateQuery = updateQuery.substring(0, updateQuery.length()-2);
		
		// For two elements this builds INSERT INTO table VALUES(cid, default, v0, v1).
		String query = "INSERT INTO " + Database.buildServiceTableName(r.getServiceId()) + " VALUES(" + Helper.buildRecordColumn(this.cid, "string") + ", default, " + updateQuery + ")";
		Database.pushRecord(query);
	}	
}
