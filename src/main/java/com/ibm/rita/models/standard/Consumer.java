/*
 * Wraps a consumer record and ties it to the mmms_consumers and mmms_consumerlimits tables and the
 * Cache. The constructor picks a mode from which arguments are null: a full profile is looked up
 * by consumer id and vendor key and inserted if absent, while a consumer id with a service id, or
 * with a vendor key, only looks an existing consumer up. Setters write through publish, which
 * inserts a valid new consumer or updates the existing row and refreshes the cache. The _exists
 * flag, raised by a found lookup or a successful insert, decides between insert and update and
 * whether removals touch the database.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.utils.MD5;

import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Consumer {
	private com.ibm.rita.models.objects.Consumer c;
	/**
	 * Remembers a vendor key found in mmms_venders so later checks skip the query; a failed check
	 * queries again next time.
	 */
	private boolean _validVPK = false;
	/**
	 * _new is raised only when publish inserts a row.
	 */
	public boolean _exists, _new = false;
	private ModelFactory modelFactory;
	private static final Log log = LogFactory.getLog(Consumer.class);
	
	public Consumer(String name, String email, String vpk, int groupid, String cid, String sid) {
		modelFactory = new ModelFactory();
		c = new com.ibm.rita.models.objects.Consumer();
		// Stored before any branch; a consumer found by the lookup replaces it with its own group.
		if(groupid > 0) c.setGroupId(groupid);
		// Full profile: name "alice" with no cid gets MD5.hash("alice") as its consumer id and is
		// inserted only when no consumer with that id and vendor key is found.
		if(name != null && email != null && vpk != null) {
			c.setName(name);
			if(cid != null) {
				c.setConsumerId(cid);
			}
			else {
				c.setConsumerId(MD5.hash(name));
			}
			c.setEmail(email);
			c.setVendorKey(vpk);
			c.setGroupId(groupid);
			lookupConsumer();
			if(!_exists) {
				// publish inserts only if validate passes, vendor-key check included; otherwise
				// _exists stays false.
				publish();
			}
		}
		else if(name == null && email == null && vpk == null && cid != null && sid != null) {
			c.setConsumerId(cid);
			Service s = modelFactory.getServiceModel(sid);
			c.setVendorKey(s.getVendorId());
			lookupConsumer();
		}
		else if(name == null && email == null && sid == null && cid != null && vpk != null) {
			c.setConsumerId(cid);
			c.setVendorKey(vpk);
			lookupConsumer();
		}
		// bound after the lookup, which may replace c with the cached consumer
		if(sid != null) c.bindServiceId(sid);
	}
	
	/**
	 * Each setter writes through publish: an existing consumer's row is updated, otherwise the
	 * consumer is inserted only if it now validates.
	 */
	public void setVendorKey(String vpk) {
		c.setVendorKey(vpk);
		publish();
	}
	
	public void setEmail(String email) {
		c.setEmail(email);
		publish();
	}
	
	public void setGroupId(int groupid) {
		c.setGroupId(groupid);
		publish();
	}
	
	public String getConsumerId() {
		return c.getConsumerId();
	}
	
	public String getEmail() {
		return c.getEmail();
	}

	public String getName() {
		return c.getName();
	}

	public int getGroupId() {
		return c.getGroupId();
	}
	
	/**
	 * Consumer id, email, name and vendor key must pass Helper.validate before the vendor key is
	 * checked against mmms_venders.
	 */
	public boolean validate() {
		if(!Helper.validate(c.getConsumerId())) return false;
		if(!Helper.validate(c.getEmail())) return false;
		if(!Helper.validate(c.getName())) return false;
		if(!Helper.validate(c.getVendorKey())) return false;
		return checkVPK();
	}
	
	// VENDOR ACCESS
	public boolean vendorAccess(Vendor v) {
		return v.getKey().equals(c.getVendorKey());
	}
	
	public ConsumerLimit authenticateToService(String sid) {
		// Returns null when the limit model for this consumer and service reports that it does not
		// exist.
		ConsumerLimit l = lookupLimitForService(sid);
		if(!l._exists) return null;
		return l;
	}
	
	public Vector<ConsumerLimit> getLimits() {
		// Null for a consumer never found or inserted; otherwise one limit model per sid row, and
		// rows read before a failure stay in the list.
		if(_exists) {
			Vector<ConsumerLimit> limits = new Vector<ConsumerLimit>();
			String query = "SELECT sid FROM mmms_consumerlimits WHERE csk = ?";
			ResultSet rs = Database.query(query, c.getConsumerId());
			try {
				while(rs.next()) {
					String sid = rs.getString("sid");
					limits.add(modelFactory.getConsumerLimitModel(c.getConsumerId(), sid));
				}
				return limits;
			}
			catch(Exception e) {
				log.error("Error retrieving services for consumer "+e);
			}
			return limits;
		}
		return null;
	}
	
	public boolean remove() {
		return delete();
	}
	
	public boolean removeServiceAccess() {
		if(_exists) {
			// Needs a service id bound through the constructor; the cache entry is dropped only
			// when the delete returns something other than -1.
			if(c.getServiceId() != null && !"".equals(c.getServiceId())) {
				String query = "DELETE FROM mmms_consumerlimits WHERE csk = ? AND sid = ?";
				int rs = Database.update(query, c.getConsumerId(), c.getServiceId());
				if(rs != -1) {
					// A fresh limit model is built here only to hand its limit to the cache
					// removal.
					Cache.removeCachedConsumerLimit(lookupLimitForService(c.getServiceId()).limit);
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean removeGroupAccess() {
		if(_exists) {
			if(c.getServiceId() != null || !"".equals(c.getServiceId())) {
				// Matches on both consumer id and vendor key, like the lookup.
				String query = "UPDATE mmms_consumers SET groupId = '-1' WHERE cid = ? AND vpk = ?";
				int rs = Database.update(query, c.getConsumerId(), c.getVendorKey());
				if(rs != -1) {
					c.setGroupId(-1); // keeps the cached consumer current
					return true;
				}
			}
		}
		return false;
	}

	// PRIVATE
	private boolean delete() {
		if(_exists) {
			// The consumer row goes first; its limit rows are deleted only if that worked, and
			// true also needs the cache removal to succeed.
			int rs = Database.update("DELETE FROM mmms_consumers WHERE cid = ?", c.getConsumerId());
			if(rs == -1) return false;
			rs = Database.update("DELETE FROM mmms_consumerlimits WHERE csk = ?", c.getConsumerId());
			if(rs != -1) {
				if(Cache.removeCachedConsumer(c)) return true;
			}
		}
		return false;
	}
	
	private ConsumerLimit lookupLimitForService(String sid) {
		return modelFactory.getConsumerLimitModel(c.getConsumerId(), sid);
	}
	
	private void publish() {
		// A new consumer with all four fields valid and a known vendor key is inserted; exactly
		// one affected row is needed before it counts as existing and is cached.
		if(validate() && !_exists) {
			String query = "";
			// default lets the database fill the first column.
			query = "INSERT INTO mmms_consumers VALUES(default, ?, ?, ?, ?, ?, -1)";
			int result = Database.update(query, c.getName(), c.getConsumerId(), c.getEmail(), c.getVendorKey(), c.getGroupId());
			if(result == 1) {
				_exists = true;
				_new = true;
				Cache.cacheConsumer(c);
			}
		}
		else if(_exists) {
			// an existing consumer keeps its row: the changed fields are written to it
			if(Database.update("UPDATE mmms_consumers SET email = ?, vpk = ?, groupId = ? WHERE cid = ?", c.getEmail(), c.getVendorKey(), c.getGroupId(), c.getConsumerId()) != -1)
				Cache.cacheConsumer(c);
		}
	}
	
	private boolean checkVPK() {
		// Once a key has been found, the query is skipped.
		if(!_validVPK) {
			ResultSet rs = null;
			String query = "SELECT * FROM mmms_venders WHERE vkey = ?";
			rs = Database.query(query, c.getVendorKey());
			try {
				if(rs.next()) {
					_validVPK = true;
					return true;
				}
			}
			catch(Exception e) {
				log.debug("Couldnt validate vpk "+e);
			}
		}
		else return _validVPK;
		return false;
	}
	
	private void lookupConsumer() {
		// The cache key is consumer id followed by vendor key: "c1" and "v9" give "c1v9"; a hit
		// replaces c with the object the cache returns.
		com.ibm.rita.models.objects.Consumer tmp = Cache.getCachedConsumer(c.getConsumerId()+c.getVendorKey());
		if(tmp == null) {
			ResultSet rs = null;
			String query = "SELECT * FROM mmms_consumers WHERE cid = ? AND vpk = ?";
			rs = Database.query(query, c.getConsumerId(), c.getVendorKey());
			try {
				// No row leaves _exists false and c as the caller filled it.
				if(rs.next()) {
					_exists = true;
					c.setName(rs.getString("name"));
					c.setEmail(rs.getString("email"));
					c.setVendorKey(rs.getString("vpk"));
					// groupId is parsed from text; a non-numeric value jumps to the catch after
					// _exists, name, email and key are set, so the consumer counts as existing but
					// is not cached.
					c.setGroupId(Integer.parseInt(rs.getString("groupId")));
					Cache.cacheConsumer(c);
				}
			}
			catch(Exception e) {
				log.error("Error getting consumer Info from db "+e);
			}
		}
		else {
			_exists = true;
			c = tmp;
		}
	}
}
