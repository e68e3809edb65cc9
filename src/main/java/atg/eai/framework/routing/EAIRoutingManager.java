package atg.eai.framework.routing;

import atg.eai.framework.EAIException;

/**
 * This provides methods to describe "incoming routes" and "outgoing routes".  An
 * incoming route is a combination of channel (where the message comes from),
 * filter (for pre-processing of message), parser (converting message to DOM),
 * and maps (additional transformations). An outgoing route is a combination of
 * filter, maps, renderer (converting DOM to message), and channel.
 **/
public interface EAIRoutingManager {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/EAIRoutingManager.java#2 $$Change: 651448 $";

    /**
     * Returns the route with the given name.
     */
    public abstract EAIIncomingRoute getIncomingRoute(String routeName) throws EAIException;
    /**
     * Returns the outgoing route with the given name.
     */
    public abstract EAIOutgoingRoute getOutgoingRoute(String routeName) throws EAIException;


    /**
     * Returns the route for messages that have the given JMS type name.
     */
    public abstract EAIIncomingRoute getIncomingRouteForJMSType(String jmsType) throws EAIException;
    /**
     * Returns the outgoing route for messages that have the given JMS type name.
     */
    public abstract EAIOutgoingRoute getOutgoingRouteForJMSType(String jmsType) throws EAIException;
    
    /**
     * Returns list of incoming route names.
     */
    public abstract String[] getIncomingRouteNames();
    /**
     * Returns list of outgoing route names. In ComponentRoutingManager these arrays can hold null
     * entries for rejected components.
     */
    public abstract String[] getOutgoingRouteNames();

    // needed as an adapter from components to repositories, etc.
    public abstract void registerInputChannels();
    
} // EAIRoutingmanager
