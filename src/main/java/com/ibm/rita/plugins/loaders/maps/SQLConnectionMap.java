/*
 * Parses JSON connection settings once at construction and hands out the driver class, URL,
 * credentials and consumer query from the parsed object.
 */
package com.ibm.rita.plugins.loaders.maps;

import com.ibm.json.java.JSONObject;

/*
 * Our supported DB drivers. 
 * 
 * connectionInfo is stored in JSONobjcet format:
 * 
 * {
 * 	"dbType":"mysql",
 *  "url":"jdbc.mysql://localhost:3306/ritadb?autoReconnect=true",
 *  "username":"<username>",
 *  "password":"<password>",
 *  "consumerQuery":"SELECT * FROM messageDeliveryView"
 * }
 */
public class SQLConnectionMap {
	
	private String connectionInfo = "";
	private JSONObject mapped;
	
	public final static String MYSQL = "mysql";
	public final static String MYSQL_DRIVER = "com.mysql.jdbc.Driver";

	public final static String DB2 = "db2";
	public final static String DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";

	public SQLConnectionMap(String info){
		
		connectionInfo = info;
		prepare();
		
	}
	
	public void prepare(){
		
		try {
			// A parse failure is only printed, leaving mapped null, so every getter then throws
			// NullPointerException.
			mapped = (JSONObject) JSONObject.parse(connectionInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public String getDriver(){
		
		// Any dbType other than the MySQL value selects the DB2 driver; a missing dbType throws
		// NullPointerException.
		if(((String)mapped.get("dbType")).equals(SQLConnectionMap.MYSQL))
			return SQLConnectionMap.MYSQL_DRIVER;
		else
			return SQLConnectionMap.DB2_DRIVER;
	}
	
	public String getUrl(){
		// Getters return null for absent keys and throw ClassCastException for non-string values.
		return (String) mapped.get("url");
	}
	
	public String getUsername(){
		return (String) mapped.get("username");
	}
	
	public String getPassword(){
		return (String) mapped.get("password");
	}
	
	public String getConsumerQuery(){
		return (String) mapped.get("consumerQuery");
	}
	
}
