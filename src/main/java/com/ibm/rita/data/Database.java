package com.ibm.rita.data;

import com.ibm.rita.models.ModelFactory;
import com.ibm.rita.models.objects.DepreciatedLog;
import com.ibm.rita.models.standard.Install;
import com.ibm.rita.threads.ActivityLog;
import com.ibm.rita.threads.Record;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Database external connection for the RITA platform 
 * This api is used to build a generic connector between various provider 
 * and sql types.  It should work for most generic situations, but if specific
 * implementation for a specific db is required you may either override this
 * class or make a completely new class.
 */
public class Database {
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Org"+"\nPackage: com.ibm.rita.data"+"\n(C) Copyright Example Org 2007. All Rights Reserved."+
		"\nUS Government Users Restricted Rights - Use, duplication or"+"\ndisclosure restricted by GSA ADP Schedule Contract with Example Org."+"\n\n";
	}
	/* Process vars */
	private static Connection _conn = null;
	public static boolean _threadStatus = true;
	public static boolean _threadAlive = false;
	public static boolean _threadErrorStatus = false;
	public static boolean _installStatus = true;
	public static BlockingQueue<String> _queue = null;
	public static BlockingQueue<DepreciatedLog> _depreciatedlog = null;
	
	private final static Log log = LogFactory.getLog(Database.class);
	private static ModelFactory modelFactory = new ModelFactory();
	
	static {
		//queue used for blocking queue threaded data
		_queue = new ArrayBlockingQueue<String>(1000);
		_depreciatedlog = new ArrayBlockingQueue<DepreciatedLog>(1000);
		new Record().start();
		new ActivityLog().start();	
	}
	
	public synchronized static void init() {
		/* post install init override */
		/* this is run upon the loading of MMMS */
		/* place any automatic methods for upgrades * pathces here */
		Cache.clearCache();//force clear cache on startup
		
		Install install = modelFactory.getInstallModel();
		_installStatus = install.init();
	}
	
	/**
	 * Initialize a connection with the platform
	 * @return
	 */
	private synchronized static Connection getConnection() {
		try {
			if(_conn == null || _conn.isClosed() ) {
				log.debug("Attempting to establish db connection");
				if(!Config.env.equals("mashuphub")) {
				if(Config.env.equals("test")) {
					log.debug("Using temp connection driver");
					_conn = new TempConnectionDriver(Config._path).getConnection();
				} 
				else {
					DataSource ds = null;
					if(Config.env.equals("tomcat")) {
						Context initContext = new InitialContext();
						Context envContext = (Context)initContext.lookup("java:comp/env/");
						ds = (DataSource)envContext.lookup(Config.dbname);
					} else if(Config.env.equals("wasce") || Config.env.equals("was")) {
						InitialContext ctx = new InitialContext();
						ds = (DataSource) ctx.lookup(Config.ctxlookup);
					}
					_conn = ds.getConnection();
				}
				}
				try {
					Statement statement = _conn.createStatement();
					statement.close();
					log.debug("Database connection successful");
				} catch(Exception e) {
					log.error("Connection error: "+e);
				}
				
			}
		} catch(Exception e) {
			log.fatal("Failed to create connection"+e);
		}
		return _conn;
	}
	
	/**
	 * Drops a connection that no longer answers, so that the retry after a failed call opens a new
	 * one. A connection that answers is kept: the call failed for another reason.
	 */
	private synchronized static void renewBrokenConnection() {
		try {
			if(_conn != null && !_conn.isValid(5)) {
				_conn.close();
				_conn = null;
			}
		} catch(Exception e) {
			_conn = null;
		}
	}
	
	public synchronized static void resetConnection() {
		_conn = null;
	}
	
	/**
	 * Check if db is connected
	 * @return
	 */
	private synchronized static boolean isConnected() {
		return (_conn != null)?true:false;
	}
	
	/**
	 * Disconnect from the database
	 * @return
	 */
	private synchronized static void disconnect() {
		_conn = null;
	}
	
	/**
	 * Accepts a query and returns a result set
	 * 
	 * @param query The query string
	 * @return The result from the query
	 */
	public synchronized static ResultSet query(String query) {
		log.debug("Execute query: "+query);
		ResultSet rs = null;
		try {
			Statement s = getConnection().createStatement();
			rs = s.executeQuery(query);
		}catch(Exception e) {
			e.printStackTrace();
			log.error("Failed executing query"+e);
			log.error("Attempting a secondary db connection"+e);
			renewBrokenConnection();
			try {
			Statement s = getConnection().createStatement();
			rs = s.executeQuery(query);
			}catch(Exception e3) {
				e3.printStackTrace();
				log.fatal("Renewing DB connection failed... uncorrectable db problem.  /me dies"+e);
				return null;
			}
		}
		return rs;
	}
	
	public synchronized static ResultSet query(String query, int limit) {
		log.debug("Execute query: "+query);
		ResultSet rs = null;
		try {
			Statement s = getConnection().createStatement();
			s.setMaxRows(limit);
			rs = s.executeQuery(query);
		}catch(Exception e) {
			e.printStackTrace();
			log.error("Failed executing query"+e);
			log.error("Attempting a secondary db connection"+e);
			renewBrokenConnection();
			try {
			Statement s = getConnection().createStatement();
			s.setMaxRows(limit);
			rs = s.executeQuery(query);
			}catch(Exception e3) {
				e3.printStackTrace();
				log.fatal("Renewing DB connection failed... uncorrectable db problem.  /me dies"+e);
				return null;
			}
		}
		return rs;
	}
	
	public synchronized static ResultSet queryTempConnection(Connection con, String query) {
		log.debug("Execute query: "+query);
		ResultSet rs = null;
		try {
			Statement s = con.createStatement();
			rs = s.executeQuery(query);
		}catch(SQLException e) {
			e.printStackTrace();
			log.error("Failed executing query"+e);
			log.error("Attempting a secondary db connection"+e);
			try {
			Statement s = con.createStatement();
			rs = s.executeQuery(query);
			}catch(Exception e3) {
				e3.printStackTrace();
				log.fatal("Renewing DB connection failed... uncorrectable db problem.  /me dies"+e);
				return null;
			}
		}
		return rs;
	}
	
	/**
	 * Does an appropriate update call.  Any call that does not yield a resultset
	 * should be made with this method.
	 * @param query The query string
	 * @return Integer returned from the db for the affected rows
	 */
	public synchronized static int update(String query) {
		log.debug("Execute update: "+query);
		int rs = 0;
		try {
			Statement s = getConnection().createStatement();
			rs = s.executeUpdate(query);
			s.close();
		}catch(Exception e) {
			e.printStackTrace();
			log.error("Failed executing update"+e);
			log.error("Attempting a secondary db connection"+e);
			renewBrokenConnection();
			try {
			Statement s = getConnection().createStatement();
			rs = s.executeUpdate(query);
			s.close();
			}catch(Exception e3) {
				e3.printStackTrace();
				log.fatal("Renewing DB connection failed... uncorrectable db problem.  /me dies"+e);
				return -1;
			}
		}
		return rs;
	}
	
	/**
	 * Accepts a query whose values stand as ? and binds them in order, so no value is read as SQL.
	 * A single int value must be passed boxed, else query(String, int) takes it as a row limit.
	 * 
	 * @param query The query string
	 * @param params The values, one for each ?
	 * @return The result from the query, or null when it fails
	 */
	public synchronized static ResultSet query(String query, Object... params) {
		log.debug("Execute query: "+query);
		try {
			return prepare(query, params).executeQuery();
		}catch(Exception e) {
			log.error("Failed executing query"+e);
			renewBrokenConnection();
			try {
				return prepare(query, params).executeQuery();
			}catch(Exception e3) {
				log.fatal("Renewing DB connection failed... uncorrectable db problem."+e3);
				return null;
			}
		}
	}
	
	/**
	 * Does an update whose values stand as ? and binds them in order.
	 * @param query The query string
	 * @param params The values, one for each ?
	 * @return Integer returned from the db for the affected rows, or -1 when it fails
	 */
	public synchronized static int update(String query, Object... params) {
		log.debug("Execute update: "+query);
		try {
			return execute(prepare(query, params));
		}catch(Exception e) {
			log.error("Failed executing update"+e);
			renewBrokenConnection();
			try {
				return execute(prepare(query, params));
			}catch(Exception e3) {
				log.fatal("Renewing DB connection failed... uncorrectable db problem."+e3);
				return -1;
			}
		}
	}
	
	private static int execute(PreparedStatement s) throws SQLException {
		int rs = s.executeUpdate();
		s.close();
		return rs;
	}
	
	private static PreparedStatement prepare(String query, Object... params) throws SQLException {
		PreparedStatement s = getConnection().prepareStatement(query);
		for(int i=0;i<params.length;i++) {
			s.setObject(i+1, params[i]);
		}
		return s;
	}
	
	/**
	 * Close the db connection
	 */
	public synchronized static void closeConnection() {
		if(isConnected()) {
			try {
				log.debug("Attempting to close the connection");
				getConnection().close();
				disconnect();
			}catch(SQLException e) {
				log.error("Failed closing db connection"+e);
			}
		}else {
			log.error("No Connection to close");
		}
	}
	
	public synchronized static void pushRecord(String query) {
		log.debug("pushing: "+query);
		if(_queue == null) {
			_queue = new ArrayBlockingQueue<String>(1000);
		} 
		_queue.add(query);
	}
	
	public synchronized static void pushLog(DepreciatedLog dl) {
		log.debug("pushing depreciated log");
		if(_depreciatedlog == null) {
			_depreciatedlog = new ArrayBlockingQueue<DepreciatedLog>(1000);
		}
		_depreciatedlog.add(dl);
	}
	
	public synchronized static String buildServiceTableName(String sid) {
		if("modified".equals(Config.structure)) {
			return "mmms_offering_data";
		}
		//concat the table name
		sid = "mmms_offeringtable_"+sid;
		//wrap the table name
		if("db2".equals(Config.dbtype) || "ids".equals(Config.dbtype) ) {
			sid = "\""+sid+"\"";
		}
		else {
			sid = "`"+sid+"`";
		}
		return sid;
	}
	
	public synchronized static String buildServiceColumnNames(String col) {
		//wrap the column name
		if("mysql".equals(Config.dbtype)) {
			col = "`"+col+"`";
		}
		return col;
	}
	
	public synchronized static void killThread() {
		_threadStatus = false;
	}
	
	public synchronized static void startupThread() {
		if(_threadAlive) {
			_threadStatus = false;
		}
		for(int i=0;i<1000;i++) {
			
		}
		_threadStatus = true;
		new Record().start();
	}
	
	/**
	 * Get the status that rita installed successfully
	 * @return
	 */
	public synchronized static boolean isInstalledSuccessfully() {
		return _installStatus;
	}
	
	public synchronized static boolean threadErrorStatus() {
		return _threadErrorStatus;
	}
	
	public synchronized static boolean threadStatus() {
		return _threadAlive;
	}
	
	public synchronized static String flushQueue() {
		String s = "";
		while(_queue  != null && _queue.peek() != null) { 
			try {
				s += _queue.take()+"\n";
			}catch(Exception e) {}
		}
		_queue = new ArrayBlockingQueue<String>(1000);
		//clear it anyway
		return s;
	}
	
	public synchronized static String getDBType() {
		return Config.dbtype;
	}
}
