package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.ConsumerLimit;
import com.ibm.rita.models.standard.Group;
import com.ibm.rita.models.standard.GroupLimit;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.models.standard.Vendor;
import com.ibm.rita.plugins.loaders.LoaderFactory;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Consumer;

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

/**
 * 
 * Consumer Controller
 * 
 * This controller handles Consumer execution requests
 * 
 *
 */
public class ConsumerController extends DefaultController
{
    public final String self = "Consumer";
    
    private static final Log log = LogFactory.getLog(ConsumerController.class);

    private Consumer view = new Consumer(this);
    

    /**
     * Constructor
     * 
     */
    public ConsumerController(Hashtable<String,String> params)
    {
		super(params);
    }
    

    /**
     * ControllerAction: Register
     * 
     * This action is used to load or mangement a list of consumers
     * 
     * @return Response
     *  
     */
    public Response registerAction()
    {
        // Get Vendor name
        String name = this.getParam("name");
        if(!Helper.validate(name))
        {
            return view.error(101); // Non-Valid Name
        }
        
        //  Get Vendor ID and password
        String vpk = this.getParam("vpk");
        if(!Helper.validate(vpk))
        {
            return view.error(105);// Non Valid Vendor Key
        }
       
        String cdrdata = this.getParam("consumerxml");
        if(!Helper.validate(cdrdata))
        {
            return view.error(205); // No consumer data sent
        }
        
        Vendor v = modelFactory.getVendorModel(name);
        if(!v._exists)
        {
            return view.error(107); // Vendor does not exist
        }
        
        if(!v.authenticateVendorKey(vpk))
        {
            return view.error(119); // Not authenticated Vendor
        }
        
        // now we parse the xml
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
    	DocumentBuilder builder;
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			builder = null;
			log.fatal("Can't create a builder");
		}
		
		Document xml;
		
		try{
			xml = builder.parse(new InputSource(new StringReader(cdrdata)));
		}
		catch(SAXException se){
			xml = null;
			log.fatal("not valid XML?!?");
		} catch (IOException e) {
			xml = null;
			log.fatal("some IO prblm");
		}
    	
		if (xml == null){
			return view.error(0);
		}
	
		NodeList root = xml.getElementsByTagName("ConsumerRegistration");
		
		if(root.getLength() > 0){
			// we need to explode the consumer properties
			NodeList nl = xml.getElementsByTagName("consumer");
			int length = nl.getLength();	
			if(length < 1){
				return view.error(206); // No consumer nodes
			}
			// done with checking the basic xml
			
			Vector<com.ibm.rita.models.standard.Consumer> consumers = new Vector<com.ibm.rita.models.standard.Consumer>();
			for(int i = 0; i < length; i++){
				// now we're evaluating each consumer
				
				Element consumer = (Element)nl.item(i);
				
				Element consumername = (Element)consumer.getElementsByTagName("Name").item(0);
				String cname = consumername == null ? null : consumername.getTextContent();
				
				// get consumer name
				if(!Helper.validate(cname)){
					return view.error(201); // Invalid consumer name
				}
		
				Element consumeremail = (Element)consumer.getElementsByTagName("Email").item(0);
				String cemail = consumeremail == null ? null : consumeremail.getTextContent();
				//get consumer email.  no further validation
				if(!Helper.validate(cemail)){
					return view.error(208); // invalid consumer email
				}
				
				String cid;
				try{
					Element consumerid = (Element)consumer.getElementsByTagName("ConsumerID").item(0);
					cid = consumerid.getTextContent();
				}catch(Exception e){
					cid = null;
				}
				
				int groupint;
				try{
					Element group = (Element)consumer.getElementsByTagName("GroupID").item(0);
					String groupid = group.getTextContent();
					groupint = Integer.parseInt(groupid);
				}
				catch(Exception e){
					// no usable group id
					groupint = -1;			
				}
				
				com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(cname,cemail,vpk,groupint,cid,null);
				
				
				if(c._exists && !c._new){
					return view.error(202); // consumer exists
				}
				
				
				if(!Helper.validate(c.getConsumerId())){
					return view.error(209); // consumer failed to register
				}
				

				NodeList servicelist = consumer.getElementsByTagName("service");
				int length2 = servicelist.getLength();	
				if(length2 < 1){
					// the consumer doesn't have individual services
					consumers.add(c);
					continue;
				}
				
				for(int j = 0; j < length2; j++){
					Element service = (Element)servicelist.item(j);
					Element servicekey = (Element)service.getElementsByTagName("Key").item(0);
					String servicekey_name = servicekey.getTextContent();
					
					Service s = modelFactory.getServiceModel(servicekey_name);
					if(!s._exists){
						return view.error(210); // service doesn't exist
					}
					
					// get the limit
					Element limit = (Element)service.getElementsByTagName("Limit").item(0);
					// get the limit type
					Element type = (Element)limit.getElementsByTagName("Type").item(0);
					String type_name = type.getTextContent();
					
					// and the limit value
					Element value = (Element)limit.getElementsByTagName("Value").item(0);
					String value_name = value.getTextContent();
					
					
					// if the service type = -1 -- open access
					if(type_name.equals("-1")){
						value_name = "-1";
					}
					
					ConsumerLimit l = modelFactory.getConsumerLimitModel(c.getConsumerId(), servicekey_name); // this will be for editing existing services
					l.setKey(type_name);
					l.setValue(value_name);
					
					
					
					
				}
				
				
				
				log.debug("Found name: "+cname+"\n AND email: "+cemail);
               consumers.add(c);
               
			}
    		return view.registerSuccess(consumers);
		}
		
