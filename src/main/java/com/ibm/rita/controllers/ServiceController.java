package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Forwards the old service API calls to the offering controller.
 */
public class ServiceController extends DefaultController {
    
    /**
     * identity() returns this value, so this controller reports the same "Vendor" identity string
     * as VendorController.
     */
    public final String self = "Vendor";
    private static final Log log = LogFactory.getLog(ServiceController.class);
    
    private OfferingController oc = null;

    public ServiceController(Hashtable<String,String> p) { 
        super(p);
        
        // The offering controller receives the same parameter table, and every action here is
        // delegated to it.
        oc = new OfferingController(p);
    }
    
    /**
     * This function is provided for backwards compatibility 
     * and calls the register function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response registerAction() {
        // Each forwarded action first calls depreciate() on the offering controller, then returns
        // its Response unchanged.
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: registerAction");
        return oc.registerAction();
    }
    
    /**
     * This function is provided for backwards compatibility 
     * and calls the export function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response exportAction() {
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: registerAction");
        return oc.exportAction();
    }
        
    /**
     * This function is provided for backwards compatibility 
     * and calls the delete function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response deleteAction() {
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: registerAction");
        return oc.deleteAction();
    }

    /**
     * This function is provided for backwards compatibility 
     * and calls the listformulas function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response listformulasAction() {
        // This action follows the same order: depreciate(), log the forward, then return the
        // offering controller's result.
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: listformulasAction");
        return oc.listformulasAction();
    }

    /**
     * This function is provided for backwards compatibility 
     * and calls the listelements function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response listelementsAction() {
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: listelementsAction");
        return oc.listelementsAction();
    }

    /**
     * This function is provided for backwards compatibility 
     * and calls the value function in Offering controller.
     * 
     * @deprecated
     */
    @Deprecated
    public Response valueAction() {
        oc.depreciate();
        log.debug("Forwarded internal API from service to offering: valueAction");
        return oc.valueAction();
    }

    /**
     * This function returns the Vendor identity of this controller.
     */
    @Override
    public String identity() {
        // This returns the field rather than a literal.
        return self;
    }
}
