/*
 * Copies the routes held by an EAIRoutingManager into a MutableRepository as repository items.
 * populate first asks the source to register its input channels, then walks the incoming route
 * names and then the outgoing ones. For each route whose name is not yet in the "route" view, it
 * creates an "incoming" or "outgoing" item. It also creates child items ("channel", "parser" or
 * "renderer", "map", "transform"), each with a "reference" string built by getRef. Both the
 * repository and the source must be set before populate is called, because populate calls the
 * source directly.
 */
package atg.eai.framework.routing;

import atg.eai.framework.EAIChannel;
import atg.eai.framework.EAIFilter;
import atg.eai.framework.EAIMap;
import atg.eai.framework.EAIParser;
import atg.eai.framework.EAIRenderer;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

/**
 * Copies the routes of a routing manager, which is used as the source, into
 * repository items describing the routes and their components.
 *
 **/
public class RepositoryPopulator {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/RepositoryPopulator.java#2 $$Change: 651448 $";

    /**
     * Target repository; it must define the item types created below and a "route" view used for
     * the existence check.
     */
    MutableRepository mRepository;
    /**
     * Routing manager that routes are read from, by name.
     */
    EAIRoutingManager mSource;

    //-------------------------------------
    public void setRepository(MutableRepository pRepository) {
        mRepository = pRepository;
    }

    public MutableRepository getRepository() {
        return mRepository;
    }

    //-------------------------------------
    public void setSource(EAIRoutingManager pMgr) {
        mSource = pMgr;
    }

    public EAIRoutingManager getSource() {
        return mSource;
    }

    //-------------------------------------
    // One-time copying of information from manager to repository.
    public void populate()
    throws Exception {

        if (mRepository == null)
            System.out.println("ERROR: RoutingRepositoryPopulator has null repository property");

        if (mSource == null)
            System.out.println("ERROR: RoutingRepositoryPopulator has null source property");
        
        // With ComponentRoutingManager, the incoming names stay an empty array until
        // registerInputChannels runs loadIncomingRoutes, so this call must come before
        // populateIncomingRoutes or no incoming route would be copied. Outgoing routes are loaded
        // when that service starts. The call also registers each incoming channel under its route
        // name.
        mSource.registerInputChannels();
        populateIncomingRoutes();
        populateOutgoingRoutes();
        
    }

    //--------------------------------------
    // Creates Items for incoming routes
    private void populateIncomingRoutes()
    throws Exception {
        // A null entry or unknown name gives a null route, and that name is skipped.
        String[] inRouteNames = mSource.getIncomingRouteNames();

	    // With ComponentRoutingManager, a slot here is null when its component was not an incoming
	    // route or had no name.
	    for (int i=0; i<inRouteNames.length; i++) {
	        System.out.println("Migrating incoming route " + inRouteNames[i]);

	        EAIIncomingRoute route = mSource.getIncomingRoute(inRouteNames[i]);
	        if (route == null)
	            continue;
	        // The existence check uses the route's own name; ComponentRoutingManager keys routes
	        // by this same name, so it matches inRouteNames[i].
	        String routeName = route.getName();
            // A route already stored under this name is left as it is, so running populate again
            // adds only routes that are new.
            if (!routeExists(routeName)) {
                EAIChannel channel = route.getChannel();
                EAIMap[] maps = route.getMaps();
                EAIFilter[] trans = route.getFilters(); // transformations
                EAIParser parser = route.getParser();
                
	            // The route item is filled in below and passed to updateItem only after all of its
	            // child items are attached.
	            MutableRepositoryItem routeItem = mRepository.createItem("incoming");

                MutableRepositoryItem[] mapItems = null;
	            MutableRepositoryItem parserItem = null;
	            MutableRepositoryItem[] transformItems = null;
	            MutableRepositoryItem channelItem = null;
	            String ref = null;

	            // getRef gives null only for a null component, so a route without a channel gets
	            // no channel property.
	            ref = getRef(channel);
	            System.out.println("...channel " + ref);
	            if (ref != null) {
	                channelItem = mRepository.createItem("channel");
		            channelItem.setPropertyValue("reference", ref);
		            routeItem.setPropertyValue("channel", channelItem);
	            }

	            // Incoming routes store a parser here; outgoing routes store a renderer in this
	            // place.
	            ref = getRef(parser);
	            System.out.println("...parser " + ref);
	            if (ref != null) {
	                parserItem = mRepository.createItem("parser");
	                parserItem.setPropertyValue("reference", ref);
	                routeItem.setPropertyValue("parser", parserItem);
	            }

	            // The item array keeps the route's order and length. For example, maps of three
	            // entries with index 1 null give mapItems with a null slot at index 1.
	            if (maps != null) {
	                mapItems = new MutableRepositoryItem[maps.length];
	                for (int j=0; j<maps.length; j++) {
	                    ref = getRef(maps[j]);
	                    System.out.println("...map "  + ref);
	                    if (ref != null) {
                            mapItems[j] = mRepository.createItem("map");
                            mapItems[j].setPropertyValue("reference", ref);
	                    }
                    }
                    // The whole array is set even when some slots are null.
                    routeItem.setPropertyValue("maps", mapItems);
	            }

	            // Filters are stored under the "transforms" property, which is the name
	            // ParameterDescriptor reads back as PROP_FILTERS.
	            if (trans != null) {
	                transformItems = new MutableRepositoryItem[trans.length];
		            for (int j=0; j<trans.length; j++) {
		                ref = getRef(trans[j]);
                        System.out.println("...transform " + ref);
                        if (ref != null) {
	                        transformItems[j] = mRepository.createItem("transform");
	                        transformItems[j].setPropertyValue("reference", ref);
                        }
	                }
	                routeItem.setPropertyValue("transforms", transformItems);
	            }
                // Writes the route item, now holding all the child items set above.
                mRepository.updateItem(routeItem);
	        }
        }
    }

