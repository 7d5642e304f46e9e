/*
 * Wraps one service record: its name, vendor key, service id, description and list of CDR
 * elements, held in the model object s, plus a per-service data table named by
 * Database.buildServiceTableName. The constructors either create the table and the mmms_services
 * row, load an existing service from the cache or database, or leave an empty shell. The _exists
 * flag turns true only once a row is found or published, and most query methods return null or
 * zero until then. Data reads build SQL from element names and pass the ResultSet to
 * combineResults, which flattens each row into one delimited string. Schema changes go through
 * updateCDR, which keeps the table columns, the rfields metadata and the cache in step.
 */
package com.ibm.rita.models.standard;

import com.ibm.rita.Constants;
import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.models.objects.AdvancedLimit;

import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Service {
	private static final Log log = LogFactory.getLog(Service.class);
	
	/**
	 * True only after the service was found in the cache or database or was published; read
	 * methods return null or zero while it is false, and delete does nothing.
	 */
	public boolean _exists;
	/**
	 * retrieve may replace this with the cached instance, so changes made through this wrapper
	 * then also show in the cached object.
	 */
	public com.ibm.rita.models.objects.Service s;
	private ModelFactory modelFactory;
	
	/**
	 * When init is true, publish creates the data table and inserts the mmms_services row, and
	 * sets _exists only if both succeed; with init false the object only holds the given values.
	 */
	public Service(String sname, String vid, String sid, Vector<CDRElement> e, String rdesc, boolean init){
		_exists = false;
		modelFactory = new ModelFactory();
		
		s = new com.ibm.rita.models.objects.Service();
		s.setName(sname);
		s.setVendorId(vid);
		s.setServiceId(sid);
		s.setElements(e);
		s.setDescription(rdesc);
		
		if (init)
			publish();
	}
	
	/**
	 * Loads the service by id through retrieve, which checks the cache before querying; _exists
	 * then reports whether it was found.
	 */
	public Service(String sid){
		_exists = false;
		modelFactory = new ModelFactory();
		
		s = new com.ibm.rita.models.objects.Service();
		s.setServiceId(sid);
		retrieve();
	}
	
	/**
	 * Empty shell with _exists false, which lookupServiceByName can fill afterward.
	 */
	public Service(){
		_exists = false;
		modelFactory = new ModelFactory();
		
		s = new com.ibm.rita.models.objects.Service();
	}
	
	// Escapes a value for use inside a single-quoted SQL literal
	private static String quote(String value){
		if (value == null)
			return null;
		// MySQL treats backslash as an escape inside string literals, so it is doubled first; then
		// each single quote is doubled, e.g. it's becomes it''s. A null value stays null and is
		// concatenated as the text null.
		if ("mysql".equals(Config.dbtype))
			value = value.replace("\\", "\\\\");
		return value.replace("'", "''");
	}
	
	// Whether the name is a column of this service's table
	private boolean isColumn(String name){
		if (name == null)
			return false;
		// cid and recordId are the two fixed columns publish adds to every service table; any
		// other name must match one of this service's elements.
		if (name.equals("cid") || name.equals("recordId"))
			return true;
		return s.getElement(name) != null;
	}
	
	public boolean lookupServiceByName(String serviceName){
		String query;
		ResultSet rs;
		
		// Fills this object from the row matched by name rather than by id, and caches it as well.
		query = "SELECT * FROM mmms_services WHERE name = '" + quote(serviceName) + "'";
		rs = Database.query(query);
		
		try {
			if (rs.next()){
				s.setName(rs.getString("name"));
				// rfields holds the element definitions joined by commas, each parsed back into a
				// CDRElement by the factory; alterOfferingColumn writes the same format.
				String[] sf = rs.getString("rfields").split(",");
				Vector<CDRElement> elements = new Vector<CDRElement>();
				for (int i = 0;i < sf.length;i++){
					elements.add(modelFactory.getCDRElementModel(sf[i]));			
				}
				s.setElements(elements);
				s.setVendorId(rs.getString("vid"));
				s.setServiceId(rs.getString("sid"));
				s.setDescription(rs.getString("rdesc"));
				
				Cache.cacheService(s);
				
				_exists = true;
			} 
		} catch (Exception e) {
			// Errors are only printed; the method then reports whatever _exists holds.
			e.printStackTrace();
		}
		
		if (_exists){
			return true;
		} else {
			return false;
		}
	}
	
	public String getName(){
		return s.getName();
	}

	public String getVendorId(){
		return s.getVendorId();
	}
	
	public String getServiceId(){
		return s.getServiceId();
	}

	public Vector<CDRElement> getCDRElements(){
		return s.getElements();
	}
	
	public Vector<CDRElement> getCDRElementsForExport(){
		return s.getElementsForExport();
	}

	public CDRElement getElement(String element_name) {
		return s.getElement(element_name);
	}
	
	public void updateElement(CDRElement toUse){
		s.updateElement(toUse);
	}
	
	public void addElement(CDRElement ne){
		s.addElement(ne);
	}
	
	public String getDescription(){
		return s.getDescription();
	}

	/**
	 * Builds a path-like template of element names in order, e.g. elements a and b give /a/b/;
	 * with no elements the result is just /.
	 */
	public String getSample(){
		Vector<CDRElement> elements = s.getElements();
		int size = elements.size();
		CDRElement e;
		String sample = "/";
		
		for (int i = 0;i < size;i++){
			e = elements.get(i);
			sample += e.getName() + "/";
		}
		
		return sample;
	}
	
	public Vector<Formula> getFormulas(){
		if (!_exists){
			return null;
		}
		
		Vector<Formula> f = new Vector<Formula>();
		
		// Each formula row for this service id becomes one Formula; an error while reading
		// discards the partial list and returns null.
		String query = "SELECT * FROM mmms_formulas WHERE sid = '" + quote(s.getServiceId()) + "'";
		ResultSet rs = Database.query(query);
		
		try {
			while (rs.next()){
				f.add(modelFactory.getFormulaModel(
						rs.getInt("id"), 
						rs.getString("formula"), 
						rs.getString("name"), 
						rs.getString("sid")));
			}
		} catch (Exception e){
			log.error("Error getting formulas for a service");
			return null;
		}
		
		return f;
	}
	
	/**
	 * Access is granted to the vendor whose key owns the service or to any vendor with ADMIN
	 * permission.
	 */
	public boolean vendorAccess(Vendor v){
		if (v.getKey().equals(s.getVendorId()) || v.getPermission()==Constants.ADMIN){
			return true;
		}
		
		return false;
	}
	
	public boolean remove(){
		return delete();	
	}
	
	/**
	 * Any element whose type is neither string nor text counts as numeric, so int, decimal and
	 * date all qualify; an unknown field returns false.
	 */
	public boolean isNumericField(String field) {
		CDRElement e = s.getElement(field);
		if (e != null && !"string".equals(e.getType()) && !"text".equals(e.getType())){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same string/text test as isNumericField, and getNonNumericElements takes the
	 * complement, so each element lands in exactly one of the two lists.
	 */
	public Vector<CDRElement> getNumericElements(){
		if (!_exists){
			return null;
		}
		
		Vector<CDRElement> returnFields;

		Vector<CDRElement> elements = s.getElements();
		
		CDRElement e;
		returnFields = new Vector<CDRElement>();
		for (int i = 0;i < elements.size();i++){
			e = elements.get(i);
			
			if (!"string".equals(e.getType()) && !"text".equals(e.getType())){
				returnFields.add(e);
			}
		}
		
		return returnFields;
	}

	public Vector<CDRElement> getNonNumericElements(){
		if (!_exists){
			return null;
		}
		
		Vector<CDRElement> returnFields;

		Vector<CDRElement> elements = s.getElements();
		
		CDRElement e;
		returnFields = new Vector<CDRElement>();
		for (int i = 0;i < elements.size();i++){
			e = elements.get(i);
			
			if ("string".equals(e.getType()) || "text".equals(e.getType())){
				returnFields.add(e);
			}
		}
		
		return returnFields;
	}
	
	public Vector<String> getCombinedServiceData(Vector<CDRElement> elements, String groupby){
		if (!_exists){
			return null;
		}
		
		// groupby must be cid, recordId or an element name before it is placed into the GROUP BY
		// clause.
		if (groupby == null || !isColumn(groupby)){
			return null;
		}
		
		String query = "SELECT ";
		
		log.debug(query.length() + "");
		String fn = null;
		for (int i=0;i<elements.size();i++){
			// "SELECT " is seven characters, so a comma goes before every field except the first:
			// fields a and COUNT(*) yield SELECT a,COUNT(*) AS count.
			if (query.length()!=7)
				query += ',';
			fn = elements.get(i).getName();
			// The alias lets combineResults read the aggregate by the label count.
			if (fn.equals("COUNT(*)"))
				fn += " AS count"; 
			query += fn;
			
		}
		
		query += " FROM " + Database.buildServiceTableName(s.getServiceId()) + " GROUP BY " + groupby;
		
		ResultSet rs = Database.query(query);
		
		return combineResults(rs,elements);
	}
	
	/**
	 * Each row becomes one string of the requested element values in order, read by column label;
	 * SQL NULL appears as the text null, and an error stops reading but keeps the rows already
	 * collected.
	 */
	private Vector<String> combineResults(ResultSet rs, Vector<CDRElement> elements){
		Vector<String> results = new Vector<String>();
		
		try {
			String s = null;
			String fn = null;
			
			while (rs.next()){
				s="";
				for (int i=0;i<elements.size();i++){
					fn = elements.get(i).getName();
					if (fn.equals("COUNT(*)"))
						fn = "count";	
					
					s = s + rs.getString(fn) + "@ritadata@";
				}
				
				// The separator @ritadata@ is ten characters, so this strips the one after the
				// last value, e.g. values 5 and x give 5@ritadata@x.
				if (s.length() > 0)
					s = s.substring(0, s.length() - 10);
				
				results.add(s);
			}
		} catch (Exception e){
			log.error("Error getting service field data "+e);
		}
		
		return results;
	}
	
	public boolean isNonNumericField(String field) {
		CDRElement e = s.getElement(field);
		if (e != null && ("string".equals(e.getType()) || "text".equals(e.getType()))){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * With export the rows come unordered; otherwise the newest records, highest recordId, come
	 * first.
	 */
	public Vector<String> getServiceData(Vector<CDRElement> elements, boolean export){
		if (!_exists){
			return null;
		}
		
		String query = "";
		if (export){
			query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId());
		} else {
			query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + " ORDER BY recordId DESC";
		}
		ResultSet rs = Database.query(query, 100);
		
		return combineResults(rs,elements);
	}
	
	public Vector<String> getServiceDataByAdvancedLimit(Vector<CDRElement> elements, Vector<AdvancedLimit> limits){
		if (!_exists){
			return null;
		}
		
		String query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + " WHERE";
		AdvancedLimit l;
		for (int i=0;i<limits.size();i++){
			l = limits.get(i);
			// A limit naming a column the service lacks rejects the whole request before any query
			// is sent.
			if (!isColumn(l.getMetric())){
				return null;
			}
			// int limits add an inclusive BETWEEN range; any other type adds a LIKE pattern from
			// the regex field, so SQL wildcards % and _ apply, not regular expressions.
			if (l.getType().equals("int")){
				query += " " + l.getMetric() + " BETWEEN " + l.getStart() + " AND " + l.getEnd() + " AND";
			} else {
				query += " " + l.getMetric() + " LIKE '" + quote(l.getRegex()) + "' AND";
			}
			
		}
		
		// Drops the trailing " AND" (four characters) left by the last limit, so all limits are
		// combined with AND.
		query = query.substring(0, query.length()-4);
		
		ResultSet rs = Database.query(query);
		
		return combineResults(rs,elements);
	}
	
	public Vector<String> getServiceDataByLimit(Vector<CDRElement> elements, String limitby, double min, double max){
		if (!_exists || !isColumn(limitby)){
			return null;
		}
		
		// min and max are concatenated as Java doubles, e.g. 1 and 10 become BETWEEN 1.0 AND 10.0,
		// an inclusive range.
		String query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + " WHERE " + limitby + " BETWEEN " + min + " AND " + max;
		ResultSet rs = Database.query(query);
		
		return combineResults(rs,elements);
	}

	public Vector<String> getServiceDataByLimit(Vector<CDRElement> elements, String limitby, String match){
		if (!_exists || !isColumn(limitby)){
			return null;
		}
		
		// match is used as a LIKE pattern, so % and _ act as wildcards.
		String query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + " WHERE " + limitby + " LIKE '" + quote(match) + "'";
		ResultSet rs = Database.query(query);
		
		return combineResults(rs,elements);
	}

	public int countHits(){
		if (!_exists){
			return 0;
		}
		
		int hits = 0;
		
		// COUNT(cid) counts rows whose cid is not null; the result is 0 when the service does not
		// exist or the query fails.
		String query = "SELECT COUNT(cid) hits FROM " + Database.buildServiceTableName(s.getServiceId());
		ResultSet rs = Database.query(query);
		
		try {
			if (rs.next()){
				hits = rs.getInt("hits");
			}
		} catch (Exception e){
			log.error("Error counting service rows");
		}
		
		return hits;
	}

	public double averageElement(String element){
		if (!_exists || !isColumn(element)){
			return 0;
		}
		
		double avg = 0.0;
		String query = "SELECT AVG(" + element + ") average FROM " + Database.buildServiceTableName(s.getServiceId());
		ResultSet rs = Database.query(query);
		
		try {
			if (rs.next()){
				// JDBC getDouble returns 0 for a SQL NULL average, as from an empty table, so 0
				// comes back then as well.
				avg = rs.getDouble("average");
			}
		} catch (Exception e){
			log.error("Error average element: "+element);
		}
		
		return avg;
	}
	
	/**
	 * fname:type is the definition string the factory parses; comparing toString of a freshly
	 * built element with the stored one detects a changed type. A changed element only rewrites
	 * rfields and leaves the table column as it is, while a new element is added as a table column
	 * first and then to rfields. The cache is refreshed only when every step succeeds, though the
	 * in-memory element list has already changed by then.
	 */
	public boolean updateCDR(String fname, String type){
		//CDR already exists?
		CDRElement e = s.getElement(fname);
		if (e != null){
			//Definition changed?
			CDRElement tmp = modelFactory.getCDRElementModel(fname + ":" + type);
			if (!tmp.toString().equals(e.toString())){
				log.debug("Updating offering column");
				//Update metadata
				updateElement(tmp);
	
				//Store new element list
				if (!alterOfferingColumn())
					return false;
			}
		} else {
			//Add new CDR to metadata
			CDRElement tmp = modelFactory.getCDRElementModel(fname + ":" + type);
			addElement(tmp);
			
			//Add new column to store new field's data
			if (!addNewOfferingColumn(tmp))
				return false;

			//Update metadata column
			if (!alterOfferingColumn())
				return false;
		}
		
		//Update cache
		Cache.cacheService(s);
		
		return true;
	}
	
	/**
	 * Rewrites rfields from the current element list, comma-joined in the format
	 * lookupServiceByName and retrieve parse; it succeeds only when exactly one mmms_services row
	 * is updated.
	 */
	public boolean alterOfferingColumn(){
		Vector<CDRElement> elements = getCDRElements();
		String query, fields = "";
		
		for (int i=0;i<elements.size();i++){
			fields += elements.get(i).toString() + ",";
		}
		if (fields.length() > 1){
			fields = fields.substring(0,fields.length()-1);
		}
		
		query = "UPDATE mmms_services SET rfields = '" + quote(fields) + "' WHERE " + "sid" + " = '" + quote(s.getServiceId()) + "'";
		
		if (Database.update(query) != 1){
			log.error("Service update failure");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes rows whose datefield value is below limit and returns the affected count from
	 * Database.update, or -1 when datefield is not a column of this service.
	 */
	public int prune(String datefield, long limit){
		if (!isColumn(datefield)){
			return -1;
		}
		String prune = "DELETE FROM " + Database.buildServiceTableName(s.getServiceId()) + " WHERE " + datefield + " < " + limit;
		return Database.update(prune);
	}
	
	//PRIVATE FUNCTIONS
	private boolean addNewOfferingColumn(CDRElement e){
		// New columns get INT for int elements and VARCHAR(255) for every other type; DB2 takes
		// the COLUMN keyword and an explicit null default. Only a -1 result counts as failure.
		String update = "ALTER TABLE " + Database.buildServiceTableName(s.getServiceId()) + " ADD ";
		
		if ("db2".equals(Database.getDBType())){
			update += "COLUMN ";
		}
		
		update += e.getName() + " ";
		
		if (e.getType().equals("int")){
			update+="INT";
		} else {
			update+="VARCHAR(255)";
		}
		
		if ("db2".equals(Database.getDBType())){
			update += " WITH DEFAULT null";
		}
		
		if (Database.update(update)==-1){
			log.error("Error altering table");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Drops the data table, then deletes the metadata row, then evicts the cached copy; true comes
	 * back only when all three succeed, and a failure part way leaves the earlier steps done.
	 */
	private boolean delete(){
		if (_exists){
			String query = "DROP TABLE " + Database.buildServiceTableName(s.getServiceId());
			int result = Database.update(query);
			if (result == -1){
				return false;
			} else {
				query = "DELETE FROM mmms_services WHERE sid = '" + quote(s.getServiceId()) + "'";
				result = Database.update(query);
				if (result == -1){
					return false;
				} else {
					//Remove from cache
					if (Cache.removeCachedService(s))
						return true;
				}
			}
		}
		return false;
	}
	
	private void retrieve(){
		String query;
		ResultSet rs;
		
		//Check cache
		com.ibm.rita.models.objects.Service tmp = Cache.getCachedService(s.getServiceId());
		// A cache hit replaces s with the cached object and skips the database.
		if (tmp != null){
			s = tmp;
			_exists = true;
		} else {
			query = "SELECT * FROM mmms_services WHERE sid = '" + quote(s.getServiceId()) + "'";
			rs = Database.query(query);
			
			try {
				if (rs.next()){
					// The service id is not read back because it was the lookup key.
					s.setName(rs.getString("name"));
					String[] sf = rs.getString("rfields").split(",");
					Vector<CDRElement> elements = new Vector<CDRElement>();
					for (int i = 0;i < sf.length;i++){
						elements.add(modelFactory.getCDRElementModel(sf[i]));
					}
					s.setElements(elements);
					s.setVendorId(rs.getString("vid"));
					s.setDescription(rs.getString("rdesc"));
					
					Cache.cacheService(s);
					
					_exists = true;
				} 
			} catch (Exception e) {
				log.error("Error getting service data "+ e);
			}
		}
	}
	
	private void publish(){
		// Columns are cid, then recordId as a generated integer key, then one per element: int and
		// date become BIGINT, text and string VARCHAR(255), decimal DECIMAL(15,5).
		String update = "CREATE TABLE " + Database.buildServiceTableName(s.getServiceId()) + " (";
		Vector<CDRElement> elements = s.getElements();
		String type = null;
		
		CDRElement e;
		int len = elements.size();
		String update_fields = "";
		for (int j=0;j<len;j++){
			e = elements.get(j);
			if (e.getType().equals("int")){
				type = " BIGINT, ";
			} else if (e.getType().equals("text") || e.getType().equals("string")){
				type = " VARCHAR(255), ";
			} else if (e.getType().equals("decimal")){
				type = " DECIMAL(15,5), ";
			} else if (e.getType().equals("date")){
				type = " BIGINT, ";
			}
			update_fields+=Database.buildServiceColumnNames(e.getName()) + type;
		}
		// Trims the ", " after the last element column.
		if (update_fields.length() > 2){update_fields=update_fields.substring(0, update_fields.length()-2);}		
		
		update += Database.buildServiceColumnNames("cid") + " VARCHAR(255), ";
		update += Database.buildServiceColumnNames("recordId");
		// MySQL uses AUTO_INCREMENT; other databases get the standard identity syntax.
		if (Config.dbtype.equals("mysql")){
			update += " INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, ";
		} else {
			update += " INTEGER NOT NULL GENERATED BY DEFAULT AS IDENTITY, ";
		}
		update += update_fields;
		update += ")";
		
		int result = Database.update(update);
		if (result == -1){
			return;
		} else {
			// The metadata row is inserted only after the table was created, and _exists becomes
			// true only when exactly one row is inserted.
			update = "INSERT INTO mmms_services VALUES(default, '"+quote(s.getName())+"', '"+quote(s.getVendorId())+"', '" + quote(s.getServiceId()) + "', '" + quote(s.getElementsString()) + "', '"+quote(s.getDescription())+"')";
			result = Database.update(update);
			if (result != 1){
				return;
			}
			_exists = true;
		}
	}
	
}
