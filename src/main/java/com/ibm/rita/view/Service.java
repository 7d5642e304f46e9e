/*
 * Builds XML responses for offering calls. Each method starts a root with the code block from
 * View.success, adds its own children, then serializes it through respond. valueJsonSuccess
 * instead writes JSON text directly into the body. servicesElement is static and also used by the
 * vendor view.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.OfferingController;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.CDRElement;
import com.ibm.rita.models.standard.Formula;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;
import org.json.JSONObject;

/**
 * View for offering endpoints (and the deprecated service ones); codes 500 to 599 and 600
 * for the formula listing.
 */
public class Service extends View
{
     public Service(OfferingController controller)
     {
          super(controller);
     }

     /**
      * Returns code 500 with the registered services.
      */
     public Response registerSuccess(Vector<com.ibm.rita.models.standard.Service> services, String recordLogUrl)
     {
          // Register and edit both answer code 500; only the message tells them apart.
          Element root = success("500", "Offerings registered successfully");
          root.addContent(servicesElement(services, recordLogUrl));
          return respond(root);
     }

     public Response editSuccess()
     {
          return respond(success("500", "Offering updated successfully"));
     }

     public Response deleteSuccess()
     {
          return respond(success("510", "Offering deleted successfully"));
     }

     /**
      * Returns code 550 with one field element per record field, for example
      * &lt;field type="string" required="false"&gt;ip&lt;/field&gt;.
      */
     public Response listElementsResponse(String sid, Vector<CDRElement> elements)
     {
          Element root = success("550", "Offering fields retrieved successfully");
          Element fields = new Element("fields");
          fields.setAttribute("sid", sid);
          for (int x = 0; x < elements.size(); x++)
          {
               CDRElement e = elements.get(x);
               Element field = element("field", e.getName());
               field.setAttribute("type", e.getType());
               // The flag is written as the text "true" or "false" by string concatenation.
               field.setAttribute("required", e.isRequired()+"");
               fields.addContent(field);
          }
          root.addContent(fields);
          return respond(root);
     }

     public Response pruneSuccess(int removed)
     {
          Element root = success("570", "Offering records pruned successfully");
          // The count is sent as text, so zero removed still gives a removed element holding "0".
          root.addContent(element("removed", removed+""));
          return respond(root);
     }

     /**
      * Returns code 600 with each formula's id and name.
      */
     public Response listFormulasResponse(Vector<Formula> formulas)
     {
          Element root = success("600", "Offering formulas retrieved successfully");
          Element formulasElement = new Element("formulas");
          for (int x = 0; x < formulas.size(); x++)
          {
               Formula f = formulas.get(x);
               Element formula = new Element("formula");
               formula.addContent(element("id", f.getFormulaId()+""));
               formula.addContent(element("name", f.getFormulaName()));
               formulasElement.addContent(formula);
          }
          root.addContent(formulasElement);
          return respond(root);
     }

     /**
      * Returns code 560 with one value element per key.
      */
     public Response valueSuccess(Hashtable<String,Integer> values)
     {
          Element root = success("560", "Offering value computed successfully");
          Element valuesElement = new Element("values");
          // Hashtable gives no fixed key order, so the value elements can come out in any order.
          Enumeration<String> keys = values.keys();
          while (keys.hasMoreElements())
          {
               String key = keys.nextElement();
               Element value = element("value", values.get(key)+"");
               value.setAttribute("key", key);
               valuesElement.addContent(value);
          }
          root.addContent(valuesElement);
          return respond(root);
     }

     /**
      * The values as JSON text, one row per key, laid out as analyze's JSON export:
      * [{"sid": "...", "&lt;key&gt;": "...", "value": n}].
      */
     public Response valueJsonSuccess(com.ibm.rita.models.standard.Service s, String key, Hashtable<String,Integer> values)
     {
          // With no key name the column is called "key".
          String name = (key != null) ? key : "key";
          StringBuffer sb = new StringBuffer("[\n");
          Enumeration<String> keys = values.keys();
          while (keys.hasMoreElements())
          {
               String k = keys.nextElement();
               sb.append("\t{\"sid\": \""+s.getServiceId()+"\", "+JSONObject.quote(name)+": "+JSONObject.quote(k)+", \"value\": "+values.get(k)+"}");
               // A comma goes only between rows, so the last row ends with a bare newline; an
               // empty table gives "[\n]".
               sb.append(keys.hasMoreElements() ? ",\n" : "\n");
          }
          sb.append("]");
          setBody(sb.toString());
          // The body is JSON rather than XML, so the type is set here, which respond never does.
          setType("text");
          return getResponse();
     }

     public Response lookupSIDSuccess(String sid, String name)
     {
          Element root = success("580", "Offering found");
          root.addContent(element("sid", sid));
          root.addContent(element("name", name));
          return respond(root);
     }

     /**
      * One service element per service with its name, key, description and a sample record
      * log url, such as url/sid/&lt;key&gt;/ip/timestamp/.
      */
     static Element servicesElement(Vector<com.ibm.rita.models.standard.Service> services, String recordLogUrl)
     {
          Element servicesElement = new Element("services");
          for (int x = 0; x < services.size(); x++)
          {
               com.ibm.rita.models.standard.Service s = services.get(x);
               Element service = new Element("service");
               service.addContent(element("name", s.getName()));
               service.addContent(element("key", s.getServiceId()));
               service.addContent(element("description", s.getDescription()));
               // The sample is plain concatenation: base url, "/sid/", the service id, then the
               // service's own sample text. With sample "/ip/" and id "abc" it becomes
               // base+"/sid/abc/ip/".
               service.addContent(element("sample", recordLogUrl+"/sid/"+s.getServiceId()+s.getSample()));
               servicesElement.addContent(service);
          }
          return servicesElement;
     }
}
