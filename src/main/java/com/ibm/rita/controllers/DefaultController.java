package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.View;

import java.util.Hashtable;

/**
 * 
 * Default Controller
 * 
 * This will be the inherited class
 * for controllers in RITA
 * 
 */
public class DefaultController implements Controller
{
    
    static final String copyright()
    {
        
        return "\n\nLicensed Materials - Property of ExampleCo\nPackage: " +
               "com." +
               "ibm.rita.data" + "\n" +
               "(C) Copyright ExampleCo 2007. All Rights Reserved.\n" +
                "US Government Users Restricted Rights - Use, duplication or\n" +
                "disclosure restricted by GSA ADP Schedule "+
                "Contract with ExampleCo." + "\n\n";
        
    }
    
    public final String self = "Default";
   
    private boolean active = true;
    private boolean depreciated = false;
    
    public ModelFactory modelFactory;
    
    
    private View view;
    private Hashtable<String,String> params;
    
    /**
     * Constructor
     * 
     * @param params request parameters
     * 
     */
    public DefaultController(Hashtable<String,String> params)
    {
        this.params = params;
        this.view = new View(this);
        this.modelFactory = new ModelFactory();
    }

    /**
     * Get Parameter
     * 
     * @param String
     * @return String
     */
    public String getParam(String s)
    {
        return this.params.get(s);
    }
    
    /**
     * Put Parameter
     * 
     * @param String
     * @param String
     */
    public void putParam(String key, String s)
    {
        this.params.put(key, s);
    }
    
    
    /**
     * defalt controller action
     * uses defualt view
     */
    public Response defaultAction()
    {
        
    	
        return this.view.error(999);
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
    

    /**
     * Check to see if the controller is active
     */
    public boolean active() 
    {
        
        return this.active;
    }

    /**
     * Set the controller to inactive
     * default controller is active
     */
    public void setInactive() 
    {
        
        this.active = false;
    } 

    /**
     * Response for an inactive controller
     */
    public Response inactive() 
    {
        
        // Controller is not active
        return view.error(998);
    }
    
    /**
     * Depreciate this controller
     */
    public void depreciate()
    {
		String vpk = params.get("vpk");
		if(!Helper.validate(vpk)){
			String sid = params.get("sid");
			if(!Helper.validate(sid)){
				vpk = "";
			}else{
				Service s = modelFactory.getServiceModel(sid);
				if(!s._exists){
					vpk = "";
				}else{
					vpk = s.getVendorId();
				}
			}
		}
		
    	modelFactory.getDepreciatedLogModel(System.currentTimeMillis(), vpk, params.get("fullpath"));
        
        this.depreciated = true;
    }
    
    
    /**
     * check to see if controller is depreciated
     */
    public boolean isDepreciated()
    {
        return this.depreciated;
    }
}
