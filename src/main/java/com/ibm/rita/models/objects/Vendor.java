/*
 * Holds a vendor's name, email, password, key, numeric id and permission level in public fields
 * with accessors.
 */
package com.ibm.rita.models.objects;

import com.ibm.rita.utils.MD5;

public class Vendor {
	static final String copyright() {  return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }
	/**
	 * Public fields can be written directly, which skips the key derivation in setName.
	 */
	public String _name;
	public String _email;
	public String _pass;
	public String _key;
	public int _id;
	public int _perm;
	
	public Vendor() {
		
	}
	
	/**
	 * Setting the name also sets the key to MD5.hash of the name, so a later setKey overrides it,
	 * and setName after setKey replaces the explicit key.
	 */
	public void setName(String name) {
		this._name = name;
		this._key = MD5.hash(_name);
	}
	
	public void setEmail(String email) {
		this._email = email;
	}
	
	public void setPass(String pass) {
		this._pass = pass;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public void setKey(String key) {
		this._key = key;
	}
	
	public void setPermission(int perm) {
		this._perm = perm;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getKey() {
		return _key;
	}
	
	public int getPermission() {
		return _perm;
	}
	
	public String getPassword() {
		return _pass;
	}
}