		root = xml.getElementsByTagName("ConsumerServiceRegistration");
		
		if(root.getLength() > 0){
			
			// we need to explode the consumer
			NodeList nl = xml.getElementsByTagName("consumer");
			int length = nl.getLength();	
			if(length < 1){
				return view.error(206); // No consumer nodes
			}
			// done with checking the basic xml
			
			Vector<com.ibm.rita.models.standard.Consumer> consumers = new Vector<com.ibm.rita.models.standard.Consumer>();
			for(int i = 0; i < length; i++){
				// now we're evaluating each consumer
				
				Element consumer = (Element)nl.item(i);
				
				Element consumerid = (Element)consumer.getElementsByTagName("ConsumerID").item(0);
				String cid = consumerid.getTextContent();
				
				if(!Helper.validate(cid)){
					return view.error(203); // Invalid consumer id
				}
				
				com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null,null,vpk,-1,cid,null);
				if(!c._exists){
					return view.error(0); // consumer doesn't exist
				}

				NodeList servicelist = consumer.getElementsByTagName("service");
				int length2 = servicelist.getLength();	
				if(length2 < 1){
					return view.error(206); // No service nodes
				}
				
				for(int j = 0; j < length2; j++){
					Element service = (Element)servicelist.item(j);
					Element servicekey = (Element)service.getElementsByTagName("Key").item(0);
					String servicekey_name = servicekey.getTextContent();
					
					// get the limit
					Element limit = (Element)service.getElementsByTagName("Limit").item(0);
					
					// get the limit type
					Element type = (Element)limit.getElementsByTagName("Type").item(0);
					String type_name = type.getTextContent();
					
					// and the limit value
					Element value = (Element)limit.getElementsByTagName("Value").item(0);
					String value_name = value.getTextContent();
					
					
					// if the service type = -1 -- open access
					if(type_name.equals("-1")){
						value_name = "-1";
					}

					
					ConsumerLimit l = modelFactory.getConsumerLimitModel(c.getConsumerId(), servicekey_name); // this will be for editing existing services
					l.setKey(type_name);
					l.setValue(value_name);
				
				}
				consumers.add(c);
			}
    		return view.registerSuccess(consumers);
		}
		
		return view.error(999);
		    
    }
    
    /**
     * ControllerAction: Import
     * 
     * This action is used to import consumers from an outside source
     * 
     * @return Response
     *  
     */
    public Response importAction(){
       
    	// Get Vendor name
        String name = this.getParam("name");
        if(!Helper.validate(name))
        {
            return view.error(101); // Non-valid Vendor Name
        }
        
        // Get ID and password
        String vpk = this.getParam("vpk");
        if(!Helper.validate(vpk))
        {
            return view.error(105); // Non-valid Vendor Key
        }
    
        String importXml = this.getParam("importdefinitionxml");
        if(!Helper.validate(importXml))
        {
            return view.error(0); // no XML filed
        }
        
        Vendor v = modelFactory.getVendorModel(name);
        if(!v._exists)
        {
            return view.error(107); // No vendor
        }
        
        if(!v.authenticateVendorKey(vpk))
        {
            return view.error(119); // Not authenticated
        }
        
        

        
        // now we've got our initial checks out of the way -- we start parsing the doc
        
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
    	DocumentBuilder builder;
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			builder = null;
			log.fatal("Can't create a builder");
		}
		
		Document xml;
		
		try{
			xml = builder.parse(new InputSource(new StringReader(importXml)));
		}
		catch(SAXException se){
			xml = null;
			log.fatal("not valid XML?!?");
		} catch (IOException e) {
			xml = null;
			log.fatal("some IO prblm");
		}
    	
		if (xml == null){
			return view.error(0);
		}

		// now parse the xml
		NodeList nl = xml.getElementsByTagName("service");
		int length = nl.getLength();	
		if(length < 1){
			return view.error(0);
		}
		
		// we're just getting it to parse the first service at this point
		
		Element node = (Element)nl.item(0);
		
		String sid = "";
		String limittype = "";
		String limitvalue = "";
		
		Response res = new Response();
		
		try{
			Element servicekey = (Element)node.getElementsByTagName("Key").item(0);
			sid = servicekey.getTextContent();
		
			Element limit = (Element)node.getElementsByTagName("Limit").item(0);
		
			Element type = (Element)limit.getElementsByTagName("Type").item(0);
			limittype = type.getTextContent();
			
			Element value = (Element)limit.getElementsByTagName("Value").item(0);
			limitvalue = value.getTextContent();
		
			// if the service type = -1 -- open access
			if(limittype.equals("-1")){
				limitvalue = "-1";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		// Make sure the service exists
		Service s = modelFactory.getServiceModel(sid);
		if(!s._exists){
			return view.error(210);
		}
		
		// get the format for building the plugin
		nl = xml.getElementsByTagName("connection");
		length = nl.getLength();	
		
		if(length < 1){
			return view.error(0);
		}
		
		node = (Element)nl.item(0);

		String pluginLoader = "";
		String connectInfo = "";
		String mapDef = "";
		
		try{
		
			pluginLoader = node.getElementsByTagName("ConsumerPluginLoaderClass").item(0).getTextContent();
			connectInfo = node.getElementsByTagName("SourceInfo").item(0).getTextContent();
			mapDef = node.getElementsByTagName("SourceMap").item(0).getTextContent();
			
			String loadXml = LoaderFactory.getLoaderInstance(pluginLoader, connectInfo, mapDef, sid, limittype, limitvalue).execute();
		
			if(loadXml != null){
				// now build the request that will be sent to the registration call
				this.putParam("consumerxml", loadXml);
				return this.registerAction();
			}else{
				res.setBody("Failed");
			}
			
		
		}catch(Exception e){
			e.printStackTrace();
			return view.error(0); // the loader failed or the connection lacks a part
		}

        
        return res;
    }
    
    
    /**
     * ControllerAction: Auth
     * 
     * This action is calling to see if a consumer is on a are able to access a service.
     * 
     * @return Response
     * 
     */
    public Response authAction()
    {
        
        // Check sid
        String sid = this.getParam("sid");
        if(!Helper.validate(sid))
        {
            return view.error(501); // Service id needed
        }
        
        // check cid
        String cid = this.getParam("cid");
        if(!Helper.validate(cid))
        {
            return view.error(203); // Consumer id needed
        }

        com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null, null, null, 0, cid, sid);
 
        
        if(!c._exists){
        	return view.error(0); // consumer doesn't exist
        }
        
        // check to see if we have a group id
        
        int gid = c.getGroupId();

        
        if(gid!= -1){
        	// it was a group
        	GroupLimit gl = modelFactory.getGroupLimitModel(gid, sid);
        	if(gl == null || !gl.hasAccess()){
        		return view.error(211); // we didn't have a group limit or the group didn't have access;
        	}
        
        	return view.authSuccess(gl.getKey(), gl.getValue(), gl.getUsed());
        	
        }
        
        ConsumerLimit l = c.authenticateToService(sid);
        	
        if(l == null || !l.hasAccess()){
        	return view.error(211); // consumer doesn't have access
        }
        
       
        return view.authSuccess(l.getKey(), l.getValue(), l.getUsed());
        
    }
    
    
    /**
     * ControllerAction: listServiceS
     * 
     * This action is calling to see what services a consumer has access to
     * 
     * @return Response
     * 
     */
    public Response listservicesAction(){
    	
        // Check cid
        String cid = this.getParam("cid");
        if(!Helper.validate(cid))
        {
            return view.error(203); // Consumer id needed
        }
        
        // check vpk
        String vpk = this.getParam("vpk");
        if(!Helper.validate(vpk)){
        	return view.error(0);
        }
        
        com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null, null, vpk, 0, cid, null);
       
        Vector<ConsumerLimit> limits = c.getLimits();
        
        if(limits == null){
        	// we shouldn't have a null limit return
        	return view.error(0);
        }

        return view.listservicesSuccess(cid, limits, this.getParam("ritaurl")+"/api/consumer/auth");
        
    }
    
    
    /**
     * ControllerAction: removeserviceAction
     *
     *
     * @return Response
     *  
     */
    public Response removeserviceAction()
    {
        // Get Vendor name
        String name = this.getParam("name");
        if(!Helper.validate(name))
        {
            return view.error(101); // Non-valid Vendor Name
        }
        
        // Get Vendor's Key
		String vpk = this.getParam("vpk");
		if(!Helper.validate(vpk))
		{
		    return view.error(105); // Non-valid Vendor Key
		}
		
		String cid = this.getParam("cid");
		if(!Helper.validate(cid))
		{
		  	return view.error(203); // no consumer id
		}
		
		String sid = this.getParam("sid");
		if(!Helper.validate(sid))
		{
		   	return view.error(504); // no service id
		}
		
		Vendor v = modelFactory.getVendorModel(name);
		if(!v._exists)
		{
		  	return view.error(107); // Vendor does not exist
		}
		
		if(!v.authenticateVendorKey(vpk))
		{
		    return view.error(119); // Not authenticated Vendor Key
		}
        
        // get the service
		Service s = modelFactory.getServiceModel(sid);
		if(!s._exists)
		{
			return view.error(541); // service doesn't exist
		}
		
		if(!s.vendorAccess(v))
		{
			return view.error(568); // Not authorized access
		}
		
		
		// get the consumer
		com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null, null, null, 0, cid, sid);
		if(!c._exists)
		{
			return view.error(207); // consumer doesn't exist
		}
		
		if(!c.vendorAccess(v))
		{
			return view.error(111); // not authorized
		}            
		
		
		if(!c.removeServiceAccess()){
			return view.error(0);
		}
		
		return view.removeServiceSuccess(c, s);
	
    }
    
    /**
     * ControllerAction: removegroupAction
     *
     *
     * @return Response
     *  
     */
    public Response removegroupAction(){
        // Get Vendor name
        String name = this.getParam("name");
        if(!Helper.validate(name))
        {
            return view.error(101); // Non-valid Vendor Name
        }
        
        // Get Vendor's Key
		String vpk = this.getParam("vpk");
		if(!Helper.validate(vpk))
		{
		    return view.error(105); // Non-valid Vendor Key
		}
		
		String cid = this.getParam("cid");
		if(!Helper.validate(cid))
		{
		  	return view.error(203); // no consumer id
		}
		
		String sgid = this.getParam("gid");
		if(!Helper.validate(sgid))
		{
		  	return view.error(0); // no group id
		}
		
		int gid;
		try {
			gid = Integer.parseInt(sgid);
		}catch (Exception e){
			return view.error(0); // wasn't a number
		}
		
		Vendor v = modelFactory.getVendorModel(name);
		if(!v._exists)
		{
		  	return view.error(107); // Vendor does not exist
		}
		
		if(!v.authenticateVendorKey(vpk))
		{
		    return view.error(119); // Not authenticated Vendor Key
		}
		
		Group g = modelFactory.getGroupModel(gid);
		if(!g._exists){
			return view.error(0); // group doesn't exist
		}
		
		if(!g.vendorAccess(v)){
			return view.error(0); // vendor doesn't have access to group
		}

		
		// get the consumer
		com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null, null, vpk, gid, cid, null);
		if(!c._exists)
		{
			return view.error(0); // consumer doesn't exist
		}
		
		if(!c.vendorAccess(v))
		{
			return view.error(0); // not authorized
		}            
		
		
		if(!c.removeGroupAccess()){
			return view.error(0);
		}
		
		return view.removeGroupSuccess(c,g);
    }
    
    
    
    /**
     * ControllerAction: deleteAction
     *
     *
     * @return Response
     *  
     */
    public Response deleteAction()
    {
        // Get Vendor name
        String name = this.getParam("name");
        if(!Helper.validate(name))
        {
            return view.error(101); // Non-valid Vendor Name
        }
        
        // Get Vendor's Key
		String vpk = this.getParam("vpk");
		if(!Helper.validate(vpk))
		{
		    return view.error(105); // Non-valid Vendor Key
		}
		
		String cid = this.getParam("cid");
		if(!Helper.validate(cid))
		{
		  	return view.error(203); // no consumer id
		}
		
		
		Vendor v = modelFactory.getVendorModel(name);
		if(!v._exists)
		{
		  	return view.error(107); // Vendor does not exist
		}
		
		if(!v.authenticateVendorKey(vpk))
		{
		    return view.error(119); // Not authenticated Vendor Key
		}
		
		
		// get the consumer
		com.ibm.rita.models.standard.Consumer c = modelFactory.getConsumerModel(null, null, vpk, 0, cid, null);
		if(!c._exists)
		{
			return view.error(0); // consumer doesn't exist
		}
		
		if(!c.vendorAccess(v))
		{
			return view.error(0); // not authorized
		}            
		
		
		if(!c.remove()){
			return view.error(309);
		}
		
		return view.deleteSuccess();
	
    }
    
    /**
     * Identify the controller
     * 
     * @return String
     */
    public String identity()
    {
        return self;
    }
}
