package com.ibm.rita.models.standard;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Database;

import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsumerLimit {
	public com.ibm.rita.models.objects.ConsumerLimit limit;
	public int _used; // int telling us counted
	public boolean _exists = false;
	private static final Log log = LogFactory.getLog(ConsumerLimit.class);

	public ConsumerLimit(String cid,String sid) {
		this.limit = new com.ibm.rita.models.objects.ConsumerLimit();
		this.limit.setConsumerId(cid);
		this.limit.setServiceId(sid);
		
		this.lookupLimit();		
	}
	
	public void setKey(String key) {
		this.limit.setKey(key);
		this.publish();
	}
	public void setValue(String value) {
		this.limit.setValue(value);
		this.publish();
	}
	
	public String getKey() {
		return this.limit.getKey();
	}
	public String getValue() {
		return this.limit.getValue();
	}
	
	public String getServiceId() {
		return this.limit.getServiceId();
	}
	
	public boolean hasAccess() {
		// special case for schedules, we check to see if the date is currently valid
		if ("schedule".equals(this.limit.getKey())) {
			long current = System.currentTimeMillis() / 1000;
			long lim = System.currentTimeMillis() / 1000 + 1;
			try {
				lim = Long.parseLong(this.limit.getValue());
			}
			catch(Exception e) {
				ConsumerLimit.log.error("Failed to extract long from value limit");
			}
			ConsumerLimit.log.debug("Current date: " + current + " Expires on: " + this.limit);
			if (current < lim)
				return true;
		}
		else { // standard case
			// if hits or sum, we 'count'
			int total = 0;
			int lim = total + 1;
			try {
				lim = Integer.parseInt(this.limit.getValue());
			}
			catch(Exception e) {
				ConsumerLimit.log.error("Failed to extract integer from value limit");
			}
			// this will always have access
			if (lim == -1)
				return true; 
			if ("hits".equals(this.limit.getKey())) {
				String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = '" + this.limit.getConsumerId() + "'";
				ResultSet rs = Database.query(query);
				try {
					while(rs.next())
						total++;	
				}
				catch(Exception e) { ConsumerLimit.log.error("error getting hit total " + e); }
			}
			else {
				if ("unlimited".equals(this.limit.getKey())) {
					this._used = -1;
					return true;
				}
					
				String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = '" + this.limit.getConsumerId() + "'";
				ResultSet rs = Database.query(query);
				ConsumerLimit.log.debug(this.limit.getKey());
				try {
					while(rs.next())
						total = total +rs.getInt(this.limit.getKey());		// the key names the column to sum, ie: duration
				}
				catch(Exception e) { ConsumerLimit.log.error("error getting a numeric total " + e); }
			}
			ConsumerLimit.log.debug("Counted: " + total + " Limit is: " + this.limit.getValue());
			this._used = total;
			if (total < lim)
				return true;
		}
		
		return false;
	}
	
	public int getUsed() { return this._used; }
	public String getType() { return this.limit.getKey(); }
	
	// for hits, counts the rows; other keys return 0
	public int count() {
		int total = 0;
		if ("hits".equals(this.limit.getKey())) {
			// run a count query
			String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = '" + this.limit.getConsumerId() + "'";
			ResultSet rs = Database.query(query);
			try {
				while(rs.next())
					total++;
				return total;
			}
			catch (Exception e) {
				log.error("Error counting rows " + e);
			}
		}
		
		return total;
	}
	
	private void publish() {
		if (this.limit.isLimited()) {
			String query = "";
			query = query + "INSERT INTO mmms_consumerlimits VALUES(default, '" + this.limit.getServiceId() + "', '" + this.limit.getConsumerId() + "', '" + this.limit.getKey() + "=" + this.limit.getValue() + "')";
			int saved = Database.update(query);
			if (saved == 1) {
				this._exists = true;
				Cache.cacheConsumerLimit(this.limit);
			}
		}
	}
	
	private void lookupLimit() {
		com.ibm.rita.models.objects.ConsumerLimit tmp = Cache.getCachedConsumerLimit(this.limit.getConsumerId() + this.limit.getServiceId());
		if (null == tmp) {
			ResultSet rs = null;
			String query = "";
			
				query = query + "SELECT * FROM mmms_consumerlimits WHERE csk = '" + this.limit.getConsumerId() + "' AND " + "sid" + " = '" + this.limit.getServiceId() + "'";
			ConsumerLimit.log.debug("Querying: " + query);
			rs = Database.query(query);
			try {
				if (rs.next()) {
					this._exists = true;
					this.limit.setLimit(rs.getString("rlimit"));
					Cache.cacheConsumerLimit(this.limit);
				}
			}
			catch (Exception e) {
				ConsumerLimit.log.error("Error getting consumer Info from db " + e);
			}
		}
		else {
			this.limit = tmp;
			this._exists = true;
		}
	}
}
