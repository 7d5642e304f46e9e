/*
 * Builds the XML success body returned after service formulas are registered. The body has status
 * 530 and an optional deprecation notice, followed by one formula element per entry with its id,
 * formula text and service id. The serialised tree goes to the inherited setBody, and the
 * inherited response is returned.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.FormulaController;
import com.ibm.rita.framework.models.objects.Response;

import java.util.Vector;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Formula extends View
{

	public Formula(FormulaController controller)
	{
		super(controller);
	}
	
	/**
	 * The formula elements are wrapped in an element named services, not formulas, so clients
	 * parse that name. An empty list yields an empty services element.
	 */
	public Response registerServiceFormulaSuccess(Vector<com.ibm.rita.models.standard.Formula> formulaList)
	{
		XMLOutputter outputter = new XMLOutputter();
		Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
		Element codeElement = new Element("code");
		Element temp = null;

		temp = new Element("value");
		temp.setText("530");
		codeElement.addContent(temp);

		temp = new Element("message");
		temp.setText("Registered service forumulas successfully");
		codeElement.addContent(temp);

  		if (controller.isDepreciated())
		{
	    	temp = new Element("notice");
	    	temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
	    	codeElement.addContent(temp);
		}

		root.addContent(codeElement);

        //New Content for the Formulas
        Element servicesElement = new Element("services");

        for (int x = 0; x < formulaList.size(); x++)
        {
             com.ibm.rita.models.standard.Formula sf = formulaList.get(x);

             Element formulaElement = new Element("formula");
             temp  = new Element("id");
             // Integer.toString turns the int id into decimal text, so 12 becomes "12".
             temp.setText(Integer.toString(sf.getFormulaId()));
             formulaElement.addContent(temp);
             
             temp  = new Element("formulaRepresentation");
             temp.setText(sf.getFormula());
             formulaElement.addContent(temp);
             
             temp  = new Element("serviceId");
             temp.setText(sf.getServiceId());
             formulaElement.addContent(temp);
             
             servicesElement.addContent(formulaElement);
        }

        root.addContent(servicesElement);

		 setBody(outputter.outputString(root));
		
        return getResponse();
	}
}
