package atg.eai.framework.routing;

import atg.eai.framework.EAIChannel;
import atg.eai.framework.EAIFilter;
import atg.eai.framework.EAIMap;
import atg.eai.framework.EAIParameters;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Describes the base of an EAI Messge route. The definition of an EAI route
 * includes:
 * 
 * <ul>
 *  <li>name - any meaningful name.
 *  <li>jms messsage type - optional if the route is a default route
 *  <li>Channel - message source (incoming) or destination (outgoing)
 *  <li>Maps - sequence of transformations
 *  <li>Filters - sequence of pre-processors
 * </ul>
 * 
 * This class allows for any processing that is common to both input and output
 * channels. Other classes may extend this to add properties or methods specific
 * to any specialized route.
 **/
public abstract class EAIRoute
implements EAIParameters {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/EAIRoute.java#2 $$Change: 651448 $";
    
    String mName; // name
    String mJmsType; // message type
    EAIFilter[] mFilters;
    EAIMap[] mMaps;
    EAIChannel mChannel;
    Properties mParamValues;

    //--------------------------------------
    public EAIChannel getChannel() {
	return mChannel;
    }

    public void setChannel(EAIChannel ch) {
	mChannel = ch;
    }
    
    //--------------------------------------
    public String getName() {
	return mName;
    }	
    public void setName(String name) {
	mName = name;
    }
    
    //--------------------------------------
    public String getJmsType() {
	return mJmsType;
    }	
    public void setJmsType(String type) {
	mJmsType = type;
    }

    //--------------------------------------
    public EAIFilter[] getFilters() {
	return mFilters;
    }
    public void setFilters(EAIFilter[] f) {
	mFilters = f;
    }

    //---------------------------------------
    public EAIMap[] getMaps() {
	return mMaps;
    }
    public void setMaps(EAIMap[] m) {
	mMaps = m;
    }

    //---------------------------------------
    public boolean hasFilters() {
	// A null array and an empty one both count as having no filters.
	if (mFilters == null || mFilters.length == 0)
	    return false;
	return true;
    }
    
    public boolean hasMaps() {
	if (mMaps == null || mMaps.length == 0)
	    return false;
	return true;
    }
    
    //---------------------------------------
    // Can be used to determine whether these values need to be remembered
    // across processes.
    public int getParameterCount() {
	// Rebuilds the whole list on every call. Zero means no component on the route declares
	// parameters.
	return declareParameters().size();
    }
    
    //---------------------------------------
    // Returns list of parameter descriptor objects.
    public List declareParameters() {
	
	// A new list is built on each call, so subclasses can append their own parameters. Order is
	// channel, then maps, then filters, each in array order.
	List params = new Vector();
	
	// instanceof is false for null, so a missing channel, map or filter entry is skipped.
	if (mChannel instanceof EAIParameters) {
	    params.addAll(((EAIParameters)mChannel).declareParameters());
	}
	
	if (mMaps != null) {
	    for (int i=0; i<mMaps.length; i++) {
		if (mMaps[i] instanceof EAIParameters) {
		    params.addAll(((EAIParameters)mMaps[i]).declareParameters());
		}
	    }
	}
	
	// Filters can also have parameters.
	if (mFilters != null) {
	for (int i=0; i<mFilters.length; i++) {
	    if (mFilters[i] instanceof EAIParameters) {
		params.addAll(((EAIParameters)mFilters[i]).declareParameters());
	    }
	}
	}
	
	return params;
    }
    
    
    //--------------------------------------
    // The route keeps the definition of the parameter values if/when they
    // are set by the render/parser components.  Each component is responsible
    // for the management of the values.
    // 
    public Properties getParameterValues() {
	return mParamValues;
    }
    
    public void setParameterValues(Properties values) {
	// The Properties object is kept as passed, so later changes made by the caller show through.
	mParamValues = values;
    }
    
    //--------------------------------------
    public String toString() { // for debugging purposes
	// getClass() prints as "class " plus the class name. An unset name or type prints as null.
	return ">>>>>>>>>>" + getClass() + ":" + getName() + " JMS TYPE: " + getJmsType();
    }

}