    //--------------------------------------
    // Creates Items for outgoing routes
    private void populateOutgoingRoutes()
    throws Exception {
        String[] outRouteNames = mSource.getOutgoingRouteNames();

	    // With ComponentRoutingManager, these names are filled when that service starts, so they
	    // need no loading step like the incoming ones.
	    for (int i=0; i<outRouteNames.length; i++) {
	        System.out.println("Migrating outgoing route " + outRouteNames[i]);

	        // A name that resolves to no route is skipped. As for incoming routes, existing names are
	        // skipped, and the renderer takes the parser's place.
	        EAIOutgoingRoute route = mSource.getOutgoingRoute(outRouteNames[i]);
	        if (route == null)
	            continue;
	        String routeName = route.getName();
            if (!routeExists(routeName)) {
                EAIChannel channel = route.getChannel();
                EAIMap[] maps = route.getMaps();
                EAIFilter[] trans = route.getFilters(); // transformations
                EAIRenderer renderer = route.getRenderer();
                
	            MutableRepositoryItem routeItem = mRepository.createItem("outgoing");

                MutableRepositoryItem[] mapItems = null;
	            MutableRepositoryItem rendererItem = null;
	            MutableRepositoryItem[] transformItems = null;
	            MutableRepositoryItem channelItem = null;
	            String ref = null;

	            ref = getRef(channel);
	            System.out.println("...channel " + ref);
	            if (ref != null) {
	                channelItem = mRepository.createItem("channel");
		            channelItem.setPropertyValue("reference", ref);
		            routeItem.setPropertyValue("channel", channelItem);
	            }

	            // The renderer reference becomes a "renderer" item, and only "outgoing" items
	            // carry it.
	            ref = getRef(renderer);
	            System.out.println("...renderer " + ref);
	            if (ref != null) {
	                rendererItem = mRepository.createItem("renderer");
	                rendererItem.setPropertyValue("reference", ref);
	                routeItem.setPropertyValue("renderer", rendererItem);
	            }

	            if (maps != null) {
	                mapItems = new MutableRepositoryItem[maps.length];
	                for (int j=0; j<maps.length; j++) {
	                    ref = getRef(maps[j]);
	                    System.out.println("...map "  + ref);
	                    if (ref != null) {
                            mapItems[j] = mRepository.createItem("map");
                            mapItems[j].setPropertyValue("reference", ref);
	                    }
                    }
                    routeItem.setPropertyValue("maps", mapItems);
	            }

	            // Built the same way as for incoming routes: one "transform" item per non-null
	            // filter, kept in the route's order.
	            if (trans != null) {
	                transformItems = new MutableRepositoryItem[trans.length];
		            for (int j=0; j<trans.length; j++) {
		                 ref = getRef(trans[j]);
                        System.out.println("...transform " + ref);
                        if (ref != null) {
	                        transformItems[j] = mRepository.createItem("transform");
	                        transformItems[j].setPropertyValue("reference", ref);
                        }
	                }
	                routeItem.setPropertyValue("transforms", transformItems);
	            }
                mRepository.updateItem(routeItem);
	        }
        }
    }
    
    //--------------------------------------
    // This code sequence might get moved into a utility.  It handles ATG components
    // (assumes they are registered in the component browser!), but falls back on
    // class names.
    private String getRef(Object pObject) {

        // Null means there is nothing to reference, so callers skip creating the child item.
        if (pObject == null)
           return null;

    	String ref = null;

    	// A Nucleus service gives its absolute name, which begins with "/".
    	// ParameterDescriptor.resolveRef resolves such references through Nucleus and sends any
    	// other string, such as the class name returned below, to a JNDI lookup.
    	if (pObject instanceof GenericService) {
    	    GenericService svc = (GenericService)pObject;
    	    return svc.getAbsoluteName();
    	} else {
    	    return pObject.getClass().getName();
    	}
    }
    
    //-----------------------------------------
    // Ensure that there isn't already a route with this name 
    private boolean routeExists(String pRouteName)
    throws RepositoryException {

        // Counts items in the "route" view whose name equals pRouteName; any count above zero
        // means the name is taken.
        String ROUTE = "route";

        String STMT = "name = ?0";
        // The ?0 placeholder is bound to the first element of the parameter array passed to
        // executeCountQuery.
        RqlStatement stmt = RqlStatement.parseRqlStatement(STMT);
        RepositoryView view = mRepository.getView(ROUTE);

        int count = stmt.executeCountQuery(view, new Object[]{pRouteName});

        return (count > 0); // that's true if it exists, false if not.
    }

    //-----------------------------------------
    // Checks whether an item of the given type already has this reference
    private boolean componentExists(String pName, String pType)
    throws RepositoryException {

        // Counts items of view pType, such as "map" or "channel", whose "reference" equals pName,
        // using the same RQL count pattern as routeExists.
        String STMT = "reference = ?0";

        RqlStatement stmt = RqlStatement.parseRqlStatement(STMT);
        RepositoryView view = mRepository.getView(pType);
        int count = stmt.executeCountQuery(view, new Object[]{pName});

        return (count > 0);
    }

}
