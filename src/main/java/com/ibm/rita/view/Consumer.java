/*
 * Turns consumer-related controller outcomes into XML success bodies for the API. Each public
 * method builds a JDOM tree in the same order: a response root in the rita namespace, a code child
 * holding a numeric status value and a message, an optional notice when the controller reports a
 * deprecated endpoint, and then any method-specific payload. The tree is serialised with
 * XMLOutputter and passed to the inherited setBody, and the method returns the inherited
 * getResponse() result. Every method reads the controller supplied through the constructor.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.ConsumerController;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.ConsumerLimit;

import java.util.Vector;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Consumer extends View
{
     /**
      * Passes the controller up to View, where each method's isDepreciated and getParam calls read
      * it.
      */
     public Consumer(ConsumerController controller)
     {
          super(controller);
     }

     /**
      * Reports status 200 and lists the consumers in vector order. Each one gets cid, name, email
      * and groupId children, and an empty vector still yields an empty consumers element.
      */
     public Response registerSuccess(Vector<com.ibm.rita.models.standard.Consumer> cons)
     {
          XMLOutputter outputter = new XMLOutputter();
          // Only the root carries the rita prefix and namespace; every child below is created
          // without a namespace.
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          // temp is reused for each child, but each instance is attached before the variable is
          // reassigned, so earlier children stay in the tree.
          temp = new Element("value");
          temp.setText("200");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Consumer registered successfully");
          codeElement.addContent(temp);

          // The notice goes inside the code element, after value and message, and quotes the
          // request's fullpath parameter so the client sees which endpoint it called.
          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: " +controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);

          //New Content for the Consumers
          Element consumersElement = new Element("consumers");

          for (int x = 0; x < cons.size(); x++)
          {
               com.ibm.rita.models.standard.Consumer c = cons.get(x);

               Element tempConsumer = new Element("consumer");

               // codeElement is reused here as a scratch variable. The real code element was
               // already attached to root, so reassigning the variable leaves the status block
               // unchanged. Appending an empty string turns the id into its string form.
               codeElement = new Element("cid");
               codeElement.addContent(c.getConsumerId()+"");
               tempConsumer.addContent(codeElement);

               codeElement = new Element("name");
               codeElement.addContent(c.getName());
               tempConsumer.addContent(codeElement);

               codeElement = new Element("email");
               codeElement.addContent(c.getEmail());
               tempConsumer.addContent(codeElement);

               codeElement = new Element("groupId");
               codeElement.addContent(c.getGroupId()+"");
               tempConsumer.addContent(codeElement);

               consumersElement.addContent(tempConsumer);				
          }

          root.addContent(consumersElement);



          setBody(outputter.outputString(root));

          return getResponse();
     }

     /**
      * Reports status 210 for an authorized consumer. Unless the metric type is the sentinel "-1",
      * it also appends the metric key and usage count as two extra children of the root, after the
      * code element.
      */
     public Response authSuccess(String consumerMetricType, String consumerMetricKey, int totalUsed)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("210");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Consumer authorized for service use");
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);


          // equals is called on consumerMetricType itself, so a null type throws
          // NullPointerException rather than being treated like "-1".
          if (!consumerMetricType.equals("-1"))
          {
               // The metric type becomes the element name, so it must be a legal XML name or JDOM
               // throws IllegalNameException. With type "calls", key "k1" and totalUsed 7, the
               // root gains <calls>k1</calls> followed by <used>7</used>.
               codeElement = new Element(consumerMetricType);
               codeElement.addContent(consumerMetricKey);
               root.addContent(codeElement);

               codeElement = new Element("used");
               // The StringBuilder turns the int into decimal text, so 7 becomes "7".
               codeElement.addContent(new StringBuilder().append(totalUsed).toString());
               root.addContent(codeElement);
          }

          setBody(outputter.outputString(root));

          return getResponse();
     }

     /**
      * Produces only the status block: value 230, a fixed message and the optional notice, with no
      * payload.
      */
     public Response deleteSuccess()
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("230");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Consumer deleted successfully");
          codeElement.addContent(temp);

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

     /**
      * Reports status 220 and adds one service element per limit, in vector order. Each element
      * combines the Service built from the limit's service id with the limit's type, usage and
      * allowance.
      */
     public Response listservicesSuccess(String appKey, Vector<ConsumerLimit> limits, String url)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("220");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("List of authorized services for consumer retrieved successfully");
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: " +controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);


          Element servicesElement = new Element("services");


          for (int x = 0; x < limits.size(); x++)
          {
               ConsumerLimit limit = limits.get(x);

               limit.hasAccess();
               // A new Service is constructed from each limit's service id, and its name and id
               // fill the name and key children.
               com.ibm.rita.models.standard.Service s = new com.ibm.rita.models.standard.Service(limit.getServiceId());

               Element tempService = new Element("service");

               temp = null;
               temp = new Element("name");
               temp.setText(s.getName());
               tempService.addContent(temp);

               temp = new Element("key");
               temp.setText(s.getServiceId());
               tempService.addContent(temp);

               temp = new Element("authUrl");
               // The auth URL joins the base URL, the service id and the consumer's app key with
               // fixed path segments. For example, base "U", service "S1" and key "K" give
               // "U/sid/S1/cid/K".
               temp.setText(url+"/sid/"+s.getServiceId()+"/cid/"+appKey);
               tempService.addContent(temp);

               temp = new Element("limitBy");
               temp.setText(limit.getType());
               tempService.addContent(temp);

               temp = new Element("totalUsed");
               // totalUsed is converted to text from the used count, while totalAvailable is
               // written from getValue as returned.
               temp.setText(new StringBuilder().append(limit.getUsed()).toString());
               tempService.addContent(temp);

               temp = new Element("totalAvailable");
               temp.setText(limit.getValue());
               tempService.addContent(temp);

               servicesElement.addContent(tempService);
          }

          root.addContent(servicesElement);

          setBody(outputter.outputString(root));

          return getResponse();
     }

     /**
      * Reports status 240 with a message naming both sides, with no payload. For example, consumer
      * "C1" and service "S1" give "Removed access for C1 from S1".
      */
     public Response removeServiceSuccess(com.ibm.rita.models.standard.Consumer c, com.ibm.rita.models.standard.Service s)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("240");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Removed access for "+c.getName() +" from "+s.getName());
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: " +controller.getParam("fullpath") +".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);

          setBody(outputter.outputString(root));

          return getResponse();
     }

     /**
      * Same shape as removeServiceSuccess, but with status 250 and the group's name in place of
      * the service's.
      */
     public Response removeGroupSuccess(com.ibm.rita.models.standard.Consumer c, com.ibm.rita.models.standard.Group g)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("250");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Removed access for "+c.getName() +" from "+g.getName());
          codeElement.addContent(temp);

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
