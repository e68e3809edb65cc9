package atg.eai.framework.routing;

import atg.eai.framework.EAIParameters;
import atg.eai.framework.EAIRenderer;

import java.util.List;

/**
 * Describes an outgoing message route. The definition of a route includes:
 * 
 * <ul>
 *  <li>name - any meaningful name.
 *  <li>jms messsage type
 *  <li>Channel - message destination abstraction.
 *  <li>Maps - sequence of transformations (from a DOM tree onward)
 *  <li>Filters - sequence of pre-processors (works on messages)
 * </ul>
 **/
public class EAIOutgoingRoute
extends EAIRoute {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/EAIOutgoingRoute.java#2 $$Change: 651448 $";
    
    //---------------------------------------
    // Additional property for outgoing messages: renderer.
    EAIRenderer mRenderer;
    
    public EAIRenderer getRenderer() {
	return mRenderer;
    }
    public void setRenderer(EAIRenderer renderer) {
	mRenderer = renderer;
    }

    //---------------------------------------
    public List declareParameters() {
	// Renderer parameters are appended to the fresh list from the base class, after the channel,
	// map and filter parameters.
	List params = super.declareParameters();
	// A null renderer, or one without EAIParameters, adds nothing.
	if (mRenderer instanceof EAIParameters)
	    params.addAll(((EAIParameters)mRenderer).declareParameters());

	return params;
    }
}
