/*
 * Opens a JDBC connection straight through DriverManager. Settings come either from a properties
 * file under the app path or from an SQLConnectionMap. Either constructor fills the four fields,
 * and getConnection uses them on every call.
 */
package com.ibm.rita.data;

import com.ibm.rita.plugins.loaders.maps.SQLConnectionMap;
import com.ibm.rita.utils.PropertiesConfigurator;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A direct JDBC connection, opened without a container's DataSource.
 */
public class TempConnectionDriver {
	
	private final static Log log = LogFactory.getLog(TempConnectionDriver.class);
	
	private String driver, url, username, password;
	
	/**
	 * Reads mmms.db.driver, mmms.db.url, mmms.db.username and mmms.db.password from
	 * config/mmms.config.ini under the app path.
	 */
	public TempConnectionDriver(String appPath) {
		PropertiesConfigurator pc = new PropertiesConfigurator();
		try {
			// A read failure is only logged, so construction goes on; with nothing loaded,
			// Properties returns null for each key and all four fields stay null.
			pc.readProperties(appPath+File.separator+"config"+File.separator+"mmms.config.ini");
		} catch (Exception e) {
			log.fatal("Error reading config file "+e);
		}
		driver = pc.getProperty("mmms.db.driver");
		url = pc.getProperty("mmms.db.url");
		username = pc.getProperty("mmms.db.username");
		password = pc.getProperty("mmms.db.password");
	}
	
	public TempConnectionDriver(SQLConnectionMap map) {
		driver = map.getDriver();
		url = map.getUrl();
		username = map.getUsername();
		password = map.getPassword();
	}
	
	public Connection getConnection() throws SQLException {
		try {
			// The driver class is loaded by name on each call so it can register with
			// DriverManager; a missing class becomes an SQLException that names it.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("No JDBC driver "+driver, e);
		}
		return DriverManager.getConnection(url, username, password);
	}
}
