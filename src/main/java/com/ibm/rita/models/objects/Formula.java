/*
 * Holds a named formula string tied to a service id, with a numeric formula id.
 */
package com.ibm.rita.models.objects;

public class Formula {
	private String _f;
	private String _name;
	private String _sid;
	/**
	 * Stays -1 until setFormulaId is called.
	 */
	private int _fid = -1;
	
	public Formula() {
		
	}
	
	public void setFormula(String f) {
		_f = f;	
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setServiceId(String sid) {
		_sid = sid;
	}
	
	public void setFormulaId(int fid) {
		_fid = fid;
	}

	public String getFormula() {
		return _f;
	}

	public String getName() {
		return _name;
	}

	public String getServiceId() {
		return _sid;
	}

	public int getFormulaId() {
		return _fid;
	}
}
