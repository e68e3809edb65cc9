/*
 * Serves localdms URLs to JNDI from the registry context in LocalDMSRegistry.REGISTRY, returning
 * that context or a looked-up entry. The name, context and environment arguments are ignored.
 */
package atg.jndi.url.localdms;

import atg.dms.local.LocalDMSRegistry;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * A URL context factory for localdms lookups.
 * 
 */

public class localdmsURLContextFactory
implements ObjectFactory
{
  //---------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/localdms/localdmsURLContextFactory.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Instance Methods
  //---------------------------------------------------------------------

  /**
   * Get an object instance.
   */
  public Object getObjectInstance(Object pObject,
                                  Name pName,
                                  javax.naming.Context pContext,
                                  Hashtable pEnvironment)
    throws Exception
  {
    // Every call resolves against the one static registry held by LocalDMSRegistry.
    Context ctx = LocalDMSRegistry.REGISTRY;

    // A null object asks for the URL context itself.
    if (pObject == null) {
        return ctx;
      }
    else if (pObject instanceof String) {
        // The lookup result is cast to Context, so a target that is not a Context ends in a
        // ClassCastException.
        return (Context) (ctx.lookup((String)pObject));
      }
    else if (pObject instanceof String []) {
        // Only the first URL of an array is looked up; later entries are ignored.
        String strs[] = (String [])pObject;
        if (strs.length > 0) {
            return (Context) (ctx.lookup(strs[0]));
          }
        else {
            // An empty array returns the registry itself.
            return ctx;
          }
      }
    else {
        // Unrecognised object types also get the registry context.
        return ctx;
      }
  }

  //---------------------------------------------------------------------

}  // end of class
