/*
 * Holds the content type, body and optional headers of a reply: setType maps "text" to text/plain
 * and any other value, null included, to text/xml, and the header table is created only on the
 * first setHeader, so getHeaders returns null until then.
 */
package com.ibm.rita.framework.models.objects;

import java.util.Hashtable;

public class Response {
	
	private static final String XML = "xml";
	private static final String TEXT = "text";
	
	private static final String XML_TYPE="text/xml";
	private static final String TEXT_TYPE="text/plain";
	
	private String _type = XML_TYPE;
	private String _body = "";
	
	private Hashtable<String, String> headers = null;
	
	public Response() {
		
	}
	public void setType(String type) {
		if(XML.equals(type)) {
			_type = XML_TYPE;
		} else if(TEXT.equals(type)) {
			_type = TEXT_TYPE;
		} else {
			_type = XML_TYPE;
		}
	}
	
	public void setBody(String s) {
		_body = s;
	}

	public String getType() {
		return _type;
	}
	
	public String getBody() {
		return _body;
	}
	
	public void setHeader(String key, String value) {
		if(headers == null) {
			headers = new Hashtable<String,String>();
		}
		
		headers.put(key, value);
	}
	
	public Hashtable<String, String> getHeaders() {
		return headers;
	}
}
