package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.Vendor;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Formula;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Formula Controller
 * 
 * This controller handles Formula execution requests
 * 
 *
 */
public class FormulaController extends DefaultController
{
    public final String self = "Formula";
    
    private static final Log log = LogFactory.getLog(FormulaController.class);

    private Formula view = new Formula(this);
  

    /**
     * Constructor
     * 
     */
    public FormulaController(Hashtable<String,String> params)
    {
		super(params);
    }
    

    /**
     * ControllerAction: Register
     * 
     * This action is used to load or mangement of a list of formulas
     * 
     * @return Response
     *  
     */
    public Response registerAction()
    {
        // Get Vendor name
        String vname = this.getParam("name");
        if(!Helper.validate(vname))
        {
            return view.error(101); // Non-Valid Vendor Name
        }
        
        //  Get Vendor ID and password
        String vpk = this.getParam("vpk");
        if(!Helper.validate(vpk))
        {
            return view.error(105);// Non Valid Vendor Key
        }
       
        String formuladata = this.getParam("formulaxml");
        if(!Helper.validate(formuladata))
        {
            return view.error(533); // No formula data sent
        }
        
        log.debug(formuladata);

        Vendor v = modelFactory.getVendorModel(vname);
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
			xml = builder.parse(new InputSource(new StringReader(formuladata)));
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
		
		NodeList nl = xml.getElementsByTagName("formula");
		int length = nl.getLength();
		
		Vector<com.ibm.rita.models.standard.Formula> formulas = new Vector<com.ibm.rita.models.standard.Formula>();
		
		if(length < 1){
			return view.error(536); // No formula nodes
		}
		// done with checking the basic xml structure
		
		Node node = null;
		
		String serviceId = "";
		String name = "";
		
		for(int i = 0; i < length; i++){
			
			node = nl.item(i);
			if(node.getAttributes().getNamedItem("serviceId") == null || node.getAttributes().getNamedItem("name") == null){
				return view.error(0); // a formula needs its serviceId and name
			}
			
			serviceId = node.getAttributes().getNamedItem("serviceId").getTextContent();
			name = node.getAttributes().getNamedItem("name").getTextContent();
			com.ibm.rita.models.standard.Formula f = modelFactory.getFormulaModel(node, serviceId, name);
			
			formulas.add(f);
			
		}
		
		return view.registerServiceFormulaSuccess(formulas);
		
		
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
