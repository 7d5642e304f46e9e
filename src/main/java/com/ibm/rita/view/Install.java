/*
 * Unlike the other views, these methods set the response type to text and send a fixed install
 * success or failure string, with no XML and no deprecation notice.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.InstallController;
import com.ibm.rita.framework.models.objects.Response;

public class Install extends View
{
     public Install(InstallController controller)
     {
          super(controller);
     }
     
     public Response installSuccess()
     {
          setBody("Install Successful");
          setType("text");
          
          return getResponse();
     }
     
     public Response installFailure()
     {
          setBody("Install Failure");
          setType("text");
          
          return getResponse();          
     }
}
