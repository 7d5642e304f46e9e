/*
 * Holds a service's name, vendor id, description and its CDR elements, kept in three views: the
 * declared elements, an export list that begins with a recordId column, and a table keyed by
 * element name. setElements fills all three, while addElement and updateElement keep them in step.
 * getElement also answers two reserved column names without consulting the table, and
 * getElementsString joins the declared elements into one comma-separated string.
 */
package com.ibm.rita.models.objects;

import com.ibm.rita.models.standard.CDRElement;

import java.util.Hashtable;
import java.util.Vector;

public class Service {
	static final String copyright() {  return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.rita.data\n(C) Copyright Example Corp. 2007. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }
	private String _name;
	private String _vid;
	private String _sid;
	private String _desc;
	private Vector<CDRElement> _elements;
	/**
	 * Same elements as _elements, led by the recordId column that setElements adds.
	 */
	private Vector<CDRElement> _full;
	private Hashtable<String, CDRElement> _elementsByName;
	
	public Service() {
		_elements = new Vector<CDRElement>();
		_full = new Vector<CDRElement>();
		_elementsByName = new Hashtable<String, CDRElement>();
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setVendorId(String vid) {
		_vid = vid;
	}
	
	public void setServiceId(String sid) {
		_sid = sid;
	}
	
	/**
	 * Each call replaces the declared list but appends to the export list, adding another recordId
	 * column and the given elements; names already in the table stay there.
	 */
	public void setElements(Vector<CDRElement> elements) {
		_elements = elements;
		for(int i=0;i<_elements.size();i++) {
			CDRElement e = _elements.get(i);
			_elementsByName.put(e.getName(), e);
		}
		// the export list starts with the synthetic record id column
		_full.add(new CDRElement("recordId:int"));
		for(int i=0;i<_elements.size();i++) {
			_full.add(_elements.get(i));
		}
	}
	
	/**
	 * Matches by name in both lists so each element keeps its position; a name found in neither
	 * list is only added to the table.
	 */
	public void updateElement(CDRElement e) {
		for(int i=0;i<_elements.size();i++) {
			if(_elements.get(i).getName().equals(e.getName())) {
				_elements.set(i, e);
			}
		}
		for(int i=0;i<_full.size();i++) {
			if(_full.get(i).getName().equals(e.getName())) {
				_full.set(i, e);
			}
		}
		_elementsByName.put(e.getName(), e);
	}
	
	public void addElement(CDRElement e) {
		_elements.add(e);
		_full.add(e);
		_elementsByName.put(e.getName(), e);
	}
	
	public void setDescription(String desc) {
		_desc = desc;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getVendorId() {
		return _vid;
	}
	
	public String getServiceId() {
		return _sid;
	}
	
	public Vector<CDRElement> getElements() {
		return _elements;
	}
	
	public Vector<CDRElement> getElementsForExport() {
		return _full;
	}
	
	public CDRElement getElement(String key) {
		// Both reserved names get a fresh int element on every call, even when the table holds
		// elements with those names; a null key throws.
		if(key.equals("recordId")) {
			return new CDRElement("recordId:int");
		}
		else if(key.equals("mmms_timestamp")) {
			return new CDRElement("mmms_timestamp:int");
		}
		else {
			return _elementsByName.get(key);
		}
	}
	
	public String getDescription() {
		return _desc;
	}
	
	public String getElementsString() {
		String ret = "";
		for(int i=0;i<_elements.size();i++) {
			ret = ret + _elements.get(i).toString()+",";
		}
		// Drops the trailing comma: elements a:int: and b:string:optional give
		// "a:int:,b:string:optional".
		if(ret.length() > 1) {
			return ret.substring(0, ret.length() - 1);
		}
		return ret;
	}
}
