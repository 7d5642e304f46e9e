/*
 * Wraps a vendor's group of consumers. It can be built from known values without touching the
 * database, inserted as a new row, or loaded by id. getLimits gathers one group-limit model per
 * service row in mmms_grouplimits, and does so only once the group is known to exist.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;

import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Group {
	private com.ibm.rita.models.objects.Group g;
	/**
	 * Set by the full constructor, by a successful insert or by a found row; while it is false,
	 * getLimits returns null.
	 */
	public boolean _exists;
	/**
	 * True only when this instance inserted the row itself.
	 */
	public boolean _new = false;
	
	private static final Log log = LogFactory.getLog(Group.class);
	private ModelFactory modelFactory;

	/**
	 * Takes the caller's word that the row exists; nothing is stored or cached.
	 */
	public Group(String name, String desc, String vpk,int gid) {
		this.modelFactory = new ModelFactory();

		this.g = new com.ibm.rita.models.objects.Group();
		this.g.setName(name);
		this.g.setDescription(desc);
		this.g.setVendorId(vpk);
		this.g.setId(gid);
		
		this._exists = true;
	}
	
	/**
	 * The id is unknown until publish reads it back after the insert.
	 */
	public Group(String name, String desc, String vpk) {
		this.modelFactory = new ModelFactory();

		this.g = new com.ibm.rita.models.objects.Group();
		this.g.setName(name);
		this.g.setDescription(desc);
		this.g.setVendorId(vpk);
		this.publish();
	}
	
	public Group(int gid) {
		this.modelFactory= new ModelFactory();

		this.g = new com.ibm.rita.models.objects.Group();
		this.g.setId(gid);
		this.lookupById();
	}
	
	public int getId() { return this.g.getId(); }
	public String getName() { return this.g.getName(); }
	public String getDescription() { return this.g.getDescription(); }	
	public boolean vendorAccess(Vendor v) { return v.getKey().equals(this.g.getVendorId()); }

	public Vector<GroupLimit> getLimits() {
		if (this._exists == true ) {
			Vector<GroupLimit> limits = new Vector<GroupLimit> ();
			String sid;
			
			// Each sid found yields one GroupLimit from the factory; on a read error the limits
			// gathered so far are returned.
			String query = "SELECT sid FROM mmms_grouplimits WHERE gid = " + this.g.getId();
			ResultSet rs = Database.query(query);
			
			try {
				while(rs.next()) {
					sid = rs.getString("sid");
					limits.add(this.modelFactory.getGroupLimitModel(this.g.getId(),sid));
				}
				return limits;				
			}
			catch (Exception e) {
				log.error("Error retrieving services for consumer " + e);
			}
			return limits;
		}
		// Returning null tells a group that was never loaded apart from one with no limits, which
		// gets an empty vector.
		return null;
	}
	
	
	private void publish() {
		if (this._exists == false) {
			String query = "";
			query = query + "INSERT INTO mmms_groups VALUES(default, ?, ?, ?)";
			int result = Database.update(query, this.g.getName(), this.g.getDescription(), this.g.getVendorId());
			if (result == 1) {
				// the newest of identical groups is the one just stored
				ResultSet rs = Database.query("SELECT * FROM mmms_groups WHERE name = ? AND " + "rdesc" + " = ? AND " + "vpk" + " = ? ORDER BY id DESC", this.g.getName(), this.g.getDescription(), this.g.getVendorId());
				try {
					if (rs.next())
						this.g.setId(Integer.parseInt(rs.getString("id")));
				}
				catch(Exception e) {
					// A failed read-back clears _exists, and the group is neither marked new nor
					// cached.
					log.error("Saved but yet could not find record");
					this._exists = false;
					return;
				}
				this._exists  = true;
				this._new = true;
				Cache.cacheGroup(this.g);
			}
		}
	}
	
	private void lookupById() {
		// If no row matches, _exists stays false and the name, description and vendor stay unset.
		ResultSet rs = Database.query("SELECT * FROM mmms_groups WHERE id = " + this.g.getId());
		try {
			if (rs.next()) {
				this.g.setVendorId(rs.getString("vpk"));
				this.g.setName(rs.getString("name"));
				this.g.setDescription(rs.getString("rdesc"));
				
				this._exists = true;
			}
		}
		catch(Exception e) {
			log.error("Group lookup error");
		}
	}
}
