/*
 * Builds the XML success body for recorded data: status 400 with a fixed message, plus a notice
 * quoting the request's fullpath when the controller reports a deprecated endpoint. No payload
 * follows; the serialised tree goes to the inherited setBody, and the inherited response is
 * returned.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.RecordController;
import com.ibm.rita.framework.models.objects.Response;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Record extends View
{
     public Record(RecordController controller)
     {
          super(controller);
     }

     public Response recordSuccess()
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("400");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Data recorded successfully");
          codeElement.addContent(temp);

          // The notice is added inside the code element, after the message.
          if (controller.isDepreciated())
		{
	    	temp = new Element("notice");
	    	temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
	    	codeElement.addContent(temp);
		}

          root.addContent(codeElement);

          setBody(outputter.outputString(root));

          return getResponse();
     }


}
