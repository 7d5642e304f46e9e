package com.ibm.rita.view;

import com.ibm.rita.controllers.DefaultController;
import com.ibm.rita.framework.models.objects.Response;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Base of every view: it holds the controller and the one Response the view fills.
 */
public class View
{
     protected DefaultController controller;

     private Response response = new Response();

     public View(DefaultController controller)
     {
          this.controller = controller;
     }

     public void setBody(String body)
     {
          response.setBody(body);
     }

     public void setType(String type)
     {
          response.setType(type);
     }

     public Response getResponse()
     {
          return response;
     }

     /**
      * The XML error body that Error.build makes for the code.
      */
     public Response error(int errorCode)
     {
          return new Error(controller).build(errorCode);
     }

     /**
      * A "response" root in the rita namespace holding the code block: value, message and,
      * for a deprecated endpoint, the notice.
      */
     protected Element success(String value, String message)
     {
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = new Element("value");
          temp.setText(value);
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText(message);
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
               temp = new Element("notice");
               temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
               codeElement.addContent(temp);
          }

          root.addContent(codeElement);
          return root;
     }

     /**
      * Sets the serialized root as the body and returns the response.
      */
     protected Response respond(Element root)
     {
          setBody(new XMLOutputter().outputString(root));
          return getResponse();
     }

     /**
      * A child element holding text.
      */
     protected static Element element(String name, String text)
     {
          Element e = new Element(name);
          e.setText(text);
          return e;
     }
}
