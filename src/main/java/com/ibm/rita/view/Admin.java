/*
 * Builds the XML bodies returned by the admin endpoints. Each method makes a rita:response root
 * holding a code element with a value and a message. When the controller reports a deprecated
 * endpoint, it adds a notice naming the request's fullpath. It then writes the tree to the view
 * body with setBody and returns getResponse, so the response carries that XML.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.AdminController;
import com.ibm.rita.framework.models.objects.Response;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Admin extends View {

	/**
	 * Constructor.
	 * 
	 * @param c
	 */
	public Admin(AdminController c) {
		super(c);
	}
	
	public Response pingSuccess() {
		XMLOutputter outputter = new XMLOutputter();
		Element root = new Element("response","rita", "http://localhost/rita/api/1.0");
		Element mc = new Element("code");
		Element tmp = null;
		tmp = new Element("value");
		tmp.setText("000");
		mc.addContent(tmp);
		tmp = new Element("message");
		tmp.setText("Pong");
		mc.addContent(tmp);
		
		// The notice goes inside code after the message, not beside code under the root.
		if (controller.isDepreciated()) {
			//Lets let the people know any alternative routes to take to get information
			tmp = new Element("notice");
			tmp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
			mc.addContent(tmp);
		}
		
		root.addContent(mc);
		setBody(outputter.outputString(root));
		return getResponse();
	}
	
	public Response authFailure() {
		XMLOutputter outputter = new XMLOutputter();
		Element root = new Element("response","rita", "http://localhost/rita/api/1.0");
		Element mc = new Element("code");
		Element tmp = null;
		tmp = new Element("value");
		// Both methods send value 000, so only the message text tells an auth failure from a
		// successful ping.
		tmp.setText("000");
		mc.addContent(tmp);
		tmp = new Element("message");
		tmp.setText("Admin authentication failure");
		mc.addContent(tmp);
		
		if (controller.isDepreciated()) {
			//Lets let the people know any alternative routes to take to get information
			tmp = new Element("notice");
			tmp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
			mc.addContent(tmp);
		}
		
		root.addContent(mc);
		setBody(outputter.outputString(root));
		return getResponse();
	}
	
}
