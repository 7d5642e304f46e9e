/*
 * Holds a group's name, description, key, vendor key and numeric id through plain setters and
 * getters.
 */
package com.ibm.rita.models.objects;

public class Group {
	private String name;
	private String desc;
	private String key;
	private String vpk;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	
	public Group() {	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String desc) {
		this.desc = desc;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * The value lands in vpk and is returned by getVendorId.
	 */
	public void setVendorId(String vpk) {
		this.vpk = vpk;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getDescription() {
		return this.desc;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public String getVendorId() {
		return this.vpk;
	}
}
