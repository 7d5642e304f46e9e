/*
 * Serves three vendor-authenticated queries on one service's data: export, hit count and the
 * average of an element. Each action runs the same chain in order: vendor name, vendor key, vendor
 * existence, key check, service id, service existence and vendor access. The first failure returns
 * a numbered error. exportAction then takes one of three data paths in priority order (combine,
 * advanced-limit XML, limitBy), or falls back to an unfiltered read. It hands the element list and
 * the row values to the Analyze view, which renders them as Atom, JSON or CSV.
 */
package com.ibm.rita.controllers;

import com.ibm.rita.Constants;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.objects.AdvancedLimit;
import com.ibm.rita.models.standard.CDRElement;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.models.standard.Vendor;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Analyze;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This Controller (see MVC) is used for processing methods issued against the
 * "Analyze" API, which can be used to export service data, to get the average
 * value of an element or to get the number of hits to a service.
 */
public class AnalyzeController extends DefaultController {

	final public String self = "Analyze";
	private static final Log log = LogFactory.getLog(AnalyzeController.class);
	private Analyze view = new Analyze(this);

	public AnalyzeController(Hashtable<String, String> params) {
		super(params);
	}

	/**
	 * Export the CDR/CDL data for a particular service
	 */
	public Response exportAction() {
		String name = getParam("name");
		if (!Helper.validate(name)) {
			return view.error(101);
		}
		String vpk = getParam("vpk");
		if (!Helper.validate(vpk)) {
			return view.error(105);
		}
		Vendor v = modelFactory.getVendorModel(name);
		if (!v._exists) {
			return view.error(106);
		}
		if (!v.authenticateVendorKey(vpk)) {
			return view.error(119);
		}
		String sid = getParam("sid");
		if (!Helper.validate(sid)) {
			return view.error(504);
		}
		Service s = modelFactory.getServiceModel(sid);
		if (!s._exists) {
			return view.error(541);
		}
		if (!s.vendorAccess(v)) {
			return view.error(0);
		}
		// Defaults to atom; a value other than atom, json or csv leaves doc null below and yields
		// an empty body.
		String format = getParam("format");
		if (!Helper.validate(format)) {
			format = "atom";
		}
		String combine = getParam("combine");
		String advancedLimit = getParam("advancedLimitXML");
		Vector<CDRElement> elements = s.getCDRElementsForExport();
		Vector<String> values = null; // will hold inline service values from
										// method calls
		if (Helper.validate(combine)) {
			CDRElement combineElement = s.getElement(combine);
			if (combineElement == null)
				return view.error(401);
			// Uses the element's stored name rather than the raw parameter, so the spec and the
			// comparison in the loop match the service definition.
			combine = combineElement.getName();
			Vector<CDRElement> es = new Vector<CDRElement>();
			String field = null;
			for (int i = 0; i < elements.size(); i++) {
				CDRElement e = elements.get(i);
				field = e.getName();
				if (s.isNumericField(field) && !field.equals(combine))
					es.add(modelFactory.getCDRElementModel("SUM(" + field + "):int"));
			}
			if (s.isNonNumericField(combine))
				es.add(modelFactory.getCDRElementModel(combine + ":string"));
			else
				es.add(modelFactory.getCDRElementModel(combine + ":int"));
			es.add(modelFactory.getCDRElementModel("COUNT(*):int"));
			values = s.getCombinedServiceData(es, combine);
			// The view's headers must line up with the combined rows, so the element list is
			// swapped for the aggregate specs.
			elements = es;
		}
		else if (Helper.validate(advancedLimit)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			try {
				// reject DOCTYPE declarations so no external entities are resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				builder = null;
				log.fatal("Can't create a builder");
			}
			/* catch all our errors */
			Document xml;
			try {
				xml = builder.parse(new InputSource(new StringReader(advancedLimit)));
			} catch (SAXException e) {
				xml = null;
				log.fatal("not valid XML?!?");
			} catch (IOException e) {
				xml = null;
				log.fatal("some IO prblm");
			}
			// Unparseable XML and a document without any limit element both answer error 0.
			if (xml == null)
				return view.error(0);
			/* make sure we got all the appropriate elements */
			NodeList nl = xml.getElementsByTagName("limit");
			int length = nl.getLength();
			if (length < 1)
				return view.error(0);
			Node node = null;
			Vector<AdvancedLimit> limits = new Vector<AdvancedLimit>();
			for (int i = 0; i < length; i++) {
				node = nl.item(i);
				// Every limit needs a type attribute and at least one metric child, or the whole
				// request fails; only the first metric is read.
				if (node.getAttributes().getNamedItem("type") == null || ((Element) node).getElementsByTagName("metric").getLength() == 0)
					return view.error(0);
				String type = node.getAttributes().getNamedItem("type").getTextContent();
				String metric = ((Element) node).getElementsByTagName("metric").item(0).getTextContent();
				CDRElement metricElement = s.getElement(metric);
				// A metric the service does not know is skipped rather than rejected.
				if (metricElement == null)
					continue;
				metric = metricElement.getName();
				String start = "";
				String end = "";
				String regex = "";
				// Integer limits read start and end children; a pair that fails validation drops
				// the limit. Example: type int, metric size, start 1, end 10 adds the range 1 to
				// 10 on size.
				if (type.equals(Constants._typeInteger)) {
					start = ((Element) node).getElementsByTagName("start").item(0).getTextContent();
					end = ((Element) node).getElementsByTagName("end").item(0).getTextContent();
					if (Helper.validate(start) && Helper.validate(end)) {
						if (Helper.validateType(start, Constants._typeInteger) && Helper.validateType(end, Constants._typeInteger))
							limits.add(new AdvancedLimit(type, metric, Long.parseLong(start), Long.parseLong(end)));
					}
				}
				else if (type.equals(Constants._typeString) || type.equals(Constants._typeText)) {
					// String and text limits take the match child as the pattern; limits of any
					// other type are ignored.
					regex = ((Element) node).getElementsByTagName("match").item(0).getTextContent();
					if (Helper.validate(regex) && Helper.validateType(regex, Constants._typeString))
						limits.add(new AdvancedLimit(type, metric, regex));
				}
			}
			// Dropped limits can leave the list empty; it is passed on regardless.
			values = s.getServiceDataByAdvancedLimit(elements, limits);
		}
		else {
			// limitBy path: numeric elements need start and end of the element's type, string
			// elements need a match value, and anything else gives error 401.
			String limitby = getParam("limitBy");
			if (Helper.validate(limitby)) {
				log.debug("Limiting export result set by numeric value(s)");
				CDRElement e = s.getElement(limitby);
				if (e != null && (e.getType().equals(Constants._typeInteger) || e.getType().equals(Constants._typeDecimal))) {
					String start = getParam("start");
					String end = getParam("end");
					if (!Helper.validate(start) || !Helper.validate(end))
						return view.error(401);
					if (!Helper.validateType(start, e.getType()))
						return view.error(401);
					if (!Helper.validateType(end, e.getType()))
						return view.error(401);
					// Bounds are parsed as doubles even for int elements.
					values = s.getServiceDataByLimit(elements, limitby, Double.parseDouble(start), Double.parseDouble(end));
				}
				else if (e != null && (e.getType().equals(Constants._typeString) || e.getType().equals(Constants._typeText))) {
					String regex = getParam("match");
					if (!Helper.validate(regex))
						return view.error(401);
					if (!Helper.validateType(regex, e.getType()))
						return view.error(401);
					values = s.getServiceDataByLimit(elements, limitby, regex);
				}
				else
					return view.error(401);
			}
			else
				values = s.getServiceData(elements, !format.equals("atom"));
		}
		Response r = new Response();
		Object doc = null;
		// JSON is typed "text", and CSV is "text/csv" with an attachment header; the atom branch
		// sets no type on the Response.
		if (format.equals("atom")) {
			doc = view.createAtomDocument(elements, values);
		}
		else if (format.equals("json")) {
			doc = view.createJsonDocument(elements, values);
			r.setType("text");
		}
		else if (format.equals("csv")) {
			doc = view.createCsvDocument(elements, values);
			r.setType("text/csv");
			r.setHeader("Content-Disposition", "attachment; filename=export.csv");
		}
		if (doc == null) {
			r.setBody("");
			return r;
		}
		r.setBody(doc.toString());
		return r;
	}

