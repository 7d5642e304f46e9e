package com.ibm.rita.models.objects;

/**
 * One record field of an offering: its name, its type and whether a record must carry it.
 */
public class CDRElement {
	private String _name;
	private String _type;
	private boolean _required = true;
	
	public CDRElement() {
		
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setType(String type) {
		_type = type;
	}
	
	public void setRequired(boolean required) {
		_required = required;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getType() {
		return _type;
	}
	
	public boolean getRequired() {
		return _required;
	}
}
