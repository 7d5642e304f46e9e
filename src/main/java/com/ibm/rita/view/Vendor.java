/*
 * Builds XML responses for vendor calls, each starting from View.success with a code in the 100s.
 * Calls that return a key go through keyResponse. The list calls wrap each item in its own element
 * under one container. An empty list still gives the success code with an empty container.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.VendorController;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.Consumer;
import com.ibm.rita.models.standard.Group;
import com.ibm.rita.models.standard.Service;

import java.util.Vector;

import org.jdom.Element;

/**
 * View for vendor endpoints; codes 100 to 199.
 */
public class Vendor extends View
{
     public Vendor(VendorController controller)
     {
          super(controller);
     }

     public Response registerSuccess(String vpk)
     {
          // Register, auth and password update all return the vendor key, differing only in code
          // and message.
          return keyResponse("100", "Vendor registered successfully", vpk);
     }

     public Response authSuccess(String vpk)
     {
          return keyResponse("110", "Vendor authenticated successfully", vpk);
     }

     public Response updatePasswordSuccess(String vpk)
     {
          return keyResponse("160", "Vendor password updated successfully", vpk);
     }

     /**
      * Returns code 120. Each service carries its name, key, description and a sample record
      * log url with its fields.
      */
     public Response listservicesSuccess(Vector<Service> services, String recordLogUrl)
     {
          Element root = success("120", "List of services retrieved successfully");
          // Reuses the offering view's static builder, so both views give the same service layout
          // and sample url.
          root.addContent(com.ibm.rita.view.Service.servicesElement(services, recordLogUrl));
          return respond(root);
     }

     /**
      * Returns code 130, one consumer element per consumer.
      */
     public Response listconsumersSuccess(Vector<Consumer> consumers)
     {
          Element root = success("130", "List of consumers retrieved successfully");
          Element consumersElement = new Element("consumers");
          for (int x = 0; x < consumers.size(); x++)
          {
               Consumer c = consumers.get(x);
               Element consumer = new Element("consumer");
               consumer.addContent(element("cid", c.getConsumerId()));
               consumer.addContent(element("name", c.getName()));
               consumer.addContent(element("email", c.getEmail()));
               // The group id is sent as text by concatenation.
               consumer.addContent(element("groupId", c.getGroupId()+""));
               consumersElement.addContent(consumer);
          }
          root.addContent(consumersElement);
          return respond(root);
     }

     /**
      * Returns code 140, one group element per group.
      */
     public Response listgroupsSuccess(Vector<Group> groups)
     {
          Element root = success("140", "List of groups retrieved successfully");
          Element groupsElement = new Element("groups");
          for (int x = 0; x < groups.size(); x++)
          {
               Group g = groups.get(x);
               Element group = new Element("group");
               // Group children use capitalized names, unlike the lowercase consumer children
               // above, so clients must match them exactly.
               group.addContent(element("GroupId", g.getId()+""));
               group.addContent(element("GroupName", g.getName()));
               group.addContent(element("GroupDescription", g.getDescription()));
               groupsElement.addContent(group);
          }
          root.addContent(groupsElement);
          return respond(root);
     }

     public Response deleteSuccess()
     {
          return respond(success("150", "Vendor deleted successfully"));
     }

     /**
      * Shared by the three key-returning calls: it adds a vpk child under the success root and
      * serializes it.
      */
     private Response keyResponse(String code, String message, String vpk)
     {
          Element root = success(code, message);
          root.addContent(element("vpk", vpk));
          return respond(root);
     }
}
