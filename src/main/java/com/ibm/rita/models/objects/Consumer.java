/*
 * Plain holder for a consumer's name, vendor key, email, consumer id, group id and bound service
 * id, filled by setters and read back by getters; no value is checked here.
 */
package com.ibm.rita.models.objects;

public class Consumer {
	private String _name;
	private String _vpk;
	private String _email;
	private String _cid;
	/**
	 * Stays 0 until setGroupId is called.
	 */
	private int _groupid;
	private String _sid;
	
	public Consumer() {
		
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setVendorKey(String vpk) {
		_vpk = vpk;
	}
	
	public void setEmail(String email) {
		_email = email;
	}
	
	public void setGroupId(int groupid) {
		_groupid = groupid;
	}
	
	public void setConsumerId(String cid) {
		_cid = cid;
	}
	
	/**
	 * Kept apart from the identity fields; the wrapping standard Consumer binds it after its
	 * lookup.
	 */
	public void bindServiceId(String sid) {
		_sid = sid;
	}
	
	public String getServiceId() {
		return _sid;
	}
	
	public String getConsumerId() {
		return _cid;
	}

	public String getName() {
		return _name;
	}

	public String getVendorKey() {
		return _vpk;
	}

	public String getEmail() {
		return _email;
	}

	public int getGroupId() {
		return _groupid;
	}
}
