/*
 * Passes its controller to View and defines no response methods of its own.
 */
package com.ibm.rita.view;

import com.ibm.rita.controllers.PluginController;

public class Plugin extends View
{
     public Plugin(PluginController controller)
     {
          super(controller);
     }
}
