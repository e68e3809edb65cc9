/*
 * Serves as the JNDI object factory for atgrep URLs and maps each request onto the shared
 * RepositoryContext. A string is looked up directly, and a string array is looked up by its first
 * element only. Anything else, including null or an empty array, yields the context itself; the
 * name, context and environment arguments are not consulted.
 */
package atg.jndi.url.atgrep;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

public class atgrepURLContextFactory implements ObjectFactory
{

    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/atgrep/atgrepURLContextFactory.java#2 $$Change: 651448 $";

    //-------------------------------------
    /** 
    *   @see javax.naming.spi.ObjectFactory
    *   @see atg.jndi.url.atgrep.RepositoryContext#lookup(java.lang.String) 
    **/
    public Object getObjectInstance (Object pObject, Name pName, Context pContext, Hashtable pEnvironment) throws Exception
    {
        Context ctx = RepositoryContext.getContext ();

        // Try the default object factory behavior if the object is not a string
        if (pObject == null)
            return ctx;
        else if (pObject instanceof String)
            return ctx.lookup ((String)pObject);
        else if (pObject instanceof String[]) 
        {
            String[] strs = (String[])pObject;
            if (strs.length > 0)
                return ctx.lookup (strs [0]);
            return ctx;
        }
        else
            return ctx;
    }
}
