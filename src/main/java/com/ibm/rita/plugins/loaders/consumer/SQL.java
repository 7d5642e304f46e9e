package com.ibm.rita.plugins.loaders.consumer;

import com.ibm.rita.data.Database;
import com.ibm.rita.data.TempConnectionDriver;
import com.ibm.rita.plugins.loaders.Loader;
import com.ibm.rita.plugins.loaders.maps.SQLConnectionMap;
import com.ibm.rita.plugins.loaders.maps.SQLSchemaMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Each result row becomes one consumer, registered for the single service sid with an optional
 * limit.
 */
public class SQL implements Loader {

	private SQLConnectionMap connMap;
	private SQLSchemaMap schemaMap;
	private String sid;
	private String limitType;
	private String limitValue;
	
	/*
	 * The connection info and the schema map are given in JSON form.
	 */
	public SQL(String info, String sqlMap, String key, String ltype, String lvalue){
		
		connMap = new SQLConnectionMap(info);
		schemaMap = new SQLSchemaMap(sqlMap);
		sid = key;
		limitType = ltype;
		limitValue = lvalue;
		
	}

	
	/*
	 * Executes the plugin.
	 * 
	 * Output: XML data representing consumers who will be notified.
	 */
	@Override
	public String execute() {
		Connection conn = null;
		try {
			
			//reads the name and email columns by their mapped names
			
			conn = new TempConnectionDriver(connMap).getConnection();
			// The query text comes from the connection JSON, and columns are read by the labels in
			// the schema map.
			ResultSet rs = Database.queryTempConnection(conn, connMap.getConsumerQuery());
			StringBuffer content = new StringBuffer();				
				
			content.append("<ConsumerRegistration>");
			while(rs.next()){		
				
				content.append("<consumer>");
				
				//parse consumer record
				content.append("<Name>"+escape(rs.getString(schemaMap.getMappedConsumerName()))+"</Name>");
				content.append("<Email>"+escape(rs.getString(schemaMap.getMappedConsumerEmail()))+"</Email>");
				
				//parse service record... ONLY ONE
				content.append("<Services>");
				content.append("<service>");
		
				// Every consumer gets the same service key.
				content.append("<Key>"+escape(sid)+"</Key>");
					
				//parse limit record
				if(limitType!=null&&limitValue!=null&&!limitType.equals("")&&!limitValue.equals("")){
					content.append("<Limit>");
					content.append("<Type>"+escape(limitType)+"</Type>");
					content.append("<Value>"+escape(limitValue)+"</Value>");
					content.append("</Limit>");
				}
				
				content.append("</service></Services>");
				
				content.append("</consumer>");
				
			}			
			content.append("</ConsumerRegistration>");
			
			return content.toString();
			
		} catch (SQLException e) {
			// Query failures return null instead of partial XML.
			e.printStackTrace();
			return null;
		} finally {
			// closing the connection closes its result set too
			try { if(conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
		
	}
	
	//escapes XML special characters; null is passed through
	private static String escape(String value){
		if(value==null)
			return null;
		// The ampersand is replaced first so that entities added by later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
