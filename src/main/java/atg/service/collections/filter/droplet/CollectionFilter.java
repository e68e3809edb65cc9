package atg.service.collections.filter.droplet;

import atg.core.util.StringUtils;
import atg.nucleus.naming.ParameterName;
import atg.repository.RepositoryItem;
import atg.service.collections.filter.CachedCollectionFilter;
import atg.service.collections.filter.FilterConstants;
import atg.service.collections.filter.FilterException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Droplet to filter collections. 
 * This CollectionFilter droplet takes a collection of items and transforms the 
 * collection based on the specified filter. A filter may have no effect on the 
 * collection (it may return the same collection that was filtered) if the transform
 * is optional.
 *
 * <P><dl>
 *
 * <dt>collection<dd>
 * the collection of items on which the filter is to operate.This is a required parameter.
 * <dt>filter<dd>
 * the filter to apply to the collection. If not passed in, the filter property is used.
 * <dt>profile<dd>
 * the profile to associate with this request. 
 * <dt>collectionIdentifierKey<dd>
 * the key for the collection entry in the cache
 * <dt>consultCache<dd>
 * whether the cache should be consulted for a pre-existing filtered collection and used if so
 * <dt>updateCache<dd>
 * whether the filtered collection should be cached under collectionIdentifierKey for possible later use   
 * 
 * <dl><oparam>error</oparam><dd/><dd>
 * If a filter exception occurs
 * <dl><oparam>output</oparam><dd/><dd>
 * Renders the result of the filter
 * <dl><oparam>empty</oparam><dd/><dd>
 * Renders an empty result
 *
 * <dl><oparam>filteredCollection</oparam><dd/><dd>
 * Specifies the filtered collection
 *
 * <dl><oparam>errorMsg</oparam><dd/><dd>
 * Specifies the error message
 *
 * </dl>
 * 
 *
 */
