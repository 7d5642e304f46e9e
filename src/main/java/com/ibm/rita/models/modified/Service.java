package com.ibm.rita.models.modified;

import com.ibm.rita.data.Cache;
import com.ibm.rita.data.Config;
import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.models.objects.AdvancedLimit;
import com.ibm.rita.models.standard.CDRElement;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service controller class that performs Service data queries on the database directly
 */
public class Service extends com.ibm.rita.models.standard.Service
{
	private ModelFactory modelFactory = new ModelFactory();
	
	private static final Log log = LogFactory.getLog(Service.class);
	
	/**
     * Create new service controller class that performs service operations
     * @param name     Name of service
     * @param vid      Vendor ID of service
     * @param sid      Service ID of service
     * @param elements Elements for the service
     */
	public Service(String name, String vid, String sid, Vector<CDRElement> elements, String desc, boolean publish)
	{
		super(name, vid, sid, elements, desc, false);
		
		//If not checking if it exists then publish immediately
		if (publish)
		{
			publish();
		}
	}
	
	/**
	 * Get service by service ID
	 * @param id Service ID of service
	 */
	public Service(String id) { super(id); }
	
	/**
	 * Instantiate new service instance
	 */
	public Service() { }
	
	/**
	 * Remove this service and all associated service data
	 * @return True if successful, otherwise false
	 */
	@Override
	public boolean remove() 
	{ 
		return delete(); 
	}
	
	/**
     * Perform a full or partial service data export
     * @param elements  Elements for service data export
     * @param fullExport True to do a full export, false for partial export
     * @return Service data or null if error occurs
     */
	@Override
	public Vector<String> getServiceData(Vector<CDRElement> elements, boolean fullExport)
	{
		//If service doesn't exist then simply return null
		if(!_exists) { return null; }
		
		String query = "";
		//Perform full
		if (fullExport)
		{
			query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + 
			    " WHERE sid = '" + s.getServiceId() + "'";
		}
		//Perform partial
		else
		{
			query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + 
				" WHERE sid = '" + s.getServiceId() + "' ORDER BY recordId DESC";
		}
		
		//Run service data query
		ResultSet rs;
		if (fullExport)
		{
			rs = Database.query(query);
		}
		else
		{
			rs = Database.query(query, 100*getCDRElements().size());
		}
		
		//Process results and return
		Vector<Hashtable<String,String>> rowData = processResultSet(rs);
		return combineResults(rowData, elements);
	}
	
	@Override
	public Vector<String> getCombinedServiceData(Vector<CDRElement> elements, String groupBy)
	{
		//If service doesn't exist then simply return null
		if(!_exists) { return null; }
		
		if (groupBy == null)
		{
			return null;
		}
		
		String query = "SELECT ";
		log.debug("" + query.length());
		for(int i = 0; i < elements.size(); i++)
		{
			if (query.length() != "SELECT ".length())
			{
				query += ",";
			}
			query += elements.get(i).getName();
		}
		query += " FROM " + Database.buildServiceTableName(s.getServiceId()) + " GROUP BY " + groupBy;
		
		
		return null;
	}
	
	/**
	 * Join metric values per key and sort into nice pretty vectors
	 * @param rowData List of hashtables
	 * @param elements Elements whose values are joined, in order
	 * @return One "@ritadata@"-separated string per record
	 */
	private Vector<String> combineResults(Vector<Hashtable<String,String>> rowData, Vector<CDRElement> elements)
	{
		Vector<String> results = new Vector<String>();
		String s = null;
		int size = rowData.size();
		for(int i = 0; i < size; i++)
		{
			s = "";
			Hashtable<String,String> cols = rowData.get(i);
			for(int j = 0; j < elements.size(); j++)
			{
				s += (cols.get(elements.get(j).getName()) + "@ritadata@");
			}
			
			if (s.length() > 0)
			{
				s = s.substring(0, s.length()-10);
			}
			results.add(s);
		}
		
		return results;
	}
	
