package atg.eai.framework.routing;

import atg.eai.framework.EAIException;
import atg.eai.framework.EAIInputChannel;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This routing manager reads routes and components for routes directly from 
 * the property file. This isn't a very flexible implementation!  The user 
 * should modify the configuration database to add routes and components.
 **/
public class ComponentRoutingManager
extends GenericService
implements EAIRoutingManager {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/ComponentRoutingManager.java#2 $$Change: 651448 $";

    // Here are properties to be read in to the property file.  An implementer
    // might choose to put a component-specific interface in front of these.
    String[] mInRoutes;
    String[] mOutRoutes;

    //-------------------------------------
    public void setIncomingRoutes(String[] list) {
	mInRoutes = list;
    } //-------------------------------------
    public String[] getIncomingRoutes() {
	return mInRoutes;
    } //-------------------------------------
    public void setOutgoingRoutes(String[] list) {
	mOutRoutes = list;
    } //-------------------------------------
    public String[] getOutgoingRoutes() {
	return mOutRoutes;
    }

    // Here are internal properties to store routes by name.
    String[] mInRouteNames = new String[0];
    String[] mOutRouteNames = new String[0];
    
    Map mInRoutesByName = new HashMap();
    Map mOutRoutesByName = new HashMap();
    Map mInRoutesByJmsType = new HashMap();
    Map mOutRoutesByJmsType = new HashMap();
    
    //-------------------------------------
    // Load outgoing routes for list of routing beans.
    public void doStartService() {
    	// Only outgoing routes are loaded at startup. Incoming routes are loaded by
    	// registerInputChannels, which also starts their channels listening.
    	loadOutgoingRoutes();
    }
    
    //-------------------------------------
    // Loads Incoming routes and resolves filter, map, etc. components.
    public void loadIncomingRoutes() {

	// A null incomingRoutes property leaves the empty name array and empty maps in place.
	if (mInRoutes != null) {
	    // The name array has one slot per configured component. A slot stays null when the
	    // component does not resolve to an incoming route or has no name, so getIncomingRouteNames
	    // can return null entries.
	    mInRouteNames = new String[mInRoutes.length];
	    for (int i=0; i< mInRoutes.length; i++) {
		// Each configured entry must be non-null, since toString is called on it.
		String component = mInRoutes[i].toString();
		Object obj = resolveName(component);
		
		if (obj instanceof EAIIncomingRoute) {
			EAIIncomingRoute route = (EAIIncomingRoute)obj;
			 String name = route.getName();
		     String type = route.getJmsType();
		    
		    // the name must be available.  the type may not be available
		     // but must be unique if it is available
		    if (name == null) {
				logError("Incoming route " + component 
					 + " must be configured with a name");
		    } else {
	                mInRouteNames[i] = name;
			// A duplicate name replaces the earlier route in the map, but both slots of the name
			// array keep that name.
			mInRoutesByName.put(name, route);
			if (type != null) {
				// Uniqueness of the JMS type is not checked here: a later route with the same type
				// replaces the earlier one.
				mInRoutesByJmsType.put(type, route);
			}
		    }
		} else {
		    logError("Invalid incoming route component: " + component);
		}
	    }
	}
    }
    
    //-------------------------------------
    // Loads Outgoing routes and resolves filter, map, etc. components.
    public void loadOutgoingRoutes() {

	if (mOutRoutes != null) {
	    // Same rules as loadIncomingRoutes: rejected components leave null slots, and on a
	    // duplicate name or JMS type the last route wins.
	    mOutRouteNames = new String[mOutRoutes.length];
	    for (int i=0; i< mOutRoutes.length; i++) {
		String component = mOutRoutes[i].toString();
		Object obj = resolveName(component);
		
		if (obj instanceof EAIOutgoingRoute) {
			EAIOutgoingRoute route = (EAIOutgoingRoute)obj;
			 String name = route.getName();
		     String type = route.getJmsType();
		    
		    // the name must be available.  the type may not be available
		     // but must be unique if it is available
		    if (name == null) {
				logError("Outgoing route " + component 
					 + " must be configured with a name");
		    } else {
	                mOutRouteNames[i] = name;
			mOutRoutesByName.put(name, route);
			if (type != null) {
				mOutRoutesByJmsType.put(type, route);
			}
		    }
		} else {
		    logError("Invalid outgoing route component: " + component);
		}
	    }
	}
    }

    //-------------------------------------
    /**
     * Returns the incoming route with the given name, or null if there is none.
     */
    public EAIIncomingRoute getIncomingRoute(String routeName)
        throws EAIException {
        return (EAIIncomingRoute)mInRoutesByName.get(routeName);
    }

    //-------------------------------------
    public EAIOutgoingRoute getOutgoingRoute(String routeName)
        throws EAIException {
        return (EAIOutgoingRoute)mOutRoutesByName.get(routeName);
    }

    //-------------------------------------
 
    public String[] getIncomingRouteNames() {
	return mInRouteNames;
    }

    public String[] getOutgoingRouteNames() {
	return mOutRouteNames;
    }

    //-------------------------------------
    /**
     * Returns the route for messages that have the given JMS type name. Returns
     * null if no route is mapped to the jms type name.
     */
    public EAIIncomingRoute getIncomingRouteForJMSType(String jmsType)
        throws EAIException {
        return (EAIIncomingRoute)mInRoutesByJmsType.get(jmsType);
    }
    
    //-------------------------------------
    /**
     * Returns the route for messages that have the given JMS type name. Returns
     * null if no route is mapped to the jms type name.
     */
    public EAIOutgoingRoute getOutgoingRouteForJMSType(String jmsType)
        throws EAIException {
        return (EAIOutgoingRoute)mOutRoutesByJmsType.get(jmsType);
    }

    //---------------------------------------
    // This is poorly named.  Loads the incoming routes and causes all of
    // them to listen for messages.
    public void registerInputChannels() {
	// Loading again replaces the name array but adds to the existing maps, so routes dropped from
	// the configuration stay registered by name.
	loadIncomingRoutes();
	Iterator names = mInRoutesByName.keySet().iterator();
	while (names.hasNext()) {
	    String name = names.next().toString();
	    // Each distinct name is registered once. The route's channel must be an EAIInputChannel,
	    // or the cast throws ClassCastException.
	    EAIIncomingRoute route = (EAIIncomingRoute)mInRoutesByName.get(name);
	    ((EAIInputChannel)route.getChannel()).register(name);
	}
    }

}
