package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.CDRElement;
import com.ibm.rita.models.standard.Formula;
import com.ibm.rita.models.standard.Vendor;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.utils.MD5;
import com.ibm.rita.view.Service;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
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

public class OfferingController extends DefaultController {
	public final String self = "Offering";
	private static final Log log = LogFactory.getLog(OfferingController.class);
	private Service view;
	
	private AnalyzeController ac = null;
	
	public OfferingController(Hashtable<String,String> params){
		super(params);
		view = new Service(this);
		ac = new AnalyzeController(params);
	}
	
	/**
	 * The Vendor has registered this family of services. This is a top level family object
	 */
	public Response registerAction(){
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String key = getParam("vpk");
		if ( ! Helper.validate(key) )
			return view.error(105); // vendor_pk required
		
		Vendor v = modelFactory.getVendorModel( name );
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		if (v.authenticateVendorKey(key) ==false)
			return view.error(119); // not a matching vendor
		
		String cdrdata = getParam("offeringxml");
		if ( ! Helper.validate(cdrdata) )
			return view.error(503);//offeringxml required
		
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
		
			NodeList nl = xml.getElementsByTagName("service");
			int length = nl.getLength();
			if (length < 1)
				return view.error(506); // no services are defined in your xml data
			
			Vector<com.ibm.rita.models.standard.Service> services = new Vector<com.ibm.rita.models.standard.Service>();
			for(int i=0; i<length; i++){
				Element service = (Element)nl.item(i);
				//TODO check to see that the service xml is a valid service
				Element servicename  =(Element) service.getElementsByTagName("ServiceName").item(0);
				Element servicedesc  =(Element) service.getElementsByTagName("Description").item(0);
				Element cdr  =(Element) service.getElementsByTagName("CDR").item(0);
				if (servicename == null || servicedesc == null || cdr == null)
					return view.error(0); // a service needs its name, description and CDR
				String service_name = servicename.getTextContent();
				String desc_name = servicedesc.getTextContent();
				
				NodeList cdrlist = cdr.getElementsByTagName("CDRElement");
				int cdrlength = cdrlist.getLength();
				Vector<CDRElement> elements = new Vector<CDRElement>();
				
				for(int j=0; j<cdrlength; j++){
					Element c = (Element)cdrlist.item(j);
					Element cname = (Element)c.getElementsByTagName("Name").item(0);
					Element ctype = (Element)c.getElementsByTagName("Type").item(0);
					elements.add( modelFactory.getCDRElementModel(cname.getTextContent() + ":" + ctype.getTextContent()));
				}
				
				//build the sid, deterministically
				String sid = MD5.hash( name+"_"+service_name );
				com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( service_name, key, sid, elements, desc_name, true);
				if (s._exists == false)
					return view.error(599); // service exists, but went missing
				services.add(s);
			}
			
		URI mine = URI.create(getParam("requesturi"));		
		String uri = mine.getScheme() + "://" + mine.getAuthority() + getParam("contextpath") + "/api/record/log";
		return view.registerSuccess( services, uri);		
	}
	
	/**
	 * The Vendor has edited this family of services. This is a top level family object
	 */
	public Response editAction(){
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(504); // sid required
		
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( sid);		
		
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
		
		String cdrdata = getParam("offeringxml");
		if ( ! Helper.validate(cdrdata) )
			return view.error(503);//offeringxml required
		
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
		
		NodeList nl = xml.getElementsByTagName("service");
		int length = nl.getLength();
		if (length < 1)
			return view.error(506); // no services are defined in your xml data
		
		for(int i=0; i<length; i++){
			Element service = (Element)nl.item(i);

			Element cdr  =(Element) service.getElementsByTagName("CDR").item(0);
			if (cdr == null)
				return view.error(0); // a service needs its CDR
			NodeList cdrlist = cdr.getElementsByTagName("CDRElement");
			int cdrlength = cdrlist.getLength();
			
			for(int j=0; j<cdrlength; j++){
				Element c = (Element)cdrlist.item(j);
				Element cname = (Element)c.getElementsByTagName("Name").item(0);
				Element ctype = (Element)c.getElementsByTagName("Type").item(0);
			
				if (! s.updateCDR(cname.getTextContent(), ctype.getTextContent()))
					return view.error(507); // there is a validation error here
				
			}
					
		}
		
		return view.editSuccess();		
	}
	
	/********************
	 * 
	 * These actions belong to the analyze controller, calls are forwarded there
	 */
	/**
	 * Export a service according to the query parameters
	 */
	@Deprecated
	public Response exportAction(){
		ac.depreciate();
		log.debug("Forwarded internal API from offering to analyze: exportAction");
		return ac.exportAction();		
	}
	
	/**
	 * Count the hits on a given offering, the FieldStat interface
	 */	
	@Deprecated
	public Response counthitsAction(){
		ac.depreciate();
		log.debug("Forwarded internal API from offering to analyze: counthitsAction");
		return ac.counthitsAction();
	}
	
	@Deprecated
	public Response aneAction(){
		ac.depreciate();
		log.debug("Forwarded internal API from offering to analyze: aneAction");
		return ac.aneAction();
	}
	
	/**
	 * Delete a serivce and all of it's data
	 */
	public Response deleteAction(){
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(504); // sid required
		
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		//need to check the vendor to see if the service belongs to them before the handoff!!! 
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( sid);	
		if (s._exists == false)
			return view.error(0); // no matching service
		
		// this should be included as a part of the authenticateVendorKey
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
			
		if (s.remove() == false)
			return view.error(519); // the remove didn't work
		
		return view.deleteSuccess();
	}
	
