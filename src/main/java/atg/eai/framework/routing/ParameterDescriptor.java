package atg.eai.framework.routing;

import atg.eai.framework.EAIParameters;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This property descriptor takes the values that are configured for an
 * incoming or outgoing route and converts them into a list of parameters.
 * It resolves the referenced components in order to read the parameters
 * from them.
 **/
public class ParameterDescriptor 
extends RepositoryPropertyDescriptor {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/routing/ParameterDescriptor.java#2 $$Change: 651448 $";

  public static final String PROP_NAME = "name";
  public static final String PROP_CHANNEL = "channel";
  public static final String PROP_MAPS = "maps";
  public static final String PROP_FILTERS = "transforms";
  public static final String PROP_PARSER = "parser";
  public static final String PROP_RENDERER = "renderer";
  public static final String PROP_REFERENCE = "reference";
  public static final String TYPE_INCOMING = "incoming";
  public static final String TYPE_OUTGOING = "outgoing";
  
    //---------------------------------------
    /**
     * Resolves the maps, filters, etc. components and reads their
     * parameters.
     */
    @Override
    public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {

        // The value is rebuilt on every read, and pValue is not used. Order is maps, filters,
        // channel, then the parser or renderer.
        List params = new Vector();
        
        // maps and filters
        List maps = (List)pItem.getPropertyValue(PROP_MAPS);
        // A null maps or filters list contributes nothing.
        params.addAll(extractParameters(maps));
        
        List filters = (List)pItem.getPropertyValue(PROP_FILTERS);
        params.addAll(extractParameters(filters));

        // channel -- should check the type and handle separately
        Object channel = pItem.getPropertyValue(PROP_CHANNEL);
	    // Only an embedded repository item with a reference property yields parameters. Any other
	    // channel value adds nothing.
	    params.addAll(extractComponentParameters(channel));

        // incoming route uses parser
        if (pItem.getItemDescriptor().getItemDescriptorName().equals(
        TYPE_INCOMING)) {
            // The parser is read only for the "incoming" item type, and the renderer only for
            // "outgoing". Any other type gets neither.
            Object parser = pItem.getPropertyValue(PROP_PARSER);
	        params.addAll(extractComponentParameters(parser));
        }

        // outgoing route uses renderer
        if (pItem.getItemDescriptor().getItemDescriptorName().equals(
        TYPE_OUTGOING)) {
            Object renderer = pItem.getPropertyValue(PROP_RENDERER);
	        params.addAll(extractComponentParameters(renderer));
        }

        return params;
    }
    
    //---------------------------------------
    // Returns list of parameters
    private List extractParameters(List items) {
        List paramList = new Vector();
        if (items == null) 
            return paramList;

        Iterator i = items.iterator();
        while (i.hasNext()) {
            paramList.addAll(extractComponentParameters(i.next()));
        }

        return paramList;
    }

    private List extractComponentParameters(Object item) {
        Object obj;
        List paramList = new Vector();

	    try {
		    // this code assumes an embedded repository item is in place!
            if (item instanceof RepositoryItem) {
	      	    // The reference must be a String. A ClassCastException is caught below like any
	      	    // other failure.
	      	    String ref = (String)((RepositoryItem)item).getPropertyValue(PROP_REFERENCE);
	            obj = resolveRef(ref);
	            if (obj instanceof EAIParameters) {
                    paramList.addAll(((EAIParameters)obj).declareParameters());
	            }
            }

	    } catch(Exception e) {} // nothing
        // Any exception while resolving or declaring gives an empty list for this one component,
        // so the other components still contribute.
        return paramList;
    }
    
    //----------------------------------
    // Support for references based either on nucleus names or JNDI names.
    private Object resolveRef(String ref) throws NamingException {
        if (ref == null)
            return null;

        // Names starting with "/" go to the global Nucleus. Anything else, such as a class name
        // written by RepositoryPopulator.getRef, is looked up through JNDI.
        if (ref.startsWith("/"))
            return Nucleus.getGlobalNucleus().resolveName(ref);
        else
            return new InitialContext().lookup(ref);
    }

}
