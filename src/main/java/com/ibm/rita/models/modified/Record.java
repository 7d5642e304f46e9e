/*
 * Stores one record of a service's data as one row per CDR element in mmms_offering_data, all
 * sharing a record id. The id comes from Cache's next record id for the service; when that is
 * null, it is derived from the rows already stored. After the rows are pushed, the cache is set to
 * the id plus one.
 */
package com.ibm.rita.models.modified;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.standard.CDRElement;

import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Record extends com.ibm.rita.models.standard.Record {
	private static final Log log = LogFactory.getLog(Record.class);
	
	public Record(String sid, String[] data, String consumerid) {
		super(sid,data,consumerid,false);
		publish();
	}
	
	private void publish() {
		String recordid = "" + Cache.getNextRecordId(s.getServiceId());
		
		Vector<CDRElement> elements = s.getCDRElements();
		
		// Concatenating a null id with "" gives "null", so both checks are needed to detect a
		// missing cache entry.
		if(recordid == null || "null".equals(recordid)) {
			//get the next record id
			String countq = "SELECT COUNT(datakey) as total " + 
			"FROM mmms_offering_data " + 
			"WHERE sid = '" + escape(s.getServiceId()) + "' " +
			"GROUP BY sid";
			
			ResultSet rs = Database.query(countq);
			
			recordid = "1";
			try {
				if(rs.next()) {
					int tmp = rs.getInt("total");
					log.debug("Total metrics tracked: " + (elements.size()));
					// Each record has one row per element, so 12 stored rows for 4 elements means
					// 3 records and a next id of 4; with no rows the id stays "1".
					tmp = tmp/(elements.size());
					tmp++;
					recordid = "" + tmp;
				}
			} catch(Exception e) {
				e.printStackTrace();
				log.error("Problem getting recordId for record");
			}
		}
		
		String updateQuery = "INSERT INTO mmms_offering_data(sid,recordId,cid,datakey,datavalue) VALUES"; 
		for(int i = 0; i < elements.size(); i++) {
			// Element i is paired with data[i], so the data array needs at least as many entries
			// as the service has elements.
			Database.pushRecord(updateQuery + "('" + 
			escape(s.getServiceId()) + "', " + 
			"'" + escape(recordid) + "', " + 
			"'" + escape(cid) + "', " + 
			"'" + escape(elements.get(i).getName()) + "', " + 
			"'" + escape(r.getData()[i]) + "')");
		}
		try {
			// A non-numeric id makes parseLong throw, so the cache is not advanced in that case.
			Cache.putNextRecordId(s.getServiceId(), Long.parseLong(recordid) + 1);
		} catch(Exception e) {
			//a non-numeric record id leaves the cache unchanged
		}
	}
	
	private static String escape(Object value) {
		String v = String.valueOf(value);
		if(!"db2".equals(Config.dbtype) && !"ids".equals(Config.dbtype)) {
			v = v.replace("\\", "\\\\");
		}
		return v.replace("'", "''");
	}
}
