/*
 * Builds response bodies for analysis queries. Two methods return XML success messages in the
 * shared rita:response layout, each with a result element beside code. Three serializers turn
 * query rows into JSON text, an Atom feed or CSV. Each row is one String of delimited fields, and
 * field k is described by elements.get(k), which gives its output name and type.
 */
package com.ibm.rita.view;

import com.ibm.rita.Constants;
import com.ibm.rita.controllers.AnalyzeController;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.CDRElement;

import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Content;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.writer.Writer;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.json.JSONObject;

public class Analyze extends View {

	/**
	 * Constructor.
	 * 
	 * @param c
	 */
	public Analyze(AnalyzeController c) {
		super(c);
	}
	
	/**
	 * General query success message for querying top offering information
	 * @param hits
	 */
	public Response getHitsSuccess(int hits) {
		XMLOutputter outputter = new XMLOutputter();
		Element root = new Element("response","rita", "http://localhost/rita/api/1.0");
		Element mc = new Element("code");
		Element tmp = null;
		tmp = new Element("value");
		tmp.setText("520");
		mc.addContent(tmp);
		tmp = new Element("message");
		tmp.setText("Offering records successfully calculated.");
		mc.addContent(tmp);
		
		if (controller.isDepreciated()) {
			//Lets let the people know any alternative routes to take to get information
			tmp = new Element("notice");
			tmp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
			mc.addContent(tmp);
		}
		
		root.addContent(mc);
		// hits sits under the root next to code, not inside it.
		Element mc2 = new Element("hits");
		mc2.setText(hits+"");
		root.addContent(mc2);
		
		setBody(outputter.outputString(root));
		
		return getResponse();
	}
	
	/**
	 * General average response
	 * 
	 * @param name
	 * @param average
	 * @return
	 */
	public Response getAverageSuccess(String name, double average) {
		XMLOutputter outputter = new XMLOutputter();
		Element root = new Element("response","rita", "http://localhost/rita/api/1.0");
		Element mc = new Element("code");
		Element tmp = null;
		tmp = new Element("value");
		tmp.setText("570");
		mc.addContent(tmp);
		tmp = new Element("message");
		tmp.setText("Offering element successfully calculated for: "+name);
		mc.addContent(tmp);
		
		if (controller.isDepreciated()) {
			//Lets let the people know any alternative routes to take to get information
			tmp = new Element("notice");
			tmp.setText("You are using a depreciated API endpoint: "+controller.getParam("fullpath")+".  Please consult docs to upgrade to newest API.");
			mc.addContent(tmp);
		}
		
		root.addContent(mc);
		Element mc2 = new Element("average");
		// The text comes from Double.toString, so 2.5 gives "2.5" and a whole 3.0 gives "3.0".
		mc2.setText(average+"");
		root.addContent(mc2);
		
		setBody(outputter.outputString(root));
		
		return getResponse();
	}
	
	/**
	 * Returns a StringBuffer holding a JSON array with one object per row; null values gives an
	 * empty array, "[\n\n]".
	 */
	public Object createJsonDocument(Vector<CDRElement> elements, Vector<String> values) {
		StringBuffer sb = new StringBuffer();
		sb.append("[\n");	//start of data element
		if (values != null) {
			int numRows = values.size();
			String pvalues[] = (String[])null;
			String name = null;
			boolean nonNumeric = false;
			boolean addedOne = false;
			for (int j = 0;j < numRows; j++) {
				if (j > 0) {
					sb.append(",\n");		//Start of row element
				}
				sb.append("\t{");
				// split without a limit drops trailing empty fields, so a row ending in empty
				// values yields fewer pvalues and those keys are left out of its object.
				pvalues = values.get(j).split("@ritadata@");
				addedOne = false;
				for (int k=0; k<pvalues.length; k++) {
				    CDRElement e = elements.get(k);
					//Check the type, we can't have quotes on numbers
					nonNumeric = (e.getType().equals("string") || e.getType().equals("text")) ? true : false;
					//Map sums back to normal
					name = e.getName();
					if (name.indexOf("SUM(") != -1) {
					    // For example "SUM(price)" becomes the key "price", and its value is
					    // written unquoted whatever the column type.
					    name = name.substring(4, name.length()-1);
					    nonNumeric = false;
					}
					//Map count back to hits
					if (name.indexOf("COUNT(") != -1) {
                        // For example "COUNT(*)" becomes the key "hits".
                        name = "hits";
                    }
					if (addedOne) {
					    sb.append(", ");
					}
					sb.append("\""+name+"\": ");
					if (nonNumeric) {
					    sb.append(JSONObject.quote(pvalues[k]));
					}
					else {
					    sb.append(pvalues[k]);
					}
					addedOne = true;
				}
				sb.append("}");	//end of row element
			}
		}
		sb.append("\n]"); //end of data element
		return sb;
	}
	
