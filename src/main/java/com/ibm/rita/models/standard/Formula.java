package com.ibm.rita.models.standard;

import com.ibm.rita.data.Database;
import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.utils.Helper;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

public class Formula {
	private com.ibm.rita.models.objects.Formula formula;
	public boolean _exists = false;
	private ModelFactory modelFactory;
	
	private static final Log log = LogFactory.getLog(Formula.class);
	/*
	 *  Formula Expression
	 */

	public Formula(int fid, String form, String name, String sid) {
		this.modelFactory = new ModelFactory();
		this.formula = new com.ibm.rita.models.objects.Formula();
		this.formula.setFormula(form);
		this.formula.setFormulaId(fid);
		this.formula.setName(name);
		this.formula.setServiceId(sid);
	}
	
	public Formula(Node f, String sid,String name) {
		this.modelFactory = new ModelFactory();
		this.formula = new com.ibm.rita.models.objects.Formula();
		this.formula.setFormula(this.processFormula(f,sid));
		this.formula.setName(name);
		this.formula.setServiceId(sid);
		
		this.publish();
	}
	
	// lookup using fid, get formula, sid
	public Formula(int fid) {
		this.modelFactory = new ModelFactory();
		this.formula = new com.ibm.rita.models.objects.Formula();
		this.formula.setFormulaId(fid);
		this.lookupById();
	}
	
	public int getFormulaId() { return this.formula.getFormulaId(); }
	public String getFormula() { return this.formula.getFormula(); }
	public String getServiceId() { return this.formula.getServiceId(); }
	public String getFormulaName() {return this.formula.getName();	} 
	
	// evaluate the formula over the service's records
	// with a group by and no value, returns one entry per group;
	// with a value, returns only that group; without a group by, returns ("--TOTAL--", x)
	@SuppressWarnings("unchecked")
	public Hashtable<String, Integer> value(String groupBy, String value) {
		Hashtable<String, Integer> toReturn = new Hashtable<String, Integer>();
		
		// '#' in the formula stands for the hit count of the group
		String[] formulaElements = this.formula.getFormula().split(",");
		
		// as a hashtable, we store all of the cdr values to paste into the equation
		Hashtable<String, Integer> cdrElements = new Hashtable<String, Integer>();
		// first we loop thru and build up the cdr elements
		for(int i = 0; i < formulaElements.length; i++)
			if (formulaElements[i].charAt(0) == '<') 
				cdrElements.put(formulaElements[i].substring(1), 0);
	
		// construct a query to group the data and all sums
		String query = "SELECT ";
		// select which elements
		Enumeration<String> en = cdrElements.keys();
		// over the cdr's we want to look at
		if (en.hasMoreElements()) {
			while(en.hasMoreElements()) {
				String el = en.nextElement();
				if (query.length() != 7)
					query = query + ",";
				query = query + "SUM(" + el  + ") sum_" + el;
			}
			query = query + ",";
		}
		if (groupBy != null) 
			query = query + groupBy + ",COUNT(" + groupBy + ") count FROM " + Database.buildServiceTableName(this.formula.getServiceId()) + " GROUP BY " + groupBy;
		else
			query = query + "cid,COUNT(cid) count FROM " + Database.buildServiceTableName(this.formula.getServiceId())  + " GROUP BY cid";
		ResultSet rs = Database.query(query);
		/*
		 * At this point if we have a group by we go ahead and loop through creating
		 * a total for each group. If there is a particular req then we make sure to 
		 * throw the other values out.
		 */
		String key = null;
		int hits = 0;
		if (null != groupBy) {
			 if (null == value)
				try {
					while (rs.next()) {
						// hits equals the count
						hits = rs.getInt("count");
						// loop thru all of the el sums
						en = cdrElements.keys();
						while(en.hasMoreElements()) {
							key = en.nextElement();
							cdrElements.put(key, rs.getInt("sum_" + key));
						}
						
						log.debug("Sums:");
						
						en = cdrElements.keys();
						while(en.hasMoreElements()) {
							key = en.nextElement();
							log.debug(key);
							log.debug(cdrElements.get(key) + "");
						}
					
						// now, once we have these values, we can evaluate
						String[] temp = this.computeValue(cdrElements, formulaElements, 0, 0, hits).split(",");
						int finalValue = Integer.parseInt(temp[0]);
						log.debug("Final: " + finalValue);
						toReturn.put(rs.getString(groupBy), finalValue);
					}
					return toReturn;
				}
				catch(Exception e) { log.error("Exception generating a value " + e); return toReturn; }
			
			try {
				while (rs.next()) {
					if (rs.getString(groupBy).equals(value)) {
						// hits equals the count
						hits = rs.getInt("count");
						// loop thru all of the el sums
						en = cdrElements.keys();
						while(en.hasMoreElements()) {
							key = en.nextElement();
							cdrElements.put(key, rs.getInt("sum_" + key));
						}					
					}
				}
			}
			catch(Exception e) { log.error("Exception generating a value " + e); return toReturn; }
		}
		else { // with no group by, we sum everything
			try {
				while (rs.next()) {
					hits = hits + rs.getInt("count");
					
					en = cdrElements.keys();
					while(en.hasMoreElements()) {
						key = en.nextElement();
						int curValue = (cdrElements.get(key)).intValue(); 
						int intValue = rs.getInt("sum_" + key);
						cdrElements.put(key, (curValue + intValue));
					}
					
				}
			}
			catch(Exception e) { log.error("Exception generating a value " + e); return toReturn; }
		}
		
		
		log.debug("Sums:");
		en = cdrElements.keys();
		while(en.hasMoreElements()) {
			key = en.nextElement();
			log.debug(key);
			log.debug(cdrElements.get(key) + "");
		}
	
		// now, once we have these values, we can evaluate
		String[] temp;
		try {
			temp = this.computeValue(cdrElements, formulaElements, 0, 0, hits).split(",");
		}
		catch(ArithmeticException e) { log.error("Exception generating a value " + e); return toReturn; }
		int finalValue = Integer.parseInt(temp[0]);
		log.debug("Final: " + finalValue);
		if(null != groupBy)
			toReturn.put(value, finalValue);
		else 
			toReturn.put("--TOTAL--", finalValue);
		
		
		return toReturn;
	}
	
