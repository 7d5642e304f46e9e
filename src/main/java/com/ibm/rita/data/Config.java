/*
 * Holds the service's settings as public static fields filled from a properties file, so any class
 * can read them directly; the Cache class, for instance, checks the five cache flags before
 * storing or returning entries. init fixes the application path and loads the ini file under its
 * config folder, and loadConfigFile parses the stream and copies each property into its field.
 * installed, uninstall and setNewAdminInfo change the loaded properties, and the first two write
 * them back to the same file path, so init must run before any of them.
 */
package com.ibm.rita.data;

import com.ibm.rita.utils.PropertiesConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>This class is responsible for the configuration related to the RITA service</p>
 */
public class Config {
    
    public final static long serialVersionUID = 105l;
    
    /***
     * Returns the copyright notice.
     * 
     * @return A string with copyright
     */
    final static String copyright() {
        return
          "\n\nLicensed Materials - Property of Example Org\n"
        + "Package: com.ibm.rita.data\n"
        + "(C) Copyright Example Org 2007. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Example Org\n\n";
    }
    
    private static final Log log = LogFactory.getLog(Config.class);
    /**
     * Stays null until a stream has been opened and handed to loadConfigFile; init uses that null
     * to load only once, so if opening the file fails, a later init call will try again.
     */
    private static PropertiesConfigurator pc = null;
    
    // Database settings
    public static String dbtype;
    public static String dbname;
    public static String env;
    public static String ctxlookup; 
    // Admin settings
    public static String adminpw;
    public static String adminuser;
    public static String structure;
    // Config settings
    public static boolean installed;
    public static boolean debug;
    public static boolean errors;
    
    // Cache settings
    public static boolean cacheservice;
    public static boolean cacheconsumer;
    public static boolean cacheconsumerlimit;
    public static boolean cachegroup;
    public static boolean cachegrouplimit;
    
    /**
     * Application root passed to init; both the config file and the failed-query backup file are
     * resolved under it.
     */
    public static String _path;
    /**
     * Set to true once a stream parses.
     */
    private static boolean isLoaded = false;
    private static String _filePath;
    
    private final static String CONFIG_PATH = "config";
    private final static String DB_ERROR_BACKUP_PATH = "query_backup";
    
    /**
     * Example: path "/app" on a Unix-like system gives "/app/config/mmms.config.ini".
     */
    public static void init(String path) {
        if (pc == null) {
            _path = path;
            log.debug("App Path: "+path);
            _filePath = 
                _path+File.separator+CONFIG_PATH+File.separator+"mmms.config.ini";
            loadConfigFile(_filePath);
        }
    }
    
    public static boolean isLoaded() {
        return isLoaded;
    }
    
    public static void loadConfigFile(String file) {
        try {
            // Any failure opening the file is logged and swallowed, leaving every setting at its
            // previous value, which is false or null before the first load.
            loadConfigFile(new FileInputStream(new File(file)));
        } catch (Exception e) {
            log.fatal("Error reading config file.");
            e.printStackTrace();
        }
    }
    
    public static void loadConfigFile(InputStream istream) {
        // A new configurator replaces any earlier one, so a reload drops properties that were set
        // in memory but never written.
        pc = new PropertiesConfigurator();
        try {
            pc.readProperties(istream);
            // Marked loaded as soon as the stream parses, before the fields are copied.
            isLoaded = true;
            // Boolean.parseBoolean yields true only for "true" in any letter case; a missing key
            // (null) or any other text gives false, so an absent cache flag turns that cache off.
            setInstalled( Boolean.parseBoolean(pc.getProperty("mmms.service.installed")) );
            setAdminuser( pc.getProperty("mmms.admin.username") );
            setAdminpw( pc.getProperty("mmms.admin.password") );
            // Database settings
            setDBType( pc.getProperty("mmms.db.type") );
            setDBName( pc.getProperty("mmms.db.name") );
            setCtxLookup( pc.getProperty("mmms.db.ctxlookup") );
            setEnvironment( pc.getProperty("mmms.environment") );
            setStructure( pc.getProperty("mmms.db.structure") );
            // Cache settings
            setCacheService( Boolean.parseBoolean(pc.getProperty("mmms.cache.services")) );
            setCacheConsumer( Boolean.parseBoolean(pc.getProperty("mmms.cache.consumers")) );
            setCacheConsumerLimit( Boolean.parseBoolean(pc.getProperty("mmms.cache.consumerlimits")) );
            setCacheGroup( Boolean.parseBoolean(pc.getProperty("mmms.cache.groups")) );
            setCacheGroupLimit( Boolean.parseBoolean(pc.getProperty("mmms.cache.grouplimits")) );
            // Log settings
            setDebug( Boolean.parseBoolean(pc.getProperty("mmms.log.debug")) );
            setErrors( Boolean.parseBoolean(pc.getProperty("mmms.log.errors")) );
        } catch (Exception e) {
            log.fatal("Error reading config file");
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches the file path for the query backup directory
     */
    public static String getFileBackupPath() {
        // Example: path "/app" gives "/app/query_backup/failedqueries.sql"; if init never ran,
        // _path is null and the string starts with "null".
        return _path+File.separator+DB_ERROR_BACKUP_PATH+File.separator+"failedqueries.sql";
    }
    
    public static void installed() {
        try {
            // Sets the property in memory and the field, then writes the whole property set to the
            // file path chosen by init, so any pending admin changes are saved along with it.
            pc.setProperty("mmms.service.installed", "true");
            installed = true;
            pc.writeProperties(_filePath);
        } catch (Exception e) {
            log.fatal("Error reading config file");
            e.printStackTrace();
        }
    }
    
    public static void uninstall() {
        try {
            // Writes "false" to the file through the same configurator.
            pc.setProperty("mmms.service.installed", "false");
            pc.writeProperties(_filePath);
        } catch (Exception e) {
            log.fatal("Error reading config file");
            e.printStackTrace();
        }
    }
    
    /**
     * Updates both the configurator and the public fields but writes nothing; the change reaches
     * disk only on a later installed or uninstall call.
     */
    public static void setNewAdminInfo(String username, String pw) {
        pc.setProperty("mmms.admin.username",username);
        adminuser = username;
        pc.setProperty("mmms.admin.password",pw);
        adminpw = pw;
    }
    
    /**
     * These private setters are called only from loadConfigFile, and each just assigns its field.
     */
    private static void setStructure(String s) {
        structure = s;
    }
    
    private static void setAdminpw(String s) {
        adminpw = s;
    }
    
    private static void setAdminuser(String s) {
        adminuser = s;
    }
    
    private static void setInstalled(boolean s) {
        installed = s;
    }
    
    private static void setDBType(String s) {
        dbtype = s;
    }
    
    private static void setDBName(String s) {
        dbname = s;
    }
    
    private static void setEnvironment(String s) {
        env = s;
    }
    
    private static void setCtxLookup(String s) {
        ctxlookup = s;
    }
    
    private static void setDebug(boolean s) {
        debug = s;
    }
    
    private static void setErrors(boolean s) {
        errors = s;
    }
    
    private static void setCacheService(boolean s) {
        cacheservice = s;
    }
    
    private static void setCacheConsumer(boolean s) {
        cacheconsumer = s;
    }
    
    private static void setCacheConsumerLimit(boolean s) {
        cacheconsumerlimit = s;
    }
    
    private static void setCacheGroupLimit(boolean s) {
        cachegrouplimit = s;
    }
    
    private static void setCacheGroup(boolean s) {
        cachegroup = s;
    }
}