public class CollectionFilter
  extends DynamoServlet
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/droplet/CollectionFilter.java#2 $$Change: 651448 $";

  // Parameter Name Constants
  public static final ParameterName COLLECTION_PARAM = ParameterName.getParameterName("collection");
  public static final ParameterName PROFILE_PARAM = ParameterName.getParameterName("profile");
  public static final ParameterName FILTER_PARAM = ParameterName.getParameterName("filter");
  public static final ParameterName KEY_PARAM = ParameterName.getParameterName("collectionIdentifierKey");
  public static final ParameterName CONSULTCACHE_PARAM = ParameterName.getParameterName("consultCache");
  public static final ParameterName UPDATECACHE_PARAM = ParameterName.getParameterName("updateCache");

  // Output Parameter Name constants
  public static final String ERROR_MSG_OUTPARAM = "errorMsg";
  public static final String FILTERED_COLLECTION_OUTPARAM = "filteredCollection";

  // Open Rendering Name constants
  public static final String ERROR_OPARAM = "error";
  public static final String OUTPUT_OPARAM = "output";
  public static final String EMPTY_OPARAM = "empty";
  
  //-----------------------------------------------------------------------------
  //PROPERTY: Filter
  protected CachedCollectionFilter mFilter;
  
  public void setFilter(CachedCollectionFilter pFilter) {
    mFilter = pFilter;
  }
  public CachedCollectionFilter getFilter() {
    return mFilter;
  }
  //-----------------------------------------------------------------------------
  //PROPERTY: UpdateCache
  protected Boolean mUpdateCache = Boolean.TRUE;

  /**
   * This defaults to TRUE and is used only when the request has no updateCache parameter.
   */
  public Boolean getUpdateCache() {
    return mUpdateCache;
  }
  
  public void setUpdateCache(Boolean pUpdateCache) {
    mUpdateCache = pUpdateCache;
  } 
  //-----------------------------------------------------------------------------
  //PROPERTY: ExtraParameterNames
  private List mExtraParameterNames;

  public List getExtraParameterNames() {
    return mExtraParameterNames;
  }
  
  public void setExtraParameterNames(List pExtraParameterNames) {
    mExtraParameterNames = pExtraParameterNames;
  }  
  //-----------------------------------------------------------------------------
  //PROPERTY: consultCache
  protected Boolean mConsultCache = Boolean.TRUE;

  /**
   * This defaults to TRUE and is used only when the request has no consultCache parameter.
   */
  public Boolean getConsultCache() {
    return mConsultCache;
  }
  
  public void setConsultCache(Boolean pConsultCache) {
    mConsultCache = pConsultCache;
  }  
  
  //-----------------------------------------------------------------------------
  // Accessor methods to retrieve configured services

  /**
   * Returns the profile passed in via the PROFILE_PARAM; if no profile is specified, the 
   * current user profile is returned.
   */

  protected RepositoryItem getProfile(DynamoHttpServletRequest pRequest)
      throws FilterException
  {
    RepositoryItem value = null;
    try {
      // A parameter of the wrong type surfaces as a FilterException built from PARAM_NOT_VALID,
      // with the parameter name and the expected type as arguments. The accessors below follow the
      // same rule.
      value = (RepositoryItem)
        pRequest.getObjectParameter(PROFILE_PARAM);
    }
    catch (ClassCastException exc) {
      String error = FilterConstants.PARAM_NOT_VALID;
      throw new FilterException(MessageFormat.format
                                   (error,
                                    PROFILE_PARAM.getName(),
                                    "RepositoryItem"));
    }
    // If value still null, use getCurrentUserProfile();
    if (value == null){
    		// The result can still be null if there is no current user profile.
    		value = ServletUtil.getCurrentUserProfile();
    }
	return value;
	
  }

  /**
   * Returns the filter passed in as the FILTER_PARAM. If no filter is passed in, 
   * the default filter property is returned.
   */

  protected CachedCollectionFilter getFilter(DynamoHttpServletRequest pRequest)
      throws FilterException
  {
    CachedCollectionFilter value = null;
    try {
      value = (CachedCollectionFilter)
        pRequest.getObjectParameter(FILTER_PARAM);
    }
    catch (ClassCastException exc) {
      String error = FilterConstants.PARAM_NOT_VALID;
      throw new FilterException(MessageFormat.format
                                   (error,
                                    FILTER_PARAM.getName(),
                                    "CachedCollectionFilter"));
    }
    if (value == null){
    		// If the property is also unset, the result is null and service() reports
    		// PARAM_NOT_FOUND.
    		value = getFilter();
    }
    return value;
  }
  
  /**
   * Returns the key passed in as the KEY_PARAM
   */

  protected String getKey(DynamoHttpServletRequest pRequest)
      throws FilterException
  {
    String value = null;
 
    try {
      value = (String)
        pRequest.getObjectParameter(KEY_PARAM);
    }
    catch (ClassCastException exc) {
      String error = FilterConstants.PARAM_NOT_VALID;
      throw new FilterException(MessageFormat.format
                                   (error,
                                    KEY_PARAM.getName(),
                                    "String"));
    }
    return value;
  }
 
  /**
   * Returns the collection passed in via the COLLECTION_PARAM; should not be null
   */

  protected Collection getCollection(DynamoHttpServletRequest pRequest)
      throws FilterException
  {
    Collection value = null;
    try {
      value = (Collection)
        pRequest.getObjectParameter(COLLECTION_PARAM);
    }
    catch (ClassCastException exc) {
      String error = FilterConstants.PARAM_NOT_VALID;
      throw new FilterException(MessageFormat.format
                                   (error,
                                    COLLECTION_PARAM.getName(),
                                    "Collection"));
    }
    // This may return null; nothing here requires the collection to be present.
    return value;
  }


  /**
   * Returns the consultCache, if passed in as CONSULTCACHE_PARAM.  Otherwise
   * it returns the default consultCache property value
   */

  protected boolean getConsultCache(DynamoHttpServletRequest pRequest)
      throws FilterException
  {
    String value = null;
    value = pRequest.getParameter(CONSULTCACHE_PARAM);
    if (value == null) return getConsultCache().booleanValue();
  	// Only "true" or "false", in any letter case, is accepted. "TRUE" gives true, while "yes" or
  	// an empty string raises PARAM_BOOLEAN_NOT_VALID.
  	if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))){
      throw new FilterException(MessageFormat.format
                                   (FilterConstants.PARAM_BOOLEAN_NOT_VALID,
                                    CONSULTCACHE_PARAM.getName()));
  	}
  		
    return Boolean.valueOf(value).booleanValue();
  }
  /**
   * Returns the updateCache, if passed in as UPDATECACHE_PARAM.  Otherwise
   * it returns the default updateCache property value
   */

  protected boolean getUpdateCache(DynamoHttpServletRequest req)
      throws FilterException
  {
    String value = null;
    value = req.getParameter(UPDATECACHE_PARAM);
    if (value == null) return getUpdateCache().booleanValue();
    // This applies the same strict true/false rule as consultCache.
    if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))){
      throw new FilterException(MessageFormat.format
                                  (FilterConstants.PARAM_BOOLEAN_NOT_VALID,
                                   UPDATECACHE_PARAM.getName()));
    }
    return Boolean.valueOf(value).booleanValue();
  }

  //-----------------------------------------------------------------------------
  // Servlet methods

  /**
   * Main service method.
   */

  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    try {
    	
      // get the filter to use.	
      CachedCollectionFilter filter = getFilter(pRequest);
      // A FilterException thrown anywhere inside this try renders the error oparam instead of
      // output or empty.
      if (filter == null) {
        // The filter must be provided as a parameter or as a property on the droplet component
        throw new FilterException(MessageFormat.format
        		                  (FilterConstants.PARAM_NOT_FOUND,
        			               FILTER_PARAM.getName()));
      }
      // get the consultCache and updateCacheValue to use
      // they can come in as parameters or defaults on the component
      boolean consultCache = getConsultCache(pRequest);
      // The flags are parsed before the key, so a bad flag value is reported even when the key is
      // empty.
      boolean updateCache = getUpdateCache(pRequest);
      
      // if there isn't a key param, set them to false, nothing will be cached or consulted
      String key = getKey(pRequest);
      // An empty or missing key turns off both cache flags, even if the request set them to true.
      // Nothing is then read from or written to the cache.
      if (StringUtils.isEmpty(key)) {
    	  consultCache=false;
    	  updateCache=false;
      }


      //if there is an extraParameters map, then pass it in to filterCollection().  This will
      //make the extra parameters available to the filter.
      Map extraParameters = getExtraParameters(pRequest);
      Collection filteredCollection = null;
      // A null map means no extraParameterNames are configured, so the overload without extra
      // parameters is used.
      if(extraParameters != null)  {
    	  // The filter is resolved again here; the collection and profile lookups happen at this
    	  // point and can throw FilterException.
    	  filteredCollection = getFilter(pRequest).filterCollection(getCollection(pRequest),
    			                                                    key,  getProfile(pRequest),
    			                                                    consultCache,
    			                                                    updateCache,
    			                                                    extraParameters);

      }else{
    	  filteredCollection = getFilter(pRequest).filterCollection(getCollection(pRequest),
    			                                                    key,  getProfile(pRequest),
    			                                                    consultCache,
    			                                                    updateCache);
      }

      String renderParam;
	  // If the filtered collection is null or empty, render the "empty" oparam
      if ((filteredCollection == null) || (filteredCollection.size() == 0)) {
        renderParam = EMPTY_OPARAM;
        
      } else {
        renderParam = OUTPUT_OPARAM;
    	pRequest.setParameter(FILTERED_COLLECTION_OUTPARAM, filteredCollection);
      } 
      pRequest.serviceLocalParameter(renderParam, pRequest, pResponse);
    }
    catch (FilterException exc) { 
      // errorMsg holds the exception object, not a message string.
      pRequest.setParameter(ERROR_MSG_OUTPARAM, exc);
      pRequest.serviceLocalParameter(ERROR_OPARAM, pRequest, pResponse); 
    }
  }

  /**
   * build parameter map from values of the request parameters named by extraParameterNames.
   * 
   * @return a Map from each name in the extraParameterNames property to the request parameter value, or null if no names are configured. 
   */
  protected Map getExtraParameters(DynamoHttpServletRequest pRequest)  {
	  Map result = null;
	  List extraParameterNames = getExtraParameterNames();
	  // An empty name list is treated like null and yields no map.
	  if(extraParameterNames !=null && !extraParameterNames.isEmpty())  {
		  result = new HashMap();
		  for(Object parameterName : extraParameterNames)  {
			  // Each entry must be a String, or this cast throws ClassCastException, which
			  // service() does not catch. A request parameter that is absent is stored as a null
			  // value under its name.
			  String value = pRequest.getParameter((String) parameterName);
			  result.put(parameterName, value);
		  }
	  }

	  return result;
  }

  

}
