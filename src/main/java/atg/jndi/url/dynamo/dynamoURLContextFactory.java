/*
 * Serves "dynamo:" URLs to JNDI by returning either the shared DynamoContext or the result of
 * looking a URL up in it. The name, context and environment arguments are ignored.
 */
package atg.jndi.url.dynamo;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * A URL context factory for Dynamo lookups.
 *
 */

public class dynamoURLContextFactory implements ObjectFactory {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/dynamo/dynamoURLContextFactory.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Instance Methods
    //---------------------------------------------------------------------

    /**
     * Get an object instance.
     */
    public Object getObjectInstance(Object pObject, Name pName,
                                    javax.naming.Context pContext,
                                    Hashtable pEnvironment)
        throws Exception {

        // Every call uses the single shared instance, so no per-call environment is applied.
        Context ctx = DynamoContext.getContext();

        // A null object means JNDI wants the URL context itself.
        if (pObject == null) {
            return ctx;
        }
        else if (pObject instanceof String) {
            // A single URL string is resolved straight away and its target returned.
            return ctx.lookup((String)pObject);
        }
        else if (pObject instanceof String [])
        {
            // For a URL array only the first entry is looked up; the rest are ignored.
            String strs[] = (String [])pObject;
            if (strs.length > 0) {
                return ctx.lookup(strs[0]);
            }
            else {
                // An empty array falls back to the context itself.
                return ctx;
            }
        }
        else {
            // Any other object type also just yields the context.
            return ctx;
        }
    }

    //---------------------------------------------------------------------

}  // end of class
