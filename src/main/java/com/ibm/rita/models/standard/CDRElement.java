/*
 * Wraps an objects-package CDRElement, building it from a colon-separated spec and passing its
 * name, type and required flag through.
 */
package com.ibm.rita.models.standard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CDRElement {

	private com.ibm.rita.models.objects.CDRElement e;
	
	private static final Log log = LogFactory.getLog(com.ibm.rita.models.standard.CDRElement.class);
	
	// element is given as "name:type[:optional]"
	public CDRElement(String element) {
		e = new com.ibm.rita.models.objects.CDRElement();
		// "recordId:int" sets name and type; "note:string:optional" also clears required; any
		// other third part leaves required as the wrapped object set it.
		String[] args = element.split(":");
		// A failure inside the setters is logged, not thrown, leaving a partly filled element.
		try {
		if(args.length > 0) {
			e.setName(args[0]);
			if(args.length > 1) {
				e.setType(args[1]);
				if(args.length > 2) {
					if(args[2].equals("optional")) {
						e.setRequired(false);
					}
				}
			}
		}
		}
		catch(Exception e) {
			log.fatal("Failed to create internal cdr element");
		}
	}
	
	public String getName() {
		return e.getName();
	}
	
	public String getType() {
		return e.getType();
	}
	
	public void setType(String type) {
		e.setType(type);
	}
	
	public void setRequired(boolean req) {
		e.setRequired(req);
	}
	
	public boolean isRequired() {
		return e.getRequired();
	}
	
	/**
	 * The third part is empty for a required element, so "id:int" prints as "id:int:".
	 */
	public String toString() {
		String ex = "";
		if(!e.getRequired()) {
			ex = "optional";
		}
		return (e.getName() + ":" + e.getType() + ":" + ex);
	}
}
