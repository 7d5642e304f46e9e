/*
 * Forwards each GET and POST request to a backend URL and relays the answer. Both handlers build
 * the target with getUrl, which reads mmms.redirect.url from config/mmms.redirect.ini under the
 * web app root and appends the request path info. They then pass a GET or POST method to
 * executeAndPrint, which runs it on one static HttpClient shared by all requests and copies the
 * headers and body back on status 200. Otherwise it writes a fixed XML error, and in either case
 * it releases the connection.
 */
package com.ibm.rita.ui;

import com.ibm.rita.utils.PropertiesConfigurator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Servlet implementation class RequestHandler
 */
public class RequestHandler extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;
       
	/**
	 * Directory under the web app root that holds mmms.redirect.ini.
	 */
	private static final String CONFIG_PATH = "config";
	
	// one client, and its pooled connections, for every forwarded request
	private static final HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// getUrl reads the ini file again on each request, so a changed redirect URL applies from
    	// the next request on.
    	String url = getUrl(request);
    	System.out.println("Redirecting to URL: " + url);
    	GetMethod gm = new GetMethod(url);
    	// The raw query string is passed through unparsed, so its parameters reach the backend as
    	// the client sent them.
    	gm.setQueryString(request.getQueryString());
    	executeAndPrint(gm,response);
    }

	/**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	String url = getUrl(request);
    	System.out.println("Redirecting to URL: " + url);
    	PostMethod pm = new PostMethod(url);
    	Enumeration<String> e = request.getParameterNames();
    	String name = null;
    	while (e.hasMoreElements()) {
    		name = e.nextElement();
    		// getParameter gives only the first value of a repeated name, so extra values are not
    		// forwarded.
    		pm.setParameter(name, request.getParameter(name));
    	}
    	executeAndPrint(pm,response);
    }
    
    private String getUrl(HttpServletRequest request) throws FileNotFoundException, IOException {
    	//Read mmms.redirect.ini
		String _filePath = getServletContext().getRealPath("/")+File.separator+CONFIG_PATH+File.separator+"mmms.redirect.ini";
		PropertiesConfigurator pc = new PropertiesConfigurator();
		pc.readProperties(_filePath);
		return pc.getProperty("mmms.redirect.url")+(request.getPathInfo() == null ? "" : request.getPathInfo());
    }
    
    private void executeAndPrint(HttpMethodBase method, HttpServletResponse response) throws HttpException, IOException {
    	
    	try {
    		int statusCode = client.executeMethod(method);
    		// Any other status, including other 2xx codes, sends the error body with code 999 and
    		// none of the backend's headers.
    		if (statusCode == HttpStatus.SC_OK) {
    			Header headers[] = method.getResponseHeaders();
    			for (int i = 0; i < headers.length; i++) {
    				response.addHeader(headers[i].getName(), headers[i].getValue());
    			}
    			response.getWriter().println(method.getResponseBodyAsString());
    		}
    		else {
    			response.getWriter().println("<rita:error xmlns:rita=\"http://localhost/rita/api/1.0\"><code><value>999</value><message>Error redirecting.</message></code></rita:error>");
    		}
    	} finally {
    		// Returning the connection to the pooled manager here, even when execution or writing
    		// throws, keeps later requests from waiting on a connection left in use.
    		method.releaseConnection();
    	}
    	
    }
    
}