	/**
	 * Compute the value of a formula, optionally for a key and value pair
	 */
	public Response valueAction(){
			
			String fid = getParam("fid"); 
			if ( fid == null || "".equals(fid) )
				return view.error(561);
			  			
			String vpk = getParam("vpk"); 
			if ( vpk == null || "".equals(vpk) )
				return view.error(105);
			
			String vname = getParam("name"); 
			if ( vname == null || "".equals(vname) )
				return view.error(101);
			
			Vendor v = modelFactory.getVendorModel( vname );
			if ( v._exists == false )
				return view.error(106);// not a valid vendor
			
			// authenticate.					
			if ( v.authenticateVendorKey( vpk ) ==false )
				return view.error(0); // invalid vendor key
	
			Formula f;
			try {
				f = modelFactory.getFormulaModel(Integer.parseInt(fid));
			} catch (NumberFormatException e) {
				return view.error(562); // fid is not a number
			}
			if (!f._exists)
				return view.error(562);
			
			// make sure the user doesn't access a service he doesn't own
			com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( f.getServiceId() );	
			if ( ! s.vendorAccess(v) )
				return view.error(568); //cannot access that service for that formulas value
			
			
			Hashtable<String,Integer> value = null;
			boolean customValue = true;
			//check for key and value pair
			String key = getParam("key");
			if (key == null || "".equals(key)) customValue = false;
			
			String keyValue = null;
			if (customValue){
				keyValue = getParam("value");
				if ("".equals(keyValue)) keyValue = null;
			}
			 
			if (customValue) {value = f.value(key, keyValue);} 
			else {value = f.value(null, null);}
			
			if(value == null)
					return view.error(567);
				
			if(value.size() == 0)
					return view.error(566);
			
			String format = getParam("format");
			System.out.println("FORMATTTTTT: "+format);
			if ("json".equals(format)){
				if (key != null) return view.valueJsonSuccess( s, key, value);
				else
					return view.valueJsonSuccess( s, null, value);
			}else{	
				return view.valueSuccess(value);
			}	
	}
	
	/**
	 * List the formulas of a service
	 */
	public Response listformulasAction(){
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(504); // sid required
		
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		//need to check the vendor to see if the service belongs to them before the handoff!!! 
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( sid);	
		if (s._exists == false)
			return view.error(0); // no matching service
		
		// this should be included as a part of the authenticateVendorKey
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
		
		Vector<Formula> fs  = s.getFormulas();
				
		if (fs == null)
			return view.error(565);//no formulas exist in this service
		
		return view.listFormulasResponse(fs);
	}

	/**
	 * List the CDR elements of a service
	 * 		type (optional numeric, nonnumeric, otherwise all elements)
	 */
	public Response listelementsAction(){
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(504); // sid required
		
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		//need to check the vendor to see if the service belongs to them before the handoff!!! 
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( sid);	
		if (s._exists == false)
			return view.error(0); // no matching service
		
		// this should be included as a part of the authenticateVendorKey
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
		
		Vector<CDRElement> returnFields = null;		
		
		String type = getParam("type");
		if ("nonnumeric".equals(type))
			returnFields = s.getNonNumericElements();
		else if ("numeric".equals(type))
			returnFields = s.getNumericElements();
		else
			returnFields = s.getCDRElements();

		return view.listElementsResponse(sid,returnFields);

	}
	
	/**
	 * Look up the sid and name of a service by its name
	 */
	public Response lookupsidAction(){
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		String servicename = getParam("servicename");
		if ( ! Helper.validate(servicename) )
			return view.error(0); // we all have service names
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		//need to check the vendor to see if the service belongs to them before the handoff!!! 
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel();	
		if ( ! s.lookupServiceByName(servicename))
			return view.error(0); //no service exist
		
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
			
		return view.lookupSIDSuccess( s.getServiceId(), s.getName() );
	}
	
	/**
	 * Prune to the date specified
	 */
	public Response pruneAction(){
		String name = getParam("name");
		if ( ! Helper.validate(name) )
			return view.error(101); // vendor_name required
		
		String vpk = getParam("vpk");
		if ( ! Helper.validate(vpk) )
			return view.error(105); // vendor_pk required
		
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(504);//sid required;
		
		String start = getParam("start");
		if ( ! Helper.validate(start) )
			return view.error(0);//start date required;
		
		String datefield = getParam("datefield");
		if ( ! Helper.validate(datefield) )
			return view.error(0);//datefield required;
		
		Vendor v = modelFactory.getVendorModel( name);
		if (v._exists == false)
			return view.error(107); // not a familer vendor
		
		//need to check the vendor to see if the service belongs to them before the handoff!!! 
		if (v.authenticateVendorKey(vpk) ==false)
			return view.error(119); // not a matching vendor
		
		com.ibm.rita.models.standard.Service s = modelFactory.getServiceModel( sid);	
		if (s._exists == false)
			return view.error(0); // no matching service
		
		// this should be included as a part of the authenticateVendorKey
		if (s.vendorAccess(v) == false)
			return view.error(0); // the service does not belong to thyself
			
		//check that start is a date type
		if ( ! Helper.validateType(start, "date"))
			return view.error(0);//Expected a date
		
		CDRElement el = s.getElement(datefield);
		if(el == null || ! el.getType().equals("date"))
			return view.error(0);//Expected a date
		
		int removed = s.prune(datefield, Long.parseLong(start));
		
		return view.pruneSuccess(removed);
		
	}
	
	@Override
	public String identity(){ return "Offering"; }
	
}
