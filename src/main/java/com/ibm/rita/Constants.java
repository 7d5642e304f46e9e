/*
 * Shared constants for the whole program: request parameter names (the _API prefix), database
 * table and column names (each _...Table followed by its columns), element type names, data
 * separators and permission levels. Several constants share a value. For example,
 * _APIserviceFormulaId and _APIformulaId are both "fid", and the vendor and consumer name and
 * email parameters match, so one request field can satisfy either lookup. AnalyzeController
 * compares element types against the _type constants. It reads its request parameters by literal
 * strings that equal values here, so renaming a value here does not change which parameter those
 * controllers accept.
 */
package com.ibm.rita;

public class Constants {

	
	/**
	 * Two separator markers, one for data entries and one for columns; neither literal occurs
	 * inside the other.
	 */
	public static final String DELIMITER = "@ritadata@";
	public static final String COL_DELIMITER = "@ritadatacolumn@";

	/**
	 * Numeric permission levels, with ADMIN as the higher value.
	 */
	public static final int ADMIN = 1;
	public static final int USER = 0;


	/**
	 * Names for deployment environments and for two database layouts, held as plain strings.
	 */
	public static final String _tomcat = "tomcat";
	public static final String _was = "was";
	public static final String _wasce = "wasce";
	public static final String _mhub = "mashuphub";
	public static final String _test = "test";
	public static final String _dbType1 = "traditional";
	public static final String _dbType2 = "modified";


	/**
	 * Identifiers for the supported database kinds.
	 */
	public static final String DB2 = "db2";
	public static final String IDS = "ids";
	public static final String MYSQL = "mysql";
	
	/**
	 * Vendor request parameters; "vpk" here is also the literal that AnalyzeController reads as
	 * the vendor key.
	 */
	public static final String _APIvenderPrivateKey = "vpk";
	public static final String _APIvenderName = "name";
	public static final String _APIvenderPass = "password";
	public static final String _APIvenderNewPass = "newpassword";
	public static final String _APIvenderEmail = "email";
	
	public static final String _APIserviceKey = "sid";
	public static final String _APIserviceXML = "offeringxml";
	public static final String _APIserviceFormulaXML = "formulaxml";
	public static final String _APIserviceFormulaId = "fid";
	public static final String _APIserviceElementType = "type";
	public static final String _APIserviceName = "servicename";
	public static final String _APIserviceDateField = "datefield";
	public static final String _APIservicePruneStart = "start";
	public static final String _APIserviceAdvancedLimitXML = "advancedLimitXML";
	/**
	 * Unlike its neighbours this has no _API prefix, although it sits among the service
	 * parameters.
	 */
	public static final String _serviceRequired = "required";
	

	
	public static final String _APIconsumerId = "cid";
	public static final String _APIconsumerXML = "consumerxml";
	public static final String _APIconsumerName = "name";
	public static final String _APIconsumerEmail = "email";
	public static final String _APIconsumerGroupId = "groupId";
	public static final String _APIconsumerSizeLimit = "size";
	public static final String _APIconsumerHitLimit = "hits";
	
	public static final String _APIgroupId = "gid";
	public static final String _APIgroupXML = "groupxml";
	
	public static final String _APIformulaId = "fid";
	public static final String _APIformulaXML = "formulaxml";

	public static final String _APIvalueKey = "key";
	public static final String _APIvalueValue = "value";
	
	/**
	 * Export options for the Analyze API; AnalyzeController reads "format", "combine" and
	 * "limitBy" by literal names.
	 */
	public static final String _APIdataFormat = "format";
	public static final String _APIcombineData = "combine";
	public static final String _APIlimitBy = "limitBy";
	

	
	/**
	 * Vendor table and its columns; the vendor key column is named "vkey", while the matching
	 * request parameter is "vpk".
	 */
	public static final String _venderTable = "mmms_venders";
	public static final String _venderId = "id";
	public static final String _venderName = "name";
	public static final String _venderEmail = "email";
	public static final String _venderPass = "pass";
	public static final String _venderKey = "vkey";
	public static final String _venderPerm = "permissions";
	
	public static final String _serviceTable = "mmms_services";
	public static final String _serviceName = "name";
	public static final String _serviceVenderId = "vid";
	public static final String _serviceKey = "sid";
	public static final String _serviceFields = "rfields";
	public static final String _serviceId = "id";
	public static final String _serviceDesc = "rdesc";
	
	
	/**
	 * Per-service data rows stored as datakey/datavalue pairs with a record id; only the timestamp
	 * column carries the table-style prefix.
	 */
	public static final String _serviceDataTable = "mmms_offering_data";
	public static final String _serviceDataId = "id";
	public static final String _serviceDataSid = "sid";
	public static final String _serviceDataRecordId = "recordId";
	public static final String _serviceDataCid = "cid";
	public static final String _serviceDataTimestamp = "mmms_timestamp";
	public static final String _serviceDataKey = "datakey";
	public static final String _serviceDataValue = "datavalue";

	public static final String _consumerTable = "mmms_consumers";
	public static final String _consumerId = "id";
	public static final String _consumerName = "name";
	public static final String _consumerKey = "cid";
	public static final String _consumerEmail = "email";
	public static final String _consumerVenderPrivateKey = "vpk";
	public static final String _consumerGroupId = "groupId";
	public static final String _consumerVendorConsumerId = "vcid";
	
	/**
	 * Consumer limits link a consumer key and a service id to an rlimit value, plus a separate csk
	 * column.
	 */
	public static final String _consumerLimitTable = "mmms_consumerlimits";
	public static final String _consumerLimitId = "id";
	public static final String _consumerLimitConsumerKey = "cid";
	public static final String _consumerLimitServiceId = "sid";
	public static final String _consumerLimitConsumerServiceKey = "csk";
	public static final String _consumerLimitLimit = "rlimit";

	public static final String _groupLimitTable = "mmms_grouplimits";
	public static final String _groupLimitId = "id";
	public static final String _groupLimitGroupKey = "gid";
	public static final String _groupLimitServiceId = "sid";
	public static final String _groupLimitLimit = "rlimit";
	
	
	public static final String _groupsTable = "mmms_groups";
	public static final String _groupsId = "id";
	public static final String _groupsName = "name";
	public static final String _groupsDesc = "rdesc";
	public static final String _groupsServices = "services";
	public static final String _groupsVenderKey = "vpk";

	public static final String _formulasTable = "mmms_formulas";
	public static final String _formulasId = "id";
	public static final String _formulasServiceId = "sid";
	public static final String _formulasFormula = "formula";
	public static final String _formulasName = "name";
	
	
	public static final String _depreciatedlogTable = "mmms_dlog";
	public static final String _depreciatedlogId = "id";
	public static final String _depreciatedlogVpk = "vpk";
	public static final String _depreciatedlogTimestamp = "timestamp";
	public static final String _depreciatedlogAPI = "api";
	
	/**
	 * Element type names; AnalyzeController builds column specs such as "name:int" and
	 * "name:string" with these same literals.
	 */
	public static final String _typeString = "string";
	public static final String _typeText = "text";
	public static final String _typeInteger = "int";
	public static final String _typeDecimal = "decimal";
	public static final String _typeDate = "date";

	

	
	/**
	 * Package-private accessor for the long notice text.
	 */
	static final String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}
	
}
