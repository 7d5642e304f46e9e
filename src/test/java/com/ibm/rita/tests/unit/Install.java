/*
 * Drops the vendor table and runs the install controller. It checks that an admin row is created
 * with permissions 1 and that a second install is refused.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.tests.DataGenerator;
import com.ibm.rita.tests.RitaTest;

import java.sql.ResultSet;

public class Install extends RitaTest{

	public void testInit() throws Exception{
		DataGenerator.update("DROP TABLE mmms_venders");
		// Clears the installed flag so the controller will run again after setUp.
		com.ibm.rita.data.Config.installed = false;
		
		Response response = ice.invoke("/install/init", null);
		assertEquals("Install Successful", response.getBody());
		ResultSet rs = DataGenerator.query("SELECT permissions FROM mmms_venders WHERE name = 'admin'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		
		// once installed the controller is inactive
		response = ice.invoke("/install/init", null);
		assertTrue(response.getBody().contains("<value>998</value>"));
	}
}
