/*
 * Builds the XML success bodies for group operations, using the same layout as the other views.
 * That layout is a namespaced response root, then a code element with status value, message and
 * optional deprecation notice, then a payload. registerSuccess lists the registered groups, and
 * listservicesSuccess lists the services a group may use, with limits and an authorization URL
 * keyed by group id. Both pass the serialised tree to the inherited setBody and return the
 * inherited response.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.GroupController;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.GroupLimit;

import java.util.Vector;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Group  extends View
{
     public Group(GroupController controller)
     {
          super(controller);
     }

     /**
      * Status 300. Each group becomes a group element with GroupId, GroupName and GroupDescription
      * children; these capitalised names differ from the lowercase names used elsewhere.
      */
     public Response registerSuccess(Vector<com.ibm.rita.models.standard.Group> groups)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("300");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("Groups registered successfully");
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);

          //New Content for the Groups
          Element groupsElement = new Element("groups");

          for (int x = 0; x < groups.size(); x++)
          {
               com.ibm.rita.models.standard.Group g = groups.get(x);

               Element tempGroup = new Element("group");

               // codeElement is reused as scratch after the real code element was attached, so the
               // status block stays intact. The StringBuilder turns the id into text.
               codeElement = new Element("GroupId");
               codeElement.setText(new StringBuilder().append(g.getId()).toString());
               tempGroup.addContent(codeElement);

               codeElement = new Element("GroupName");
               codeElement.setText(g.getName());
               tempGroup.addContent(codeElement);

               codeElement = new Element("GroupDescription");
               codeElement.setText(g.getDescription());
               tempGroup.addContent(codeElement);

               groupsElement.addContent(tempGroup);
          }

          root.addContent(groupsElement);

          setBody(outputter.outputString(root));

          return getResponse();
     }

     /**
      * Returns status 220, the same value as the consumer listing; only the message text and the
      * gid segment in authUrl differ.
      */
     public Response listservicesSuccess(int gid, Vector<GroupLimit> limits, String url)
     {
          XMLOutputter outputter = new XMLOutputter();
          Element root = new Element("response", "rita", "http://localhost/rita/api/1.0");
          Element codeElement = new Element("code");
          Element temp = null;

          temp = new Element("value");
          temp.setText("220");
          codeElement.addContent(temp);

          temp = new Element("message");
          temp.setText("List of authorized services for group retrieved successfully");
          codeElement.addContent(temp);

          if (controller.isDepreciated())
          {
        	    temp = new Element("notice");
        	    temp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
        	    codeElement.addContent(temp);
          }

          root.addContent(codeElement);


          Element servicesElement = new Element("services");


          for (int x = 0; x < limits.size(); x++)
          {
               GroupLimit limit = limits.get(x);

               limit.hasAccess();
               // A new Service is built from each limit's service id to supply the name and key
               // children.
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
               // For example, base "U", service "S1" and gid 3 give "U/sid/S1/gid/3".
               temp.setText(url+"/sid/"+s.getServiceId()+"/gid/"+gid);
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
}
