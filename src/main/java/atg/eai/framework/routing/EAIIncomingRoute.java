package atg.eai.framework.routing;

import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.EAIParser;

import java.util.List;

/**
 * Describes an incoming message route. The definition of a route includes:
 * 
 * <ul>
 *  <li>name - any meaningful name.
 *  <li>jms messsage type - optional if the route is a default route
 *  <li>Channel - message source
 *  <li>Maps - sequence of transformations (resulting in a DOM tree)
 *  <li>Filters - sequence of pre-processors (may work on messages)
 * </ul>
 * 
 * This class allows processing that is specific to incoming routes. Other
 * classes may extend this to add properties or methods specific to any
 * specialized route.
 **/
public class EAIIncomingRoute
extends EAIRoute {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/EAIIncomingRoute.java#2 $$Change: 651448 $";

    //---------------------------------------
    // Additional property for incoming messages: parser.
    EAIParser mParser;
    EAIInputChannel mChannel;

    public EAIParser getParser() {
	return mParser;
    }
    public void setParser(EAIParser parser) {
	mParser = parser;
    }

    //---------------------------------------
    public List declareParameters() {
	// The base list is a fresh Vector, so appending to it only affects this call. Parser
	// parameters come after those of the channel, maps and filters.
	List params = super.declareParameters();
	// A null parser, or one that does not implement EAIParameters, adds nothing.
	if (mParser instanceof EAIParameters)
	    params.addAll(((EAIParameters)mParser).declareParameters());
	
	return params;
    }


}
