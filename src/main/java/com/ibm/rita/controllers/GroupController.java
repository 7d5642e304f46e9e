package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.GroupLimit;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.models.standard.Vendor;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Group;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GroupController extends DefaultController {
	public final String self = "Group";
	private static final Log log = LogFactory.getLog(GroupController.class);
	private Group view;
	
	public GroupController(Hashtable<String,String> params){
		super(params);
		view = new Group(this);
	}
	
	/**
	 * The Vendor has registered this family of services. This is a top level family object
	 */
	@SuppressWarnings("deprecation")
	public Response registerAction(){
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		String cdrdata = getParam("groupxml");
		if ( ! Helper.validate(cdrdata) )
			return view.error(301); // xml data required
		log.debug(cdrdata);
		
		///TODO this can moved, it is for both
		Vendor v = modelFactory.getVendorModel( name );
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		if (v.authenticateVendorKey(vpk) ==false){
			return view.error(119); // not a matching vendor
		}
		
		//first lets make sure this cdr is valid XML
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document xml;
		try {
			// no external entities or DTDs are resolved from the request xml
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			builder = null;
			log.fatal("Can't create a builder");
		}
		
		try {
			xml = builder.parse(new InputSource(new StringReader(cdrdata)));
		} catch (SAXException e){
			xml =null;
			log.fatal("not valid XML?!?");
		} catch (IOException e){
			xml =null;
			log.fatal("some IO prblm");
		}
		if (xml == null){
			return view.error(0); // the xml could not be parsed
		}
		
		NodeList root = xml.getElementsByTagName("GroupRegistration");
		if (root.getLength() > 0){
			NodeList nl = xml.getElementsByTagName("group");
			int length = nl.getLength();
			if (length < 1) 
				return view.error(302); // no groups are defined in your xml data
			Vector<com.ibm.rita.models.standard.Group> groups = new Vector<com.ibm.rita.models.standard.Group>();
			for(int i=0; i<length; i++){
				Element group = (Element)nl.item(i);
				
				Element groupname  =(Element) group.getElementsByTagName("Name").item(0);
				
				String gname = groupname == null ? null : groupname.getTextContent();
				if (! Helper.validate(gname) )
					return view.error(201); // new group requires name
				
				Element groupdesc  =(Element) group.getElementsByTagName("Description").item(0);
				
				String gdesc = groupdesc == null ? null : groupdesc.getTextContent();
				if (! Helper.validate(gdesc) )
					return view.error(0); //good xml, but no data
					
				com.ibm.rita.models.standard.Group g = modelFactory.getGroupModel( gname, gdesc, vpk);
				
				if (g._exists && ! g._new)
					return view.error(399); // the group already exists
				
				if (! Helper.validate("" + g.getId()))
					return view.error(399); // that group was registered, but didn't return an id

				NodeList servicelist = group.getElementsByTagName("service");
				
				int length2 = servicelist.getLength();
				if (length2 < 1)
					continue;
				
				for(int j=0; j<length2; j++){
					Element service = (Element)servicelist.item(j);
				
					Element servicekey = (Element) service.getElementsByTagName("Key").item(0);
						
					String servicekey_name = servicekey.getTextContent();
							
					//вот здесь не хватате проверки по каждому полю на валидность
					Service s = modelFactory.getServiceModel(servicekey_name);
						
					if (! s._exists)
						return view.error(0); // that service isn't defined in the data
							
					Element limit  =(Element) service.getElementsByTagName("Limit").item(0);
							
					Element type = (Element) limit.getElementsByTagName("Type").item(0);					
							
					String type_name = type.getTextContent();
							
							
					Element value = (Element) limit.getElementsByTagName("Value").item(0);								
							
					String value_name = value.getTextContent();
							
					if (type_name.equals("-1"))
						value_name = "-1"; // "-1" means unlimited
					
					GroupLimit l  = modelFactory.getGroupLimitModel( g.getId(), servicekey_name);
					l.setKey(type_name);
					l.setValue(value_name);
							
				}
					
				groups.add(g);
				
			}
			
			return view.registerSuccess(groups);
		}
		
		root = xml.getElementsByTagName("GroupServiceRegistration");
		if (root.getLength() > 0){
		return view.error(999); // not ready
		}
		
		return view.error(999); // not ready
	}
	
	public Response listservicesAction(){
		String gid = getParam("gid");
		if (! Helper.validate(gid) )
			return view.error(0); // everyone has a gid
		String vpk = getParam("vpk");
		if (! Helper.validate(vpk) )
			return view.error(0); // no vpk
		
		int id;
		try{
			id = Integer.parseInt(gid);
		} catch (NumberFormatException e){
			log.debug("gid wasnt an int");
			return view.error(0);
		}
		
		com.ibm.rita.models.standard.Group g = modelFactory.getGroupModel(id);
		if (! g.vendorAccess(modelFactory.getVendorModel((Object) vpk)))
			return view.error(0); // the group does not belong to this vendor
		Vector<GroupLimit> limits = g.getLimits();
		if (limits == null)
			return view.error(0); //no services for this group
		
		return view.listservicesSuccess(id,limits,(getParam("ritaurl") + "/api/group/auth"));
	}
	
	@Override
	public String identity(){ return "Group"; }
	
}
