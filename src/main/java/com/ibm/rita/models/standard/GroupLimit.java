/*
 * Represents a group's limit on a service, loaded at construction from the cache or from
 * mmms_grouplimits. Each setter inserts the limit as a "key=value" row. hasAccess grants access
 * only to an unlimited limit. count tallies the service rows of a consumer id, which must be bound
 * beforehand.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Database;

import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupLimit {
	private com.ibm.rita.models.objects.GroupLimit limit;
	/**
	 * Only hasAccess writes this, and it sets -1 when the limit is unlimited.
	 */
	private int _used; // int telling us counted
	public boolean _exists = false;
	private static final Log log = LogFactory.getLog(GroupLimit.class);

	public GroupLimit(int gid,String sid) {
		this.limit = new com.ibm.rita.models.objects.GroupLimit();
		this.limit.setGroupId(gid);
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
	
	/**
	 * Must be called before count, whose query filters the service rows by this consumer id.
	 */
	public void bindConsumerId(String cid) {
		this.limit.setConsumerId(cid);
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
	public String getConsumerId() {
		return this.limit.getConsumerId();
	}
	
	public String getType() { return this.limit.getKey(); }
	// only unlimited group limits grant access: the unlimited key, or the value -1
	public boolean hasAccess() {
		// For example, key hits with value -1 grants access, while hits with value 100 refuses it
		// whatever the usage.
		if ("unlimited".equals(this.limit.getKey()) || "-1".equals(this.limit.getValue())) {
			this._used = -1;
			return true;
		}

		return false;
	}
	
	public int getUsed() { return this._used; }
	
	// for hits, counts the rows; other keys return 0
	public int count() {
		int total = 0;
		if ("hits".equals(this.limit.getKey())) {
			// run a count query
			String query = "SELECT * FROM " + Database.buildServiceTableName(this.limit.getServiceId()) + " WHERE " + "cid" + " = ?";
			ResultSet rs = Database.query(query, this.limit.getConsumerId());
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
			query = query + "INSERT INTO mmms_grouplimits VALUES(default, ?, ?, ?)";
			// Every call inserts a new row without checking _exists, and the group id is passed as
			// a string.
			int saved = Database.update(query, this.limit.getServiceId(), "" + this.limit.getGroupId(), this.limit.getKey() + "=" + this.limit.getValue());
			if (saved == 1) {
				this._exists = true;
				Cache.cacheGroupLimit(this.limit);
			}
		}
	}
	
	private void lookupLimit() {
		// The int group id and the service id concatenate as strings, e.g. 7 and "svc" give
		// "7svc".
		com.ibm.rita.models.objects.GroupLimit tmp = Cache.getCachedGroupLimit(this.limit.getGroupId() + this.limit.getServiceId());
		if (null == tmp) {
			ResultSet rs = null;
			String query = "";
			
				query = query + "SELECT * FROM mmms_grouplimits WHERE gid = ? AND " + "sid" + " = ?";
			rs = Database.query(query, "" + this.limit.getGroupId(), this.limit.getServiceId());
			try {
				// Only the first matching row is used.
				if (rs.next()) {
					this._exists = true;
					this.limit.setLimit(rs.getString("rlimit"));
					Cache.cacheGroupLimit(this.limit);
				}
			}
			catch (Exception e) {
				log.error("Error getting limit Info from db " + e);
			}
		}
		else {
			this.limit = tmp;
			this._exists = true;
		}
	}
}