	// evaluate one "value op value" step of the formula, recursing into subformulas
	@SuppressWarnings("rawtypes")
	// returns string,int where int is location
	private String computeValue(Hashtable cdrElements, String[] formulaElements, int index, int currentValue ,int hits) {

		// if we're at the end, we can just return
		if (index >= formulaElements.length) 
			return currentValue + "," + index;
		// otherwise we are forced to process a integers + formula
		int firstValue;
		int secondValue;
		char c = formulaElements[index].charAt(0);
		// check to see if we are '(', '#', or another number/other
		if (c  == '(') {
			// Here we just skip to the next value at index = index + 1
			// to lookup value
			String[] temp = this.computeValue(cdrElements, formulaElements, index + 1, currentValue, hits).split(",");
			firstValue = Integer.parseInt(temp[0]);
			index = Integer.parseInt(temp[1]);
			index++; // skip the paren
		}
		else  {
			if (c == '#') {
				firstValue = hits;
			}
			else {
				firstValue = this.checkValue(cdrElements, formulaElements, index); // get first
			}
			index++;
		}
		
		// if we are at the end, we can return
		if (index >= formulaElements.length) 
			return firstValue + "," + index;
		// break if we arent at a valid location
		c = formulaElements[index].charAt(0);
		if (c != ':') {
			log.error("middle item isn't an op!");
			return -2 + "," + -2;
		}
		// otherwise we can grab the operation
		String op = formulaElements[index].substring(1);
		index++;
		
		// if we are at the end, we can end
		if (index >= formulaElements.length) 
			return firstValue + "," + index;
		// grab second value
		
		// check to see if we are '(', '#', or another number/other
		c = formulaElements[index].charAt(0);
		if (c  == '(') {
			// Here we just skip to the next value at index = index + 1
			// to lookup value
			String[] temp = this.computeValue(cdrElements, formulaElements, index + 1, currentValue, hits).split(",");
			secondValue = Integer.parseInt(temp[0]);
			index = Integer.parseInt(temp[1]);
			index++; // skip the paren
		}
		else  {
			if (c == '#') {
				secondValue = hits;
				index++;
			}
			else {
				secondValue = this.checkValue(cdrElements, formulaElements, index); // get second
				index++;
			}
		}
		int finalValue = 0;
		if (op.equals("add"))
			finalValue = firstValue + secondValue;
		else if (op.equals("subtract"))
			finalValue = firstValue - secondValue;
		else if (op.equals("multiply"))
			finalValue = firstValue * secondValue;
		else if (op.equals("divide"))
			finalValue = firstValue / secondValue;
		
		return finalValue + "," + index;
	}
	
	// check to see if value is <x or i
	@SuppressWarnings("rawtypes")
	private int checkValue(Hashtable cdrElements, String[] formulaElements, int index) {
		char c = formulaElements[index].charAt(0);
		if (c == '<')
			return ((Integer)cdrElements.get(formulaElements[index].substring(1))).intValue();
		if (c == ':' || c == '(' || c == ')' ) {
			return -1;
		}
		else
			return Integer.parseInt(formulaElements[index]);
	}
	
	private void publish() {
		if (Helper.validate(this.formula.getFormula()) && Helper.validate(this.formula.getServiceId()) && Helper.validate(this.formula.getName())) {
			if (!this._exists) {
				String query = "";
				query = query + "INSERT INTO mmms_formulas VALUES(default, ?, ?, ?)";
				int result = Database.update(query, this.formula.getServiceId(), this.formula.getFormula(), this.formula.getName());
				if (result == 1)
					this._exists = true;		
			}
		}
	}
	
	private void lookupById() {
		ResultSet rs = null;
		rs = Database.query("SELECT * FROM mmms_formulas WHERE id = " + this.formula.getFormulaId());
		try {
			if (rs.next()) {
				this._exists = true;
				this.formula.setServiceId(rs.getString("sid"));
				this.formula.setFormula(rs.getString("formula"));
				this.formula.setName(rs.getString("name"));

			}
		}
		catch(Exception e) {
			log.error("Error retrieving a particular formula by id " + e);
		}
	}
	
	public String processFormula(Node formula,String serviceId) {
		Node temp = formula.getFirstChild();
		String retValue = "";

		String nodeName = null;

		Service s = this.modelFactory.getServiceModel(serviceId);
		
		while (null != temp) {
			if (temp.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = temp.getNodeName();
				if  (nodeName.equals("subformula"))
					retValue = retValue + "(," + processFormula(temp,serviceId) + ("),");
				else if (nodeName.equals("hits"))
					retValue = retValue + "#,";
				else if (nodeName.equals("op"))
					retValue = retValue + ":" + temp.getTextContent() + ",";
				else if (nodeName.equals("constant"))
					retValue = retValue + temp.getTextContent() + ",";
				else if (nodeName.equals("cdr")) {
					String element = temp.getTextContent();
					if(s.getElement(element) == null)
						System.out.println(element + " is not a CDR Element!");
					if (element.equals("hits"))
						retValue = retValue + ("#,");
					else
						retValue = retValue + "<" + element + "," ;
				}
			}
			temp = temp.getNextSibling();
		}
		return retValue;
	}
}
