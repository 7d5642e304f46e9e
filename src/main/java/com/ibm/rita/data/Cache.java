package com.ibm.rita.data;

import com.ibm.rita.models.objects.Consumer;
import com.ibm.rita.models.objects.ConsumerLimit;
import com.ibm.rita.models.objects.Group;
import com.ibm.rita.models.objects.GroupLimit;
import com.ibm.rita.models.objects.Service;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds tables of cached data
 */
public class Cache {
    
    /**
     * All tables are static and every method is synchronized on the class, so reads, writes and
     * clearCache all share one lock.
     */
    private static Hashtable<String,Service> _services = null;
    private static Hashtable<String,Consumer> _consumers = null;
    private static Hashtable<String,Group> _groups = null;
    private static Hashtable<String,ConsumerLimit> _consumerlimits = null;
    private static Hashtable<String,GroupLimit> _grouplimits = null;
    
    /**
     * Holds the next record id per service id. Unlike the other tables, it is not gated by any
     * Config flag.
     */
    private static Hashtable<String,Long> _offeringRecordIdCount = null;
    
    private static final Log log = LogFactory.getLog(Cache.class);

    static {
        _services = new Hashtable<String,Service>();
        _consumers = new Hashtable<String,Consumer>();
        _groups = new Hashtable<String,Group>();
        _consumerlimits = new Hashtable<String,ConsumerLimit>();
        _grouplimits = new Hashtable<String,GroupLimit>();
        _offeringRecordIdCount = new Hashtable<String,Long>();
    }
    
    /**
     * Adds a service object to cache
     * @param s The service to cache
     */
    public static synchronized void cacheService(Service s) {
        if (Config.cacheservice) {
            log.debug("Caching service data for later");
            // The remove is used only to detect and log a replacement; put alone would overwrite
            // the entry as well.
            Service tmp = _services.remove(s.getServiceId());
            if (tmp != null) log.debug("Updated a previously stored cached service record");
            _services.put(s.getServiceId(), s);
        }
    }
    
    /**
     * Returns a service object from cache
     * @param sid The service id to find
     */
    public static synchronized Service getCachedService(String sid) {
        log.debug("Getting cached service data");
        // While service caching is off, lookups return null even for entries stored earlier, so
        // callers must treat null as a miss.
        return (Config.cacheservice) ? _services.get(sid) : null;
    }
    