	/**
	 * Count the number of hits the service has received.
	 * 
	 * @return Success message
	 */
	public Response counthitsAction() {
		String name = getParam("name");
		if (!Helper.validate(name)) {
			return view.error(101);
		}
		String vpk = getParam("vpk");
		if (!Helper.validate(vpk)) {
			return view.error(105);
		}
		Vendor v = modelFactory.getVendorModel(name);
		if (!v._exists) {
			return view.error(106);
		}
		if (!v.authenticateVendorKey(vpk)) {
			return view.error(119);
		}
		String sid = getParam("sid");
		if (!Helper.validate(sid)) {
			return view.error(504);
		}
		Service s = modelFactory.getServiceModel(sid);
		if (!s._exists) {
			return view.error(541);
		}
		if (!s.vendorAccess(v)) {
			return view.error(0);
		}
		// Uses the same auth chain as export, then passes the service's hit count straight to the
		// view.
		return view.getHitsSuccess(s.countHits());
	}

	/**
	 * Get the Average value of a data element.
	 * 
	 * @return Success message
	 */
	public Response aneAction() {
		String name = getParam("name");
		if (!Helper.validate(name)) {
			return view.error(101);
		}
		String vpk = getParam("vpk");
		if (!Helper.validate(vpk)) {
			return view.error(105);
		}
		Vendor v = modelFactory.getVendorModel(name);
		if (!v._exists) {
			return view.error(106);
		}
		if (!v.authenticateVendorKey(vpk)) {
			return view.error(119);
		}
		String sid = getParam("sid");
		if (!Helper.validate(sid)) {
			return view.error(504);
		}
		Service s = modelFactory.getServiceModel(sid);
		if (!s._exists) {
			return view.error(541);
		}
		if (!s.vendorAccess(v)) {
			return view.error(0);
		}
		String el = getParam("element");
		if (!Helper.validate(el)) {
			return view.error(0);
		}
		CDRElement e = s.getElement(el);
		// Only int elements qualify; decimal elements get error 0 here, whereas the limitBy path
		// accepts them.
		if (e == null || !e.getType().equals(Constants._typeInteger)) {
			return view.error(0);
		}
		// The average is computed on the stored element name, not the raw parameter.
		double average = s.averageElement(e.getName());
		return view.getAverageSuccess(e.getName(), average);
	}

	@Override
	public String identity() {
		return self;
	}

}
