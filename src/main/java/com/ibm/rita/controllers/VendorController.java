package com.ibm.rita.controllers;

import com.ibm.rita.Constants;
import com.ibm.rita.framework.models.objects.Response;
import com.ibm.rita.models.standard.Consumer;
import com.ibm.rita.models.standard.Group;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.utils.Helper;
import com.ibm.rita.view.Vendor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles vendor account actions. Each action reads its parameters in a fixed order and returns
 * the error code of the first check that fails.
 */
public class VendorController extends DefaultController {
    
    public final String self = "Vendor";
    
    private Vendor view = new Vendor(this);

    /**
     * Constructor
     * 
     * @param p The parameters passed to the controller
     */
    public VendorController(Hashtable<String,String> p) { super(p); }
    
    /**
     * Registers a new vendor
     * 
     * @return Returns a success message with the vpk or appropriate error message
     */
    public Response registerAction() {  
        // A request missing several values gets only the first error: a missing name gives 101,
        // then email gives 104, then password gives 103.
        String name = getParam("name");
        if (!Helper.validate(name)) return (view.error(101));
        String email = getParam("email");
        if (!Helper.validate(email)) return (view.error(104));
        String pass = getParam("password");
        if (!Helper.validate(pass)) return (view.error(103));
        
        // The returned model is used without a null check; _exists reports whether a vendor with
        // this name is stored.
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(name);
        if (v._exists) return (view.error(102));
        
        // Create new vendor and return token
        v.setEmail(email);
        // _exists is read again after the setters. If it is still false the result is error 199;
        // otherwise the vendor key is returned.
        v.setPass(pass);
        return (!v._exists) ? view.error(199) : view.registerSuccess(v.getKey());
    }
    
    /**
     * Updates vendor password
     * 
     * @return Returns a success message with the vpk or appropriate error message
     */
    public Response updatepasswordAction() {
        String name = getParam("name");
        if (!Helper.validate(name)) return view.error(101);
        String pass = getParam("password");
        if (!Helper.validate(pass)) return view.error(103);
        String newpass = getParam("newpassword");
        // A missing new password returns error 0, the same code as a failed update.
        if (!Helper.validate(newpass)) return view.error(0);
        
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(name);
        // The old password must match before any change is made. An unknown vendor gives 107 and a
        // wrong password gives 119.
        if (!v._exists) return view.error(107);
        
        // Authenticate vendor
        if (!v.authenticatePassword(pass)) return view.error(119);
        // Update vendor password
        return (v.updatePassword(newpass)) ? view.updatePasswordSuccess(v.getKey()) : view.error(0);
    }
    
    /**
     * Authenticates a vendor by password
     * 
     * @return Returns a success message with the vpk or appropriate error message
     */
    public Response authAction() {  
        String name = getParam("name");
        if (!Helper.validate(name)) return (view.error(101));
        String pass = getParam("password");
        if (!Helper.validate(pass)) return (view.error(103));
        
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(name);
        if (!v._exists) return (view.error(107));
        
        return (v.authenticatePassword(pass)) ? view.authSuccess(v.getKey()) : view.error(119);
    }
    
    /**
     * Lists the services of a vendor
     * 
     * @return Returns a list of services or appropriate error message
     */
    public Response listservicesAction() {  
        String name = getParam("name");
        if (!Helper.validate(name)) return (view.error(101));
        // The list actions authenticate with the vendor key rather than the password. A missing
        // key gives 105, an unknown vendor 107 and a key mismatch 119.
        String vpk = getParam("vpk");
        if (!Helper.validate(vpk)) return (view.error(105));
        
        com.ibm.rita.models.standard.Vendor v =  modelFactory.getVendorModel(name);
        if (!v._exists) return view.error(107);
        if (!v.authenticateVendorKey(vpk)) return view.error(119);
        
        Vector<Service> services = v.getServices();
        // Only a null list gives 121; an empty vector is passed on as a success.
        if (services == null) {
            return view.error(121); // No Services exist for vendor
        } else {
            // The record log URL is the ritaurl parameter followed by "/api/record/log".
            return view.listservicesSuccess(services,getParam("ritaurl")+"/api/record/log");
        }
    }
    
    /**
     * Lists the consumers of a vendor
     * 
     * @return Returns a list of consumers or appropriate error message
     */
    public Response listconsumersAction() {  
        String name = getParam("name");
        if (!Helper.validate(name)) return (view.error(101));
        String vpk = getParam("vpk");
        if (!Helper.validate(vpk)) return (view.error(105));
        
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(name);
        if (!v._exists) return view.error(107);
        if (!v.authenticateVendorKey(vpk)) return view.error(119);
        
        Vector<Consumer> consumers = v.getConsumers();
        if (consumers == null) {
            return view.error(131); // No Consumers exist for vendor
        } else {
            return view.listconsumersSuccess(consumers);
        }
    }
    
    /**
     * Lists the groups of a vendor
     * 
     * @return Returns a list of groups or appropriate error message
     */
    public Response listgroupsAction() {  
        String name = getParam("name");
        if (!Helper.validate(name)) return (view.error(101));
        String vpk = getParam("vpk");
        if (!Helper.validate(vpk)) return (view.error(105));
        
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(name);
        if (!v._exists) return view.error(107);
        if (!v.authenticateVendorKey(vpk)) return view.error(119);
        
        Vector<Group> groups = v.getGroups();
        if (groups == null) {
            return view.error(141); // No Groups exist for vendor
        } else {
            return view.listgroupsSuccess(groups);
        }
    }
    
    /**
     * Deletes a vendor, requires an admin vendor
     * 
     * @return Returns a success message or appropriate error message
     */
    public Response deleteAction() {  
        String adminname = getParam("adminname");
        if (!Helper.validate(adminname)) return (view.error(101));
        String adminvpk = getParam("adminvpk");
        if (!Helper.validate(adminvpk)) return (view.error(105));
        
        com.ibm.rita.models.standard.Vendor v = modelFactory.getVendorModel(adminname);
        if (!v._exists) return view.error(107);
        if (!v.authenticateVendorKey(adminvpk)) return view.error(119);
        // Only permission 1 counts as admin. Any other value returns 119, the same code as a wrong
        // key.
        if (v.getPermission() != Constants.ADMIN) return view.error(119); // Not an admin vendor
        
        // The target key is read only after the admin has passed every check.
        String vpk = getParam("vpk");
        if (!Helper.validate(vpk)) return (view.error(105));
        
        // The cast selects the getVendorModel(Object) overload, so the vendor is looked up by key
        // instead of by name.
        com.ibm.rita.models.standard.Vendor toDelete = modelFactory.getVendorModel((Object)vpk);
        if (!toDelete._exists) return view.error(107);
        
        toDelete.delete();
        
        // _exists is read after delete(); if it is still true, the result is error 999.
        return toDelete._exists ? view.error(999) : view.deleteSuccess();    
    }
    
    /**
     * Identity function to match main application with controller
     */
    @Override
    public String identity() { return self; }
}
