/*
 * Wraps a single Properties instance that file or stream reads load into and that writes store
 * from. Loading adds to what is already held, so a later read replaces values for the keys it
 * shares with an earlier one.
 */
package com.ibm.rita.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes key=value settings files.
 */
public class PropertiesConfigurator {
	
	private Properties properties = new Properties();
	
	public void readProperties(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			readProperties(in);
		} finally {
			// Closed in finally so the file handle is released even when loading throws.
			in.close();
		}
	}
	
	public void readProperties(InputStream in) throws IOException {
		properties.load(in);
	}
	
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
	
	public void writeProperties(String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}
}
