package atg.eai.framework.routing;

import atg.naming.NameResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This object is used to retain parameter values for the processing of a message
 * within a route.  It also simplifies and centralizes component name resolution.
 * 
 **/
public class EAIRoutingContext
implements NameResolver {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/EAIRoutingContext.java#2 $$Change: 651448 $";

    EAIRoute mRoute;
    Map mParams = new HashMap();
    Map mErrors = new HashMap();
    
    //-------------------------------------
    public EAIRoute getRoute() {
	return mRoute;
    }

    public void setRoute(EAIRoute r) {
	mRoute = r;
    }

    //-------------------------------------
    public Map getProcessParameters() {
	return mParams;
    }
    
    public void setProcessParameters(Map map) {
	mParams = map;
    }
    //-------------------------------------
    public Object resolveName(String name) {

	if (name == null)
	    return null;
	
	// A name starting with "/" is looked up as "dynamo:" followed by that name. Any other name is
	// passed to JNDI unchanged.
	if (name.startsWith("/"))
	    name = "dynamo:" + name;    

	try {
	    InitialContext ctx = new InitialContext();
	    return ctx.lookup(name);
	} catch(NamingException ne) {
	    // A failed lookup returns null, the same as a null name, so callers cannot tell the two
	    // apart.
	    return null;
	}
    }
    
    //----------------------------------
    // The source is either the component, or 'this' -- note that this may not
    // work if the exception is thrown from within an anonymous inner class of
    // the offending component.
    public void reportError(Object error, Object source) {
	// Errors are grouped by the source's string form. Sources with equal strings share one list,
	// and a null source throws NullPointerException.
	String key = source.toString();
	if (mErrors.containsKey(key)) {
	    ArrayList list = (ArrayList)mErrors.get(key);
	    list.add(error);
	}
	else {
	    List list = new ArrayList(1); // there should usually be only one!
	    list.add(error);
	    mErrors.put(key, list);
	}
    }
    
    public boolean hasErrors() {
	return !mErrors.isEmpty();
    }
    
    public Map getErrors() {
	return mErrors;
    }

}
