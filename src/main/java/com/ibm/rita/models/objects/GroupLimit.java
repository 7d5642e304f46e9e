/*
 * Holds one key/value limit for a group on a service, also carrying a consumer id; like the
 * consumer limit, it counts as limited once setValue or setLimit has run, or when key and value
 * both pass Helper.validate.
 */
package com.ibm.rita.models.objects;

import com.ibm.rita.utils.Helper;

public class GroupLimit {
	private String _sid;
	private String _key;
	private String _value;
	private String _cid;
	private int _gid;
	private boolean _limited = false;
	
	public GroupLimit() {
		
	}
	
	public void setGroupId(int gid) {
		_gid = gid;
	}
	
	public void setConsumerId(String cid) {
		_cid = cid;
	}
	
	public void setServiceId(String sid) {
		_sid = sid;
	}
	
	public void setKey(String key) {
		_key = key;
	}
	
	public void setValue(String value) {
		_value = value;
		_limited = true;
	}
	
	/**
	 * Splits on '=': "rate=5" gives key rate and value 5; with no '=', or with more than one, only
	 * the key is set.
	 */
	public void setLimit(String limit) {
		// Input failing Helper.validate changes nothing, the flag included.
		if(!Helper.validate(limit)) return;
		String[] args = limit.split("=");
		if(args.length > 0) {
			_key = args[0];
			if(args.length == 2) {
				_value = args[1];
			}
		}
		_limited = true;
	}

	public int getGroupId() {
		return _gid;
	}

	public String getServiceId() {
		return _sid;
	}

	public String getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}
	
	public String getConsumerId() {
		return _cid;
	}
	
	public boolean isLimited() {
		if(_limited) {
			return true;
		}
		if(Helper.validate(_key) && Helper.validate(_value)) {
			return true;
		}
		return false;
	}
	
}
