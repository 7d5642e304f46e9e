/*
 * Represents one consumer's limit on one service and decides whether that consumer may still use
 * the service. The constructor loads the stored limit from the cache or from mmms_consumerlimits.
 * Each setter writes the limit back as a "key=value" string and refreshes the cache. hasAccess
 * measures usage from the service's own table according to the key: a row count for hits, a column
 * sum for other keys, or an expiry time in seconds for schedule. It then compares that usage with
 * the stored value.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Database;

import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsumerLimit {
	public com.ibm.rita.models.objects.ConsumerLimit limit;
	/**
	 * Holds the total counted by the last hasAccess call, or -1 for an unlimited key; it stays 0
	 * before any call and for schedule limits.
	 */
	public int _used; // int telling us counted
	public boolean _exists = false;
	private static final Log log = LogFactory.getLog(ConsumerLimit.class);

	public ConsumerLimit(String cid,String sid) {
		this.limit = new com.ibm.rita.models.objects.ConsumerLimit();
		this.limit.setConsumerId(cid);
		this.limit.setServiceId(sid);
		
		// This must run after both ids are set, because the cache key and the query are built from
		// them.
		this.lookupLimit();		
	}
	
	/**
	 * Each setter publishes at once, so setting the key and then the value stores the new key with
	 * the old value first; once an insert succeeds, the second call updates that row.
	 */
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
			// Schedule values are epoch seconds: with a value of 1000, access is granted at second
			// 999 and refused from second 1000 on.
			long current = System.currentTimeMillis() / 1000;
			// This fallback lies one second ahead, so a value that cannot be parsed still passes
			// the comparison below.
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
			// If the value cannot be parsed, this fallback of 1 grants access only while nothing
			// has been counted.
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
			// Counts the consumer's rows one by one; a read error refuses access outright.
			if ("hits".equals(this.limit.getKey())) {
				String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = ?";
				ResultSet rs = Database.query(query, this.limit.getConsumerId());
				try {
					while(rs.next())
						total++;	
				}
				catch(Exception e) { ConsumerLimit.log.error("error getting hit total " + e); return false; }
			}
			else {
				// Unlimited returns before any query is run.
				if ("unlimited".equals(this.limit.getKey())) {
					this._used = -1;
					return true;
				}
					
				String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = ?";
				ResultSet rs = Database.query(query, this.limit.getConsumerId());
				ConsumerLimit.log.debug(this.limit.getKey());
				try {
					// For example, rows of 30 and 45 in the duration column give 75; on an error
					// the partial sum is still compared.
					while(rs.next())
						total = total +rs.getInt(this.limit.getKey());		// the key names the column to sum, ie: duration
				}
				catch(Exception e) { ConsumerLimit.log.error("error getting a numeric total " + e); }
			}
			ConsumerLimit.log.debug("Counted: " + total + " Limit is: " + this.limit.getValue());
			this._used = total;
			// The comparison is strict: a limit of 10 with 10 counted refuses access.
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
			String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = ?";
			ResultSet rs = Database.query(query, this.limit.getConsumerId());
			try {
				// On a read error the rows counted so far are returned; unlike hasAccess, this
				// neither checks the limit nor sets _used.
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
			int saved;
			// a stored limit is rewritten in its row, not stored a second time
			if (this._exists)
				saved = Database.update("UPDATE mmms_consumerlimits SET rlimit = ? WHERE csk = ? AND sid = ?", this.limit.getKey() + "=" + this.limit.getValue(), this.limit.getConsumerId(), this.limit.getServiceId());
			else
				saved = Database.update("INSERT INTO mmms_consumerlimits VALUES(default, ?, ?, ?)", this.limit.getServiceId(), this.limit.getConsumerId(), this.limit.getKey() + "=" + this.limit.getValue());
			// Any other result, such as an update that matched no row, leaves _exists and the
			// cache unchanged.
			if (saved == 1) {
				this._exists = true;
				Cache.cacheConsumerLimit(this.limit);
			}
		}
	}
	
	private void lookupLimit() {
		// The cache key is the consumer id followed directly by the service id, with no separator.
		com.ibm.rita.models.objects.ConsumerLimit tmp = Cache.getCachedConsumerLimit(this.limit.getConsumerId() + this.limit.getServiceId());
		if (null == tmp) {
			ResultSet rs = null;
			String query = "";
			
				query = query + "SELECT * FROM mmms_consumerlimits WHERE csk = ? AND " + "sid" + " = ?";
			ConsumerLimit.log.debug("Querying: " + query);
			rs = Database.query(query, this.limit.getConsumerId(), this.limit.getServiceId());
			try {
				// Only the first matching row is read; with no row, _exists stays false, so the
				// next publish inserts.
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
			// The cached object replaces the one built in the constructor, so its key and value
			// take effect.
			this.limit = tmp;
			this._exists = true;
		}
	}
}
