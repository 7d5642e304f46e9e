/*
 * Builds the XML error body for a numeric error code. build writes the code as a value element,
 * picks a message text from a fixed switch table, adds a deprecation notice when the controller
 * reports one, and serialises the tree under an error root in the rita namespace. Unlike the
 * success views it does not extend View. It keeps the controller and a single Response created in
 * the constructor, and each build call sets the body on that same instance and returns it.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.DefaultController;
import com.ibm.rita.framework.models.objects.Response;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Error
{
     /**
      * Returns a fixed licence notice string; build does not use it.
      */
     static final String copyright()
     {
          return "\n\n"+
          "Licensed Materials - Property of Example Corp\n"+
          "Package: com.ibm.rita.data\n"+
          "(C) Copyright Example Corp. 2007. All Rights Reserved.\n"+
          "US Government Users Restricted Rights - Use, duplication or\n"+
          "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
     }

/**
 * Supplies isDepreciated and the fullpath parameter used for the notice.
 */
private DefaultController controller;

     /**
      * Created once per Error, so every build call returns this same object with its body set
      * again.
      */
     private Response response;
     
     public Error(DefaultController controller)
     {
          this.controller = controller;
          response = new Response();

     }

     /**
      * errorCode is written verbatim as the value text, so a code missing from the switch is still
      * reported. In that case the message element is added with no text.
      */
     public Response build(int errorCode)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("error", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText(errorCode+"");
          codeElement.addContent(temp);

          // The message element is created before the switch and appended after it, so each case
          // only has to set its text.
          temp = new Element("message");

          //100-199 vender specific
          //200-299 consumer specific
          //300-399 group specific
          //400-499 record specific
          //500-599 service specific
          //600-699 analytics specific
          //899 + service specific

          switch(errorCode)
          {
               // Vendor-side codes cover missing or duplicate names, private key problems, access,
               // authentication and empty listings. 199 is the general registration error for this
               // range.
               case 101:
                    temp.setText("Missing vender name parameter");
                    break;
               case 102:
                    temp.setText("Vender name already exists");
                    break;              
               case 103:
                    temp.setText("Missing password parameter");
                    break;
               case 104:
                    temp.setText("Missing email parameter");
                    break;
               case 105:
                    temp.setText("Missing vendor private key parameter");
                    break;
               case 106:
                    temp.setText("Invalid vendor private key");
                    break; 
               case 107:
                    temp.setText("Vender doesnt exist");
                    break;
               case 108:
                    temp.setText("Invalid vender name");
                    break;
               case 109:
                    temp.setText("Failed to delete vendor");
                    break;
               case 111:
                    temp.setText("Vendor lacks access");
                    break;
               case 119:
                    temp.setText("Vender authentication failed");
                    break;                     
               case 121:
                    temp.setText("No services listed for vender");
                    break;
               case 129:    
                    temp.setText("Vender MyServices failure");
                    break;
               case 131:
                    temp.setText("No consumers listed for vender");
                    break;
               case 141:
                    temp.setText("No groups listed for vender");
                    break;
               case 199:
                    temp.setText("Error registering vender");
                    break;

               // Consumer-side codes. 205 uses the same text as 301 and 503, so clients must read
               // the numeric value to tell which resource lacked cdr data.
               case 201:
                    temp.setText("Missing customer name parameter");
                    break;
               case 202:
                    temp.setText("Consumer already exists");
                    break;
               
               case 203:
                    temp.setText("Missing customer id parameter");
                    break;
               case 204:
                    temp.setText("Invalid customer id parameter");
                    break;
               case 205:
                    temp.setText("Missing cdr xml data from post");
                    break;
               case 206:
                    temp.setText("No consumers from in cdr xml");
                    break;
               case 207:
                    temp.setText("Consumer doesn't exist");
                    break;
               case 208:
                    temp.setText("Missing customer email");
                    break;
               case 209:
                    temp.setText("Error registering consumer");
                    break;
               // 210 reports a partial outcome: the customer is registered, but not to the
               // requested services. The consumer success view also sends value 210 for
               // authorization, so clients have to check whether the root is error or response.
               case 210:
                    temp.setText("Customer registered to system.  " +
                              "Customer could not be registered to given service(s): service(s) not found.");
                    break;
               case 211:
                    temp.setText("Consumer not authorized for service use");
                    break;
               
               case 239:
                    temp.setText("Error deleting consumer");
                    break;
               case 299:
                    temp.setText("Error registering customer to service");
                    break;

               // Group codes; 304 and 305 cover consumer associations, while 329 and 399 cover
               // delete and save failures.
               case 301:
                    temp.setText("Missing cdr xml data from post");
                    break;
               case 302:
                    temp.setText("No groups found in cdr xml");
                    break;
               case 303:
                    temp.setText("Missing group id");
                    break;

               case 304:
                    temp.setText("Error removing consumer association to group");
                    break;
               
               case 305:
                    temp.setText("Error retrieving consumers for group");
                    break;
               
               case 329:
                    temp.setText("Error deleting group");
                    break;
               
               case 399:
                    temp.setText("Error saving groups");
                    break;

               case 401:
                    temp.setText("Incorrect parameters");
                    break;

               // The 255 limit appears only in this message text; build does not enforce it.
               case 402:
                    temp.setText("String parameter larger than max possible, 255.");
                    break;
               
               case 403:
                    temp.setText("Value passed did not match expected metric type.");
                    break;
               
               case 499:
                    temp.setText("Error recording data");
                    break;

               // Service codes; 502 and 505 both describe an invalid service id with slightly
               // different wording.
               case 501:
                    temp.setText("Missing service ID parameter");
                    break;
               
               case 502:
                    temp.setText("Invalid service ID parameter");
                    break;
               
               case 503:
                    temp.setText("Missing cdr xml data from post");
                    break;
               
               case 504:
                    temp.setText("Missing Service Key");
                    break;
               
               case 505:
                    temp.setText("Invalid service ID");
                    break;

               case 506:
                    temp.setText("No services found in cdr xml");
                    break;
               
               case 507:
                    temp.setText("Failed to update cdr information for service");
                    break;
               
               case 519:
                    temp.setText("Error deleting service");
                    break;

               // The 53x and 56x codes concern formulas: missing or empty formula xml, bad formula
               // ids, custom-key values, grouping elements and stored formula format.
               case 533:
                    temp.setText("Missing formula xml data from post");
                    break;

               case 536:
                    temp.setText("No formulas found in formula xml");
                    break;

               case 541:
                    temp.setText("Service not found");
                    break;
               
               case 561:
                    temp.setText("Missing formula id parameter");
                    break;
               
               case 562:
                    temp.setText("Invalid formula id parameter");
                    break;
               
               case 563:
                    temp.setText("Missing value parameter when valuing by custom key");
                    break;
               
               case 564:
                    temp.setText("Given grouping element is not an appropriate (non-numeric) cdr element");
                    break;
               
               case 565:
                    temp.setText("No formulas for this service");
                    break;
               
               case 566:
                    temp.setText("Problem computing value");
                    break;
               
               case 567:
                    temp.setText("Invalid stored formula format");
                    break;
               
               case 568:
                    temp.setText("Given vender ID doesn't match the service's vender ID");
                    break;

               case 599:
                    temp.setText("Error saving services");
                    break;

               // Analytics codes, covering missing vendor data, wrong keys and empty service,
               // group or consumer listings.
               case 601:
                    temp.setText("No vender information found");
                    break;

               case 602:
                    temp.setText("Incorrect vender key");
                    break; 

               case 619:
                    temp.setText("No services available");
                    break;

               case 628:
                    temp.setText("No groups listed");
                    break;
               
               case 629:
                    temp.setText("No consumers listed");
                    break;

               case 699:
                    temp.setText("Error requesting analytics");
                    break;
               
               // Codes 801 and 899 concern service registration, above the 600s analytics range.
               case 801:
                    temp.setText("No services found in CDR");
                    break;

               case 899:
                    temp.setText("Error registering service");
                    break;

               // 998 marks an endpoint that exists but is inactive, and 999 one that is not
               // recognised at all.
               case 998:
                    temp.setText("Inactive Endpoint");
                    break;
               
               case 999:
                    temp.setText("Invalid Endpoint");
                    break;

          }

          codeElement.addContent(temp);
          
  		// The notice is placed inside the code element after the message, matching the success
  		// views.
  		if (controller.isDepreciated())
		{
	    	temp = new Element("notice");
	    	temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
	    	codeElement.addContent(temp);
		}

          root.addContent(codeElement);

          response.setBody(outputter.outputString(root));

          return response;
     }
}
