/*
 * Decides whether a consumer may still use a service, overriding the standard check with the key
 * and value of the inherited limit. A "schedule" limit compares the current Unix time in seconds
 * with the stored expiry, and "unlimited" always allows access. A "hits" limit counts the
 * consumer's distinct record ids, and any other key sums the stored values under that key. Counted
 * totals are stored in _used, with -1 marking unlimited.
 */
package com.ibm.rita.models.modified;

import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;

import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsumerLimit extends com.ibm.rita.models.standard.ConsumerLimit {
	private static final Log log = LogFactory.getLog(ConsumerLimit.class);
	
	public ConsumerLimit(String cid, String sid) {
		super(cid,sid);
	}
	
	@Override
	public boolean hasAccess() {
		if("schedule".equals(limit.getKey())) {
			long current = System.currentTimeMillis()/1000;
			// The default is one second past the current time, so a value that fails to parse
			// still passes the current < lim test.
			long lim = System.currentTimeMillis()/1000 + 1;
			try {
				lim = Long.parseLong(limit.getValue());
			} catch(Exception e) {
				//the limit could not be extracted for some reason
				log.error("Failed to extract long from value limit");
			}
			
			log.debug("Current date: " + current + " Expires on: " + limit);
			
			if(current < lim) {
				return true;
			}
		} else {
			int total, lim;
			total = 0;
			// The default of 1 means an unparsable value allows access only while the total is 0,
			// and -1 means no limit.
			lim = 1;
			try {
				lim = Integer.parseInt(limit.getValue());
			} catch(Exception e) {
				log.error("Failed to extract integer from value limit");
			}
			
			if(lim == -1) {
				return true;
			}
			
			ResultSet rs;
			if("hits".equals(limit.getKey())) {
				// GROUP BY recordId returns one row per record, so counting rows gives records,
				// not data rows; 3 records of 4 elements each are 12 rows but a total of 3.
				String query = "SELECT COUNT(recordId) hits FROM " +
				Database.buildServiceTableName("mmms_offering_data") +
				" WHERE " +
				"cid = '" + escape(limit.getConsumerId()) + "' GROUP BY recordId";
				
				rs = Database.query(query);
				try {
					while(rs.next()) {
						total++;
					}
				} catch(Exception e) {
					log.error("error getting hit total " + e);
					// A failed read of the hit count denies access, whereas a failed read of
					// summed values below keeps the partial total.
					return false;
				}
			} else if("unlimited".equals(limit.getKey())) {
				_used = -1;
				return true;
			} else {
				
				String query = "SELECT datavalue FROM " +
				Database.buildServiceTableName("mmms_offering_data") +
				" WHERE " +
				"cid = '" + escape(limit.getConsumerId()) + "'" +
				" AND datakey = '" + escape(limit.getKey()) + "'";
				
				rs = Database.query(query);
				log.debug(limit.getKey());
				try {
					while(rs.next()) {
						total+=rs.getInt("datavalue");
					}
				} catch(Exception e) {
					log.error("error getting a numeric total " + e);
				}
			}
			log.debug("Counted: " + total + " Limit is: " + limit.getValue());
			_used = total;
			if(total < lim) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Single quotes are doubled for every database, so it's becomes it''s; backslashes are doubled
	 * only when Config.dbtype is neither db2 nor ids, and null becomes the text "null".
	 */
	private static String escape(Object value) {
		String v = String.valueOf(value);
		if(!"db2".equals(Config.dbtype) && !"ids".equals(Config.dbtype)) {
			v = v.replace("\\", "\\\\");
		}
		return v.replace("'", "''");
	}
}
