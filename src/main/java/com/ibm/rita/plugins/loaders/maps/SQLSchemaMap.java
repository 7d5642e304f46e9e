/*
 * Parses a JSON map definition naming the result-set columns that hold consumer id, name and
 * email, and returns those column names.
 */
package com.ibm.rita.plugins.loaders.maps;

import com.ibm.json.java.JSONObject;

public class SQLSchemaMap {

	private String mapDefinition =	"";
		
	/*   Mapped Definition:
	{
	"consumerId":"cid",
	"consumerName":"name",
	"consumerEmail":"email"
	}
	 */
	
	private JSONObject mapped;
	
	public SQLSchemaMap(String mapDef){
		
		mapDefinition = mapDef;
		prepare();
		
	}
	
	public void prepare(){
		
		try {
			// On a parse failure mapped stays null, so the getters throw NullPointerException.
			mapped = (JSONObject) JSONObject.parse(mapDefinition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public String getMappedConsumerId(){
		return (String) mapped.get("consumerId");
	}
	
	public String getMappedConsumerName(){
		return (String) mapped.get("consumerName");
	}
	
	public String getMappedConsumerEmail(){
		return (String) mapped.get("consumerEmail");
	}
	
}