    /**
     * Remove cached service
     * 
     * @param s The service to remove
     */
    public static synchronized boolean removeCachedService(Service s) {
        // Removal ignores the Config flag, so stale entries can be dropped whether or not caching
        // is on.
        Service tmp = _services.remove(s.getServiceId());
        if (tmp != null) {
            log.debug("Removed cached service");
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Adds a consumer object to cache
     * @param c The consumer to cache
     */
    public static synchronized void cacheConsumer(Consumer c) {
        if (Config.cacheconsumer) {
            log.debug("Caching consumer data for later");
            // The key is the consumer id directly followed by the vendor key, with no separator.
            // For example, id "12" and key "ab" give "12ab". Lookups must build the key the same
            // way.
            Consumer tmp = _consumers.remove(c.getConsumerId()+c.getVendorKey());
            if (tmp != null) log.debug("Updated a previously stored cached consumer record");
            _consumers.put(c.getConsumerId()+c.getVendorKey(), c);
        }
    }
    
    /**
     * Returns a consumer object from cache
     * @param key The consumer key to find
     */
    public static synchronized Consumer getCachedConsumer(String key) {
        log.debug("Getting cached consumer data");
        return (Config.cacheconsumer) ? _consumers.get(key) : null;
    }
    
    /**
     * Remove cached consumer
     * 
     * @param c The consumer to remove
     */
    public static synchronized boolean removeCachedConsumer(Consumer c) {
        return _consumers.remove(c.getConsumerId()+c.getVendorKey()) != null;
    }
    
    /**
     * Adds a group object to cache
     * @param g The group to cache
     */
    public static synchronized void cacheGroup(Group g) {
        if (Config.cachegroup) {
            log.debug("Caching group data for later");
            // The key is the group name followed by the vendor id.
            Group tmp = _groups.remove(g.getName()+g.getVendorId());
            if (tmp != null) log.debug("Updated a previously stored cached group record");
            _groups.put(g.getName()+g.getVendorId(), g);
        }
    }
    
    /**
     * Returns a group object from cache
     * @param key The group key to find
     */
    public static synchronized Group getCachedGroup(String key) {
        log.debug("Getting cached group data");
        return (Config.cachegroup) ? _groups.get(key) : null;
    }
    
    /**
     * Remove cached group
     * 
     * @param g The group to remove
     */
    public static synchronized boolean removeCachedGroup(Group g) {
        return _groups.remove(g.getName()+g.getVendorId()) != null;
    }
    
    /**
     * Adds a limit object to cache
     * @param l The limit to cache
     */
    public static synchronized void cacheConsumerLimit(ConsumerLimit l) {
        if (Config.cacheconsumerlimit) {
            log.debug("Caching limit data for later");
            // The key is the consumer id followed by the service id.
            ConsumerLimit tmp = _consumerlimits.remove(l.getConsumerId()+l.getServiceId());
            if (tmp != null) log.debug("Updated a previously stored cached limit record");
            _consumerlimits.put(l.getConsumerId()+l.getServiceId(), l);
        }
    }
    
    /**
     * Returns a consumer limit object from cache
     * @param key The limit key id to find
     */
    public static synchronized ConsumerLimit getCachedConsumerLimit(String key) {
        log.debug("Getting cached group limit data");
        return (Config.cacheconsumerlimit) ? _consumerlimits.get(key) : null;
    }
    
    /**
     * Remove cached limit
     * 
     * @param l The limit to remove
     */
    public static synchronized boolean removeCachedConsumerLimit(ConsumerLimit l) {
        return _consumerlimits.remove(l.getConsumerId()+l.getServiceId()) != null;
    }
    
    /**
     * Adds a limit object to cache
     * @param l The limit to cache
     */
    public static synchronized void cacheGroupLimit(GroupLimit l) {
        if (Config.cachegrouplimit) {
            log.debug("Caching limit data for later");
            // The key is the group id followed by the service id.
            GroupLimit tmp = _grouplimits.remove(l.getGroupId()+l.getServiceId());
            if (tmp != null) log.debug("Updated a previously stored cached group limit record");
            _grouplimits.put(l.getGroupId()+l.getServiceId(), l);
        }
    }
    
    /**
     * Returns a group limit object from cache
     * @param key The limit key id to find
     */
    public static synchronized GroupLimit getCachedGroupLimit(String key) {
        log.debug("Getting cached limit data");
        return (Config.cachegrouplimit) ? _grouplimits.get(key) : null;
    }
    
    /**
     * Remove cached limit
     * 
     * @param l The limit to remove
     */
    public static synchronized boolean removeCachedGroupLimit(GroupLimit l) {
        return _grouplimits.remove(l.getGroupId()+l.getServiceId()) != null;
    }
    
    /**
     * Takes the stored next record id of an offering out of cache
     * @param sid The service id
     */
    public static synchronized Long getNextRecordId(String sid) {
        // The entry is removed, so each stored id is handed out once. Later calls return null
        // until putNextRecordId stores a new value.
        return _offeringRecordIdCount.remove(sid);
    }
    
    /**
     * Stores the next record id of an offering in cache
     * @param sid The service id
     * @param id The next record id
     */
    public static synchronized void putNextRecordId(String sid, long id) {
        // The long is boxed to Long, and any earlier value for the service is overwritten.
        _offeringRecordIdCount.put(sid, id);
    }
    
    /**
     * Clears the cache out.
     */
    public static synchronized void clearCache() {
        // The tables are replaced rather than emptied. The Config cache flags are left as they
        // are.
        _services = new Hashtable<String,Service>();
        _consumers = new Hashtable<String,Consumer>();
        _groups = new Hashtable<String,Group>();
        _consumerlimits = new Hashtable<String,ConsumerLimit>();
        _grouplimits = new Hashtable<String,GroupLimit>();
        _offeringRecordIdCount = new Hashtable<String,Long>();
    }
}
