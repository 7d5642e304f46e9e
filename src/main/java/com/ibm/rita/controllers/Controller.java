/*
 * Contract for request controllers: a name, an active flag with its error response, a depreciation
 * mark, and a fallback action.
 */
package com.ibm.rita.controllers;

import com.ibm.rita.framework.models.objects.Response;

public interface Controller
{
    public String identity();
    
    public boolean active();

    public Response inactive();
    
    /**
     * DefaultController logs the request path under a vendor key before setting the flag.
     */
    public void depreciate();
    
    public boolean isDepreciated();
    
    public Response defaultAction();
    
}