	/**
	 * Returns the feed as written by the prettyxml writer, with one entry per row, or null if
	 * writing fails.
	 */
	public Object createAtomDocument(Vector<CDRElement> elements, Vector<String> values) {
		
		Abdera abdera = new Abdera();
		
		Feed feed = abdera.getFactory().newFeed();
		XMLOutputter outputter = new XMLOutputter();
		try {
			feed.setTitle("Service Statistics");
			feed.addLink("http://www.vendor.example/feed.atom", "self").setMimeType("application/atom+xml"); 
			feed.setUpdated(new Date());
			// Fixed feed metadata; an exception here is swallowed and the feed is still built.
			feed.setId("123");
			feed.setSubtitle("Ms. Rita Alpha");
		} catch (Exception e) { }
		
		if (values != null) {
			
			int numRows = values.size();
			int rowSize = elements.size();
			String pvalues[] = (String[])null;
			for (int j = 0;j < numRows; j++) {
				
				Entry e = Abdera.getNewFactory().newEntry();
				e.setTitle("Item "+(j+1));
				try { 
					// nameUUIDFromBytes gives a name-based UUID of row index plus row text, so row
					// 0 "a@ritadata@b" hashes "0@a@ritadata@b" and gets the same id on every call.
					e.setId("urn:uuid:" + UUID.nameUUIDFromBytes((j + "@" + values.get(j)).getBytes("UTF-8"))); 
					e.setUpdated(new Date());
					e.addAuthor("RitaGen");
					e.setSummary("Row "+(j+1));
				} catch (Exception e1) { }
	
				Element root = new Element("row","rita","http://www.vendor.example/xmlns/atom/content/datarow/1.0");
				
				pvalues = values.get(j).split("@ritadata@");
				
				//An empty row means there is no more data
				if (pvalues.length == 1 && pvalues[0] != null && pvalues[0].equals("")) break;
				
				// Loops over the columns, not the fields: missing trailing fields become empty
				// elements, so each entry has one child per column.
				for (int k=0; k<rowSize; k++) {
					CDRElement ee = elements.get(k);
					Element tmp = new Element(ee.getName(),"http://www.vendor.example/xmlns/atom/content/datarow/1.0");
					try {
						tmp.setText((pvalues.length > k) ? pvalues[k] : "");
						tmp.setAttribute("type", ee.getType());
						root.addContent(tmp);
					} catch (Exception e1) { }
				}
				try {
					String tmp = outputter.outputString(root);
					e.setContent(tmp, Content.Type.XML);
					feed.addEntry(e);
				}
				catch (Exception e2) {
				    System.err.println("Problems parsing xml to string: "+e2);
				}
				
			}
		}
		
		try {
			Writer writer = Abdera.getNewWriterFactory().getWriter("prettyxml");
			return writer.write(feed);
		}
		catch (Exception ew) {
			// Callers get null rather than an exception when the feed cannot be written.
			return null;
		}
		
	}
	
	public Object createCsvDocument(Vector<CDRElement> elements, Vector<String> values) {
		StringBuffer sb = new StringBuffer();
		int rowSize = elements.size();
		// The header line lists column names unquoted; elements must hold at least one column.
		sb.append(elements.get(0).getName());
		for (int k=1; k<rowSize; k++) {
			CDRElement ee = elements.get(k);
			sb.append(","+ee.getName());
		}
		sb.append("\n");
		if (values != null) {
			int numRows = values.size();
			for (int j = 0;j < numRows; j++) {
				// Limit -1 keeps trailing empty fields, so a row ending in two delimiters still
				// yields its two empty columns; split reads DELIMITER as a regular expression.
				String[] fields = values.get(j).split(Constants.DELIMITER, -1);
				// For example He said "hi", ok becomes "He said ""hi"", ok".
				for (int k=0; k<fields.length; k++) {
					// a field holding a comma, quote or line break is quoted, its quotes doubled
					if (fields[k].matches("(?s).*[,\"\r\n].*"))
						fields[k] = "\"" + fields[k].replace("\"", "\"\"") + "\"";
				}
				sb.append(String.join(",", fields)+"\n");
			}
			return sb;
		}
		// With null values only the header line is returned.
		return sb;
	}
	
}
