/*
 * Constructing it builds an internal controller engine on a fixed directory, invokes the admin
 * ping route and prints the response body.
 */
package com.ibm.rita.plugins;

import com.ibm.rita.framework.InternalControllerEngine;
import com.ibm.rita.framework.models.objects.Response;

public class Icetest {

	public Icetest(){
		
		InternalControllerEngine ice = new InternalControllerEngine("C:\\workspace\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp0\\wtpwebapps\\rita\\");
		Response r = ice.invoke("/admin/ping/pass/admin", null);
		
		System.out.println(r.getBody());
		
	}
	
}
