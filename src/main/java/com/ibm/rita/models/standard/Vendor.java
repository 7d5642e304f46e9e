/*
 * Loads a vendor account from mmms_venders by its key and lists its services, consumers and
 * groups, either limited to the vendor's own key or across all owners depending on its permission
 * level. Passwords are kept as MD5 hashes: setPass and updatePassword hash before storing, and
 * authenticatePassword hashes the candidate before comparing. setEmail and setPass both call
 * publish, which inserts a new row once name, email and password are all set and no row is known
 * yet. _exists tracks whether the vendor's row is known to be in the database.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.Constants;
import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.utils.MD5;

import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Vendor {
	private static final Log log = LogFactory.getLog(Vendor.class);
	/**
	 * True after vendorLookup finds the row or publish inserts it, and false again after delete
	 * removes exactly one row.
	 */
	public boolean _exists;
	public com.ibm.rita.models.objects.Vendor v;
	private ModelFactory modelFactory;

	public Vendor(String name){
		_exists = false;
		modelFactory = new ModelFactory();
		
		v = new com.ibm.rita.models.objects.Vendor();
		v.setName(name);
		vendorLookup();
	}
	
	/**
	 * Takes Object so that a call with a String argument resolves to the name constructor; the
	 * value is cast to String and used as the lookup key.
	 */
	public Vendor(Object key){
		_exists = false;
		modelFactory = new ModelFactory();
		
		v = new com.ibm.rita.models.objects.Vendor();
		v.setKey((String)key);
		vendorLookup();
	}
	
	// Escapes a value for use inside a single-quoted SQL literal
	private static String quote(String value){
		if (value == null)
			return null;
		if ("mysql".equals(Config.dbtype))
			value = value.replace("\\", "\\\\");
		return value.replace("'", "''");
	}
	
	/**
	 * publish only inserts and does nothing once _exists is true, so for a vendor already stored
	 * this change stays in memory.
	 */
	public void setEmail(String newemail){
		v.setEmail(newemail);
		publish();
	}

	/**
	 * Hashes before storing so authenticatePassword can compare hashes; publish follows the same
	 * rule as in setEmail.
	 */
	public void setPass(String new_pass){
		v.setPass(MD5.hash(new_pass));
		publish();
	}

	public String getKey(){
		return v.getKey();
	}
	
	public int getPermission(){
		return v.getPermission();
	}

	public Vector<Service> getServices(){
		if (_exists){
			Vector<Service> services = null;
			ResultSet rs = null;
			String query = "";
			// ADMIN vendors list every service; others only those whose vid equals their key.
			if (v.getPermission() == Constants.ADMIN){
				query = "SELECT * FROM mmms_services";
			} else {
				query = "SELECT * FROM mmms_services WHERE vid = '" + quote(v.getKey()) + "'";
			}
			rs = Database.query(query);
			int count = 0;
			try{ 
				String name;
				String sid;
				String[] sf;
				Vector<CDRElement> elements;
				String desc = "";
				services = new Vector<Service>();
				while (rs.next()){
					name = rs.getString("name");
					sid = rs.getString("sid");
					sf = rs.getString("rfields").split(",");
					elements = new Vector<CDRElement>();
					for (int i=0;i < sf.length;i++){
						elements.add(modelFactory.getCDRElementModel(sf[i]));
					}
					desc = rs.getString("rdesc");
					// Each service is built with init false, so no table is created, and carries
					// this vendor's key as owner even when an ADMIN lists other vendors' services.
					services.add(modelFactory.getServiceModel(name, v.getKey(), sid, elements, desc, false));
					count++;
				}
			} catch (Exception e) { log.error("Error getting vender Info from db "+ e); }
			// No rows, or an error before the first row, give null rather than an empty list.
			if (count == 0){
				return null;
			}
			return services;
		} else {
			return null;
		}
	}

	public Vector<Consumer> getConsumers(){
		if (_exists){
			Vector<Consumer> c = new Vector<Consumer>();

			ResultSet rs;
			String query = "";
			// Only USER vendors are limited to their own consumers, where vpk matches their key;
			// any other permission level lists all, and each Consumer gets this vendor's key and
			// the row's cid.
			if (v.getPermission() == Constants.USER){
				query = "SELECT cid FROM mmms_consumers WHERE vpk = '" + quote(v.getKey()) + "'";
			} else {
				query = "SELECT * FROM mmms_consumers";
			}
			rs = Database.query(query);
			try{
				while (rs.next()){
					c.add(modelFactory.getConsumerModel(null, null, v.getKey(), 0, rs.getString("cid"), null));
				}
			} catch (Exception e) { log.error("Error getting consumers of a vender "+ e); }

			return c;
		} else {
			return null;
		}
	}

	public Vector<Group> getGroups(){
		if (_exists){
			Vector<Group> g = new Vector<Group>();
			ResultSet rs;
			String query = "";
			// Same permission rule as getConsumers; each row's name, description and id become a
			// Group tagged with this vendor's key.
			if (v.getPermission() == Constants.USER){
				query = "SELECT * FROM mmms_groups WHERE vpk = '" + quote(v.getKey()) + "'";
			} else {
				query = "SELECT * FROM mmms_groups";
			}
			rs = Database.query(query);
			try{
				while (rs.next()){
					g.add(modelFactory.getGroupModel(
							rs.getString("name"), 
							rs.getString("rdesc"), 
							v.getKey(),
							rs.getInt("id")
							));
				}
			} catch (Exception e) { log.error("Error getting consumers of a vender "+ e); }

			return g;
		} else {
			return null;
		}
	}

	/**
	 * Returns false only when Database.update reports -1, so a key matching no row still returns
	 * true; the in-memory hash changes either way.
	 */
	public boolean updatePassword(String newpw) {
		v.setPass(MD5.hash(newpw));
		String query = "UPDATE mmms_venders SET pass = '" + quote(v.getPassword()) + "' WHERE " +
						"vkey" + " = '" +
						quote(v.getKey()) + "'";
		if (Database.update(query)==-1){
			return false;
		} else {
			return true;
		}
	}
	
	private void publish(){
		// Inserts only once all three fields are non-empty and no row is known; the new row gets a
		// database default id and permission 0.
		if ((v.getName() != null && v.getEmail() != null && v.getPassword() != null) && 
				(!"".equals(v.getName()) && !"".equals(v.getEmail()) && !"".equals(v.getPassword())) && !_exists){
			String query = "INSERT INTO mmms_venders VALUES(default, '"+quote(v.getName())+"', '"+quote(v.getEmail())+"', '"+
			quote(v.getKey())+"', '"+quote(v.getPassword())+"', 0)";
			int result = Database.update(query);
			if (result == 1){
				_exists = true;
			}
		}
	}

	public void delete(){
		if (_exists){
			String query = "DELETE FROM mmms_venders WHERE vkey = '"+quote(v.getKey())+"'";
			int result = Database.update(query);
			// _exists is cleared only when exactly one row was deleted.
			if (result == 1){
				_exists = false;
			}
		}
	}

	public boolean authenticatePassword(String pw){
		// The stored value is already a hash, read from the pass column or set through setPass, so
		// only the candidate is hashed.
		return v.getPassword().equals(MD5.hash(pw));
	}

	public boolean authenticateVendorKey(String vk){
		return v.getKey().equals(vk);
	}

	private void vendorLookup(){
		ResultSet rs = null;
		// A found row overwrites every field, storing the pass column unchanged since it already
		// holds the hash; id and permissions are parsed as integers.
		String query = "SELECT * FROM mmms_venders WHERE vkey = '" + quote(v.getKey()) + "'";
		rs = Database.query(query);
		try {
			if (rs.next()){
				v.setName(rs.getString("name"));
				v.setEmail(rs.getString("email"));
				v.setPass(rs.getString("pass"));

				v.setId(Integer.parseInt(rs.getString("id")));
				v.setKey(rs.getString("vkey"));
				v.setPermission(Integer.parseInt(rs.getString("permissions")));

				_exists = true;
			} 
		} catch (Exception e) { log.error("Error getting vender Info from db "+ e); }
	}

}
