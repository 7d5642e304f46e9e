package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.CDRElement;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Record;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordController extends DefaultController {
	public final String self = "Record";
	public boolean limited; //used by view for displaying limits
	public boolean consumer = false;
	private static final Log log = LogFactory.getLog(RecordController.class);
	private Record view;
	
	public RecordController(Hashtable<String,String> params){
		super(params);
		view = new Record(this);
	}
	
	/**
	 * Record an entry to a service (send a CDR)
	 */
	public Response logAction(){
		String sid = getParam("sid");
		if ( ! Helper.validate(sid) )
			return view.error(501); // no service to log data to
		
		String cid = getParam("cid");
		if ( Helper.validate(cid) ){
			limited = true;
		}else{
			cid = "-1"; //not consumer defined, therefore unlimited
		}
		
		Service s = modelFactory.getServiceModel(sid);
		Vector<CDRElement> elements = s.getCDRElements();
		if (elements == null)
			return view.error(502); //No CDR exists for the given service
		
		int length = elements.size();
		String[] paramsIn = new String[length];
		//first step is to validate the params
		for (int i=0;i< length;i++){
			CDRElement e = elements.get(i);
			paramsIn[i] = getParam(e.getName());
			
			//check that required fields are present
			if (paramsIn[i]==null && e.isRequired()){
				log.debug("Expected a parameter, but didnt get it");
				return view.error(401);
			}
			//even if it isn't required, we do have to make sure it matches the type
			if ( paramsIn[i]!=null && ! Helper.validateType(paramsIn[i], e.getType())) {
				log.debug("Validating type failed: " + e.getType()+ " For value " + paramsIn[i]);
				return view.error(403); // Your CDR has an element with an invalid type
			}
			//strings are limited to 255 characters
			if ((e.getType().equals("string") || e.getType().equals("text"))
				&& paramsIn[i]!=null
				&& paramsIn[i].length() > 255
			){
				return view.error(402); //String is bigger than 255 chars
			}
			
			if (paramsIn[i] == null && (e.getType().equals("string")|| e.getType().equals("text"))) 
				paramsIn[i] = "";
		}
		//then we perform the actual data store
		modelFactory.getRecordModel(sid,paramsIn,cid);

		return view.recordSuccess();
	}
	
	@Override
	public String identity(){ return "Record"; }
}