	/**
	 * Perform a full export of service data
	 * @param elements Elements for service
	 * @return Full export of service data
	 */
	public Vector<String> getServiceData(Vector<CDRElement> elements)
	{
		//If service doesn't exist then simply return null
		if(!_exists) { return null; }
		
		ResultSet rs = Database.query("SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "'");
		Vector<Hashtable<String,String>> rowData = processResultSet(rs);
		return combineResults(rowData, elements);
	}
	
	/**
	 * Process results from raw service data into a vector of iterable hashtables
	 * @param rs Result set from database
	 * @return Vector of hashtables, one per record, keyed by datakey
	 */
	public Vector<Hashtable<String,String>> processResultSet(ResultSet rs)
	{
		Vector<Hashtable<String,String>> results = new Vector<Hashtable<String,String>>();
		String lastTrans = "";
		String currTrans = "";
		String lastCid = "";
		Hashtable<String,String> col = new Hashtable<String,String>();
		try
		{
			while(rs.next())
			{
				currTrans = rs.getString("recordId");
				if (!currTrans.equals(lastTrans))
				{
					if (col != null && col.size() != 0)
					{
						col.put("recordId", lastTrans);
						col.put("cid", lastCid);
						results.add(col);
					}
					col = new Hashtable<String,String>();
				}
				
				col.put(rs.getString("datakey"), rs.getString("datavalue"));
				lastTrans = rs.getString("recordId");
				lastCid = rs.getString("cid");
			}
			
			if (!"".equals(lastTrans)) 
			{
				col.put("recordId", lastTrans);
				col.put("cid", lastCid);
				results.add(col);
			}
		}
		catch(Exception e)
		{
			log.fatal("Error processing data for export");
		}
		return results;
	}
	
	/**
	 * Get service data by advanced limiting criteria
	 * @param elements Elements by which to limit
	 * @param limits   Limits on which elements
	 * @return Service data
	 */
	@Override
	public Vector<String> getServiceDataByAdvancedLimit(Vector<CDRElement> elements, Vector<AdvancedLimit> limits)
	{
		//If service doesn't exist then return null
		if (!_exists) { return null; } 
		
		String query = "SELECT * FROM " + Database.buildServiceTableName(s.getServiceId()) + " WHERE sid = '" + s.getServiceId() + "'";
		String postfix = " AND (";
		int as = postfix.length();
		for(int i = 0; i < limits.size(); i++)
		{
			AdvancedLimit l = limits.get(i);
			if(l.getType().equals("int"))
			{
				String subquery = "SELECT recordId FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = ?" + 
				     		    " AND datakey = ? AND datavalue BETWEEN " + l.getStart() + " AND " + l.getEnd();
			
				ResultSet tmp = Database.query(subquery, s.getServiceId(), l.getMetric());
				query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "'";
			
				try
				{
					while(tmp.next())
					{
						postfix += ("recordId = " + tmp.getString("recordId") + " || ");
					}
				}
				catch(Exception e)
				{}
			}
			else
			{
				String query2 = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE datakey = ? AND datavalue LIKE ?";
				ResultSet rs = Database.query(query2, l.getMetric(), l.getRegex());
				try
				{
					while(rs.next())
					{
                        if(Config.dbtype.equals("mysql"))
                        {
    						postfix += ("recordId = " + rs.getString("recordId") + " OR ");
                        }
                        else 
                        {
                            postfix += ("CAST(recordId AS BIGINT) = " + rs.getString("recordId") + " OR ");
                        }
					}	
				}
				catch(Exception e)
				{e.printStackTrace();}
			}
		}
		postfix = postfix.substring(0, postfix.length()-4);
		if (postfix.length() > as)
		{
			query += (postfix + ")");
		}
		else
		{
			query += " AND 1=2";
		}
		
		log.debug("Big mess: " + query);
		ResultSet rs = Database.query(query);
		Vector<Hashtable<String,String>> rowData = processResultSet(rs);
		return combineResults(rowData, elements);
	}
	
	/**
	 * Get service data by limiting on database record ID's
	 * @param elements Elements by which to limit
	 * @param limitby  Limiting criteria
	 * @param start    Start of limit
	 * @param end      End of limit
	 * @return Service data
	 */
	@Override
	public Vector<String> getServiceDataByLimit(Vector<CDRElement> elements, String limitby, double start, double end) 
	{
		//If service doesn't exist then return null
		if(!_exists) { return null; }
		
		String query = "";
		if (!limitby.equals("recordId"))
		{
			String subquery = "SELECT recordId FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = ?" + 
			     		  " AND datakey = ? AND datavalue BETWEEN " + start + " AND " + end;
		
			ResultSet tmp = Database.query(subquery, s.getServiceId(), limitby);
			query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "'";
		
			try
			{
				String append = " AND (";
				int as = append.length();
				while(tmp.next())
				{
					append += ("recordId = " + tmp.getString("recordId") + " || ");
				}
				
				append = append.substring(0, append.length()-4);
				if (append.length() > as)
				{
					query += (append + ")");
				}
				else
				{
					query += " AND 1=2";
				}
			}
			catch(Exception e)
			{
				log.error("Error reading the limiting record ids " + e);
				return null;
			}			
		}
		else
		{
			if (Config.dbtype.equals("mysql"))//MySQL
			{
				query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "' AND recordId BETWEEN " + start + " AND " + end;
			}
			else
			{
				query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "' AND CAST(recordId AS BIGINT) BETWEEN " + start + " AND " + end;
			}
		}
		
		ResultSet rs = Database.query(query);
		Vector<Hashtable<String,String>> rowData = processResultSet(rs);
		return combineResults(rowData, elements);
	}
	
	/**
	 * Get service data limiting by regexp matching or greater/less/equal limiting.
	 * @param elements Elements by which to limit
	 * @param limitby  Limiting criteria
	 * @param toMatch  Regex or limited value
	 * @return Service data
	 */
	@Override
	public Vector<String> getServiceDataByLimit(Vector<CDRElement> elements, String limitby, String toMatch) 
	{
		//If service doesn't exist then return null
		if(!_exists) { return null; }
		
		//First run a query to limit on the specified criteria
		String query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") +
	    " WHERE datakey = ? AND datavalue LIKE ?";
		
		//First limit on populated elements and set up the where statement
		ResultSet rs = Database.query(query, limitby, toMatch);
		String ids = "";
		try	{
			while (rs.next()) {
			    

                if(Config.dbtype.equals("mysql"))
                {
				    ids += ("recordId = " + rs.getString("recordId") + " OR ");
                }
                else
                {
				    ids += ("CAST(recordId AS BIGINT) = " + rs.getString("recordId") + " OR ");
                }
			}
		}
		catch(Exception e) { e.printStackTrace(); }
		
		//If we got results then go ahead and run the query
		if(!"".equals(ids)) {
			//Run limiting query and process results
			ids = ids.substring(0, ids.length()-4);
			query = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") +
		    " WHERE " + ids;
			rs = Database.query(query);
			Vector<Hashtable<String,String>> rowData = processResultSet(rs);
			//Convert + return results
			return combineResults(rowData, elements);
		}
		
		//Otherwise just return null
		return null;
	}
	
	/**
	 * Get the hit count of this service as an integer value
	 * @return Integer hit count of service
	 */
	@Override
    public int countHits() 
	{
		//If service doesn't exist then return 0
		if (!_exists) { return 0; } 
		
		String countq = "SELECT COUNT(datakey) total FROM mmms_offering_data WHERE sid = '" + s.getServiceId() + "' GROUP BY sid";
        ResultSet rs = Database.query(countq);
        int tmp;
        Vector<CDRElement> elements = s.getElements();
        try {
        	//Run query and gather results
            if (rs.next())
            {
            	//Get result and count of number of elements
            	tmp = rs.getInt("total");
            	log.debug("Total metrics tracked: " + elements.size());
                tmp /= elements.size();
                return tmp;
            }
            return 0;
        }
        catch(Exception e) {
            e.printStackTrace();
            log.error("Problem getting recordId for record");
        }
        
        return 0;
	}
	
	/**
	 * Get the average value for a selected element
	 * @param element Element by which to calulcate the average
	 * @return Average value of the selected element key
	 */
	@Override
	public double averageElement(String element) 
	{
		//If service doesn't exist then return 0
		if (!_exists) { return 0; } 
		
		String fill = "";
		if("db2".equals(Config.dbtype) || "ids".equals(Config.dbtype)) {
			fill = "CAST(datavalue AS BIGINT)";
		}
		else {
			fill = "datavalue";
		}
		
		String query = "SELECT AVG(" + fill + ") average FROM " + "mmms_offering_data" + " WHERE " + "sid" +
		     		   " = '" + s.getServiceId() + "' AND " + "datakey" + " = '" + element + "'";
		ResultSet rs = Database.query(query);
		
		try	{
			//If got results then get average and return it
			if (rs.next())
			{
				double avg = rs.getDouble("average");
				return avg;
			}
			return 0;
		}
		catch(Exception e) {
			log.error("Error average element: " + element);
			return 0;
		}
	}
	
	/**
	 * Convert old CDR to a new one
	 * @param name Name of element
	 * @param type Type of element
	 * @return False if altering the offering table failed for a new element, otherwise true
	 */
	@Override
	public boolean updateCDR(String name, String type) 
	{
		//Find the element that we're converting and build a new one of the new type
		CDRElement e = s.getElement(name);
		if (e != null) {
			//Convert to new CDR element and compare the two. If we need to update
			//the service table then go ahead.
			CDRElement tmp = modelFactory.getCDRElementModel(name + ":" + type);
			if(!tmp.toString().equals(e.toString())) {
				log.debug("Updating offering column");
				updateElement(tmp);
				alterOfferingColumn();
			}
		}
		else {
			//New element needs to be added in
			CDRElement tmp = modelFactory.getCDRElementModel(name + ":" + type);
			addElement(tmp);
			if (!alterOfferingColumn()) {
				//Problem altering offering table
				return false;
			}
		}

		//Update cached data
		Cache.cacheService(s);
		return true;
	}

	/**
	 * Perform service service querying to prune out old records based on a timeframe defined value
	 * @param datefield Field to limit on
	 * @param start     Start for pruning
	 * @return Number of removed transactions
	 */
	@Override
	public int prune(String datefield, long start) 
	{
		String sql = "";
		if (Config.dbtype.equals("mysql")) //MySQL
		{
			sql = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "' AND datakey = '" + datefield + "' AND datavalue < " + start;
		}
		else
		{
			sql = "SELECT * FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "' AND datakey = '" + datefield + 
		    	  "' AND CAST(datavalue AS BIGINT) < " + start;
		}
		ResultSet rs = Database.query(sql);
		int removed = 0;
		try {
			while (rs.next()) {
				String prune = "DELETE FROM " + Database.buildServiceTableName("mmms_offering_data") + 
				    		   " WHERE sid = '" + s.getServiceId() + "' AND recordId = '" + rs.getString("recordId") + "'";
				Database.update(prune);
				removed++;
			}
		}
		catch(Exception e) {
			log.error("problem");
		}

		return removed;
	}

	/**
	 * Add this service to the services table in the database
	 */
	private void publish() 
	{
		String update = "INSERT INTO mmms_services(name,vid,sid,rfields,rdesc) VALUES('" + s.getName() + 
					"', '" + s.getVendorId() + "', '" + s.getServiceId() + "', '" + s.getElementsString() + 
					"', '" + s.getDescription() + "')";
		int result = Database.update(update);

		if(result != 1) {
			return;
		}

		_exists = true;
	}
	
	/**
	 * Delete this service from the database
	 * @return True if successful, otherwise false
	 */
	private boolean delete() 
	{
		if(_exists) {
			//First delete from offering table
			String query = "DELETE FROM " + Database.buildServiceTableName("mmms_offering_data") + " WHERE sid = '" + s.getServiceId() + "'";
			int result = Database.update(query);

			//Then from services table
			if (result != -1) {
				query = "DELETE FROM mmms_services WHERE sid = '" + s.getServiceId() + "'";
				result = Database.update(query);

				//Finally remove it from cache
				if(result != -1 && Cache.removeCachedService(s))
				{
					return true;
				} 
			}
		}
		return false;
	}
}
