package atg.eai.framework.routing;

import atg.eai.framework.EAIChannel;
import atg.eai.framework.EAIException;
import atg.eai.framework.EAIFilter;
import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.EAIMap;
import atg.eai.framework.EAIParser;
import atg.eai.framework.EAIRenderer;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * This is the routing manager for incoming and outgoing EAI routes.
 *
 * It interogates a repository based set of item descriptors to properly
 * format and flag the different options for routing fields.
 *
 * Registers each incoming route's channel with the route name.
 */

public class RepositoryRoutingManager
  extends GenericService
  implements EAIRoutingManager
{
  
  /**
   * Only the routing manager's own route names drive this class; the map keys and the jms-type
   * matches below come from repository data.
   */
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/RepositoryRoutingManager.java#2 $$Change: 651448 $";

  /**user defined (arbitrary) strings of outgoing route item name*/
  public static final String EAI_OUTGOING = "outgoing";

  /**user defined (arbitrary) strings of incoming route item name*/
  public static final String EAI_INCOMING= "incoming";

  /**user defined (arbitrary) strings of Nucleus Object denoting prefix*/
  public static final String EAI_NUCLEUS_OBJ = "/";


  /**Storage for OUTGOING routes*/
  private Map mOutgoingRoutes = new HashMap();

  /**Storage for INCOMING routes*/
  private Map mIncomingRoutes = new HashMap();

  /**Repository Reference*/

  Repository mRepository=  null;

  /**
   * Set the Repository
   */
  public void setRepository(Repository pRepository)
  {
    mRepository = pRepository;
  }

  /**
   * Return the Repository
   */
  public Repository getRepository()
  {
    return (mRepository);
  }

  /**
   * Retrieve an EAIIncomingRoute object based on 
   * a unique incoming route name.
   *
   */
  public EAIIncomingRoute getIncomingRoute(String route)
    throws EAIException
  {
    try {
      // A name with no route returns null rather than throwing. HashMap accepts a null key, so a
      // null name also just looks up normally.
      return (EAIIncomingRoute) mIncomingRoutes.get(route);
    } catch (Exception e) {
      if (isLoggingError()) logError("Error retrieving" + route, e);
      throw new EAIException("Error with Incoming Route " + route);
    }
  }

  /**
   * Retrieve an EAIOutgoingRoute object based on 
   * a unique outgoing route name.
   *
   */
  public EAIOutgoingRoute getOutgoingRoute(String route)
    throws EAIException
  {
    try {
      return (EAIOutgoingRoute) mOutgoingRoutes.get(route);
    } catch (Exception e) {
      if (isLoggingError()) logError("Error retrieving" + route, e);
      throw new EAIException("Error with Outgoing route " + route);
    }
  }

  /**
   * Return an EAIIncomingRoute object based on the jmsType value of 
   * the incoming message
   */
  public EAIIncomingRoute getIncomingRouteForJMSType(String jmsType)
    throws EAIException
  {
    // Get a collection of all available incoming routes
    Collection inRoutes = mIncomingRoutes.values();
    // The scan follows HashMap order. If two incoming routes share a jms-type, which one is
    // returned is unspecified.
    Iterator inRouteIterator = inRoutes.iterator();
    EAIIncomingRoute inRouteItem = null;
    try {
      while (inRouteIterator.hasNext()) {
        inRouteItem = (EAIIncomingRoute) inRouteIterator.next();
    
        // A route with a null jms-type is skipped. A null argument throws inside the try, which
        // ends the search with an EAIException.
        if (inRouteItem.getJmsType() != null && inRouteItem.getJmsType().compareTo(jmsType) == 0) {
          // The jmsType is a match, return the item
          return (inRouteItem);
        }
      }
      // No matching jmsType was found
      return (null);
    } catch (Exception e) {
      if (isLoggingError()) 
        logError("getIncomingRouteForJMSType error", e);
      throw new EAIException("Error retrieving route with JMSType: " +jmsType);
    }
  }

  /**
   * Return an EAIOutgoingRoute object based on the jmsType value of 
   * the message
   */
  public EAIOutgoingRoute getOutgoingRouteForJMSType(String jmsType)
    throws EAIException
  {
    // Get a collection of all available outgoing routes
    Collection outRoutes = mOutgoingRoutes.values();
    // The outgoing map is scanned the same way. The first match in HashMap order wins, and a route
    // with a null jms-type is skipped.
    Iterator outRouteIterator = outRoutes.iterator();
    EAIOutgoingRoute outRouteItem = null;
    try {
      while (outRouteIterator.hasNext()) {
        outRouteItem = (EAIOutgoingRoute) outRouteIterator.next();
    
        if (outRouteItem.getJmsType() != null && outRouteItem.getJmsType().compareTo(jmsType) == 0) {
          // The jmsType is a match, return the item
          return (outRouteItem);
        }
      }
      // No matching jmsType was found
      return (null);
    } catch (Exception e) {
      if (isLoggingError()) 
        logError("getOutgoingRouteForJMSType error", e);
      throw new EAIException("Error retrieving route with JMSType: " +jmsType);
    }
  }
    
  /**
   * Retrieve a ready to use list of Incoming Route names
   */
  public String[] getIncomingRouteNames()
  {
    Set inKeys = mIncomingRoutes.keySet();
    // The array is a fresh snapshot of the keys. It is empty, never null, when no routes are
    // loaded.
    return (String[])inKeys.toArray(new String[0]);
  }

  /**
   * Retrieve a ready to use list of Outgoing Route names
   */
  public String[] getOutgoingRouteNames()
  {
    Set outKeys = mOutgoingRoutes.keySet();
    return (String[])outKeys.toArray(new String[0]);
  }


  /**
   * Loads the incoming routes and registers each Incoming Route's
   * channel with the name of the route
   */
  public void registerInputChannels()
  {
    // load up a the collection of Incoming Routes.
    loadIncomingRoutes();

    // Get a collection of all available incoming routes
    Collection inRoutes = mIncomingRoutes.values();
    // The map is never cleared between loads, so reloading replaces routes by name and keeps any
    // whose items have gone.
    Iterator inRouteIterator = inRoutes.iterator();
    EAIIncomingRoute inRouteItem = null;
    String inRouteName = null;

    EAIInputChannel inChannel = null;
    while (inRouteIterator.hasNext()) {
      inRouteItem = (EAIIncomingRoute) inRouteIterator.next();
      inRouteName = inRouteItem.getName();
      try {
        inChannel = (EAIInputChannel) inRouteItem.getChannel();
        // A route with no channel, or a channel that is not an EAIInputChannel, throws here. That
        // route is logged and skipped, and the routes after it are still registered.
        inChannel.register(inRouteName);
      } catch (Exception e) {
        if (isLoggingError()) 
          logError("registerInputChannels error registering " + inRouteName, e);
      }
    }
  }

  /**
   * On service start We preload all the outgoing routes to
   * cache them into a Map for later use.
   *
   */
  public void doStartService()
  {
    // Only outgoing routes are loaded at start. Incoming routes stay empty until
    // registerInputChannels is called.
    loadOutgoingRoutes();
  }

  public void doStopService()
  {
    // no op at this time
  }


  /**
   * Attempt to load up the repository gathered route settings into
   * the a Map called mOutgoingRoutes
   */
  private void loadOutgoingRoutes()
  {
    // Iterate through the outgoing item descriptor
    RepositoryItem outRouteResults[] = null;
    try {
      RepositoryItemDescriptor outRouteRID = mRepository.getItemDescriptor(
                                                  EAI_OUTGOING);
      RepositoryView outRouteView = outRouteRID.getRepositoryView();
      Query allOutRouteQuery =outRouteView.getQueryBuilder().createUnconstrainedQuery();
      // run the query
      outRouteResults = outRouteView.executeQuery(allOutRouteQuery);
      // A null query result is treated as no routes. The map stays as it was.
      if (outRouteResults == null) {
        if (isLoggingInfo()) logInfo("No OUTGOING Routes registered.");
        return;
      }	
    } catch (Exception e) {
        if (isLoggingError()) 
          logError("Error initiating load of OUTGOING Routes", e);
        return;
    }
    // Now actually process the routes

    // Declare iteration variable and others
    RepositoryItem outRouteMeta = null;
    EAIOutgoingRoute outRoute = null;
    Object routeComponent = null;

    // Per-item processing is outside the try. A property of the wrong type throws out of
    // doStartService, and routes already stored stay in the map.
    for (int i = 0;  i < outRouteResults.length; i++) {
      // Create a new EAIOutgoingRoute object each time
      // to reset the pointers in the EAIOutgoingRoute object.

      outRouteMeta =  outRouteResults[i];
      // A fresh route per item keeps map entries from sharing one mutable instance.
      outRoute = new EAIOutgoingRoute();
      outRoute.setName((String) outRouteMeta.getPropertyValue("name"));
      outRoute.setJmsType((String) outRouteMeta.getPropertyValue("jms-type"));

      // Attempt to resolve the Channel object reference.
      routeComponent = resolveObjectReference(
          (String) outRouteMeta.getPropertyValue("channel"));
      // A failed or null reference fails this test. The route is still stored, just without a
      // channel.
      if (routeComponent instanceof EAIChannel) {
        outRoute.setChannel((EAIChannel) routeComponent);
      } else { 
        if (isLoggingError()) logError("Invalid Channel Object");
      }

      // Attempt to resolve each of the Filter object references
      // for any defined transforms.
      routeComponent = resolveObjectList((List) outRouteMeta.getPropertyValue("transforms"),
                                         EAIFilter.class);
      if (routeComponent instanceof EAIFilter[]) {
        outRoute.setFilters( (EAIFilter[]) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid or Missing Transforms List");
      }

      // Attempt to resolve each of the Map object references
      // for any defined maps.
      routeComponent = resolveObjectList((List) outRouteMeta.getPropertyValue("maps"), EAIMap.class);
      if (routeComponent instanceof EAIMap[]) {
        outRoute.setMaps((EAIMap[]) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid or missing Maps Object");
      }

      // Attempt to resolve the Render object reference.
      routeComponent = resolveObjectReference(
                            (String) outRouteMeta.getPropertyValue("renderer"));
      if (routeComponent instanceof EAIRenderer) {
        outRoute.setRenderer((EAIRenderer) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid or missing Renderer Object");
      }

      // Store the new outgoing route in the Map
      mOutgoingRoutes.put((String) outRouteMeta.getPropertyValue("name"), outRoute);
    }
  }

  /**
   * Attempt to load up the repository gathered route settings into
   * the a Map called mIncomingRoutes
   */
  private void loadIncomingRoutes()
  {
    RepositoryItem inRouteResults[] = null;
    try {
      RepositoryItemDescriptor inRouteRID = mRepository.getItemDescriptor(
                                            EAI_INCOMING);
      RepositoryView  inRouteView = inRouteRID.getRepositoryView();
      Query allInRouteQuery =inRouteView.getQueryBuilder().createUnconstrainedQuery();
      // run the query
      inRouteResults = inRouteView.executeQuery(allInRouteQuery);
      if (inRouteResults == null) {
        if (isLoggingInfo()) logInfo("No INCOMING Routes registered.");
        return;
      }	
    } catch (Exception e) {
        if (isLoggingError()) 
          logError("Error loading INCOMING Routes", e);
        return;
    }
    // Now actually process the routes

    // Declare iteration variable and others
    RepositoryItem inRouteMeta = null;
    EAIIncomingRoute inRoute = null;
    Object routeComponent = null;

    // A failure on one item here propagates to registerInputChannels before any channel is
    // registered.
    for (int i = 0;  i < inRouteResults.length; i++) {
      // Create a new EAIIncomingRoute object each time to reset the pointers
      // in the EAIIncomingRoute object.
      inRouteMeta = inRouteResults[i];
      inRoute = new EAIIncomingRoute();
      inRoute.setName((String) inRouteMeta.getPropertyValue("name"));
      inRoute.setJmsType((String) inRouteMeta.getPropertyValue("jms-type"));

      // Attempt to resolve the Channel object reference
      routeComponent = resolveObjectReference( 
          (String) inRouteMeta.getPropertyValue("channel"));
      // The route is still stored without a channel. registerInputChannels will then fail on it.
      if (routeComponent instanceof EAIChannel) {
        inRoute.setChannel((EAIChannel) routeComponent);
      } else {
        if (isLoggingError()) logError("Invalid Channel Object");
      }

      // Attempt to resolve each of the Filter object references
      // for any defined transforms.
      routeComponent = resolveObjectList(
                            (List) inRouteMeta.getPropertyValue("transforms"), EAIFilter.class);
      if (routeComponent instanceof EAIFilter[]) {
        inRoute.setFilters((EAIFilter[]) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid Transforms List");
      }

      // Attempt to resolve each of the Map object references
      // for any defined maps.
      routeComponent = resolveObjectList((List) inRouteMeta.getPropertyValue("maps"), EAIMap.class);
      if (routeComponent instanceof EAIMap[]) {
        inRoute.setMaps((EAIMap[]) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid Maps Object");
      }

      // Attempt to resolve the Parser object reference.
      routeComponent = resolveObjectReference(
          (String) inRouteMeta.getPropertyValue("parser"));
      // Incoming routes resolve a parser where outgoing routes resolve a renderer.
      if (routeComponent instanceof EAIParser) {
        inRoute.setParser((EAIParser) routeComponent);
      } else {
        if (isLoggingInfo()) logInfo("Invalid Parser Object");	
      }

      // Store the new incoming route in the Map
      mIncomingRoutes.put((String) inRouteResults[i].getPropertyValue("name"), inRoute);
    }
  }

  /**
   * Attempt to resolve a list of named components at startup.
   * Returns an array holding the resolved reference of each item
   * (null where resolution failed), or null if the list is null.
   */
  private Object[] resolveObjectList(List pObjList, Class pType)
  {
    // A null list yields null, so callers see neither a filter nor a map array.
    if (pObjList == null) {
      return (null);
    }
    RepositoryItem currentItem = null;
    Iterator objIterator = pObjList.iterator();
    // The array keeps the list's order and length. Entries that fail to resolve stay null instead
    // of being dropped.
    Object objArray[] = new Object[pObjList.size()];
    String objReference = null;
    int i = 0;
    while (objIterator.hasNext()) {
      // Each element must be a RepositoryItem with a String "reference" property. Otherwise a
      // ClassCastException reaches the route-loading loop.
      currentItem = (RepositoryItem) objIterator.next();
      objReference = (String) currentItem.getPropertyValue("reference");
      objArray[i] = resolveObjectReference(objReference);	
      i++;
    }
    // When every entry resolved to a pType the array is typed pType[], so a list of filters gives
    // an EAIFilter array and a list of maps an EAIMap array.
    if (objArray.length > 0 && allInstances(objArray, pType)) {
      Object[] typedArray = (Object[]) java.lang.reflect.Array.newInstance(pType, objArray.length);
      System.arraycopy(objArray, 0, typedArray, 0, objArray.length);
      return (typedArray);
    }
    return (objArray);
  }

  /**
   * Return true if every entry of the array is an instance of the type.
   */
  private static boolean allInstances(Object[] pObjs, Class pType)
  {
    for (int j = 0; j < pObjs.length; j++) {
      if (!pType.isInstance(pObjs[j])) {
        return (false);
      }
    }
    return (true);
  }


  /**
   * Resolve an individual a named component at startup.
   * Returns an object reference to the component on success, and
   * null otherwise.
   */
  private Object resolveObjectReference(String pReference)
  {
    if (pReference == null) {
      return (null);
    }
    Object obj = null;

    try {
      // Resolution order matters. A leading "/" is a Nucleus path. Otherwise any ":/" means a JNDI
      // name. Anything else is taken as a class name.
      if (pReference.startsWith(EAI_NUCLEUS_OBJ)) {
          obj = resolveName(pReference, true);
      } else {
        if (pReference.indexOf(":/") != -1) {
            // this is a non-nucleus reference
            Context ctx = new InitialContext();
            obj = ctx.lookup(pReference);
        } else {
            // attempt to create and init the class
            Class objClass = Class.forName(pReference);
            // The class needs a public no-arg constructor. Each reference of this kind yields a
            // new, separate instance.
            obj = objClass.newInstance();
        }
      }
    } catch (Exception e) {
        // Every failure is logged and null is returned, so callers only see a failed instanceof
        // test.
        if (isLoggingError()) 
        logError("resolveObjectReference: Error creating object " + pReference, e);
    }
    return (obj);
  }

}  // end class
