package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.transaction.TransactionManager;

/**
 * This class manages the sites in the system.  Sites are represented as RepositoryItems in a 
 * SiteRepository.  Only methods which deal with managing sites belong in this class.
 * All methods here deal with the sites themselves.
 */
public class SiteManager extends GenericService 
  implements PropertiesChangedListener, MultisiteSnapshotDeploymentHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteManager.java#2 $$Change: 651448 $";
  

  //-----------------------------------
  // Constants
  //-----------------------------------
  protected static final String RESOURCE_NAME = "atg.multisite.Resources";

  /**
   * Loaded once when the class initializes, using the licensed default locale. If the bundle
   * cannot be found, class initialization fails and the class cannot be used.
   */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault ());
  
  //-----------------------------------
  // Static Members
  //-----------------------------------
  protected static SiteManager mSiteManager = null;

  //-----------------------------------
  // Properties
  //-----------------------------------
  
  protected MutableRepository mSiteRepository;
  /**
   * May be left null or empty, in which case fireSiteChangedEvent notifies nobody.
   */
  protected SiteRepositoryChangedListener[] mSiteRepositoryChangedListeners;
  /**
   * Every active or inactive check delegates here. This must be set before isSiteActive,
   * getActiveSites, getInactiveSites or the filterInactiveSites methods run.
   */
  protected SiteStateProcessor mSiteStateProcessor;
  protected TransactionManager mTransactionManager;

  
  //-----------------------------------  
  /**
   * Default constructor
   */
  public SiteManager() 
    { 
      super();
      // The first instance constructed becomes the static instance. Later instances never replace
      // it, even when they are the ones configured and started.
      if (mSiteManager == null)
        mSiteManager = this;
    }
  
  //-----------------------------------  
  public static SiteManager getSiteManager ()
  {
    // Null until some SiteManager has been constructed.
    return mSiteManager;
  }

  //-----------------------------------      
  /**
   * Return the repository which manages site data
   */
  public MutableRepository getSiteRepository () {
    return mSiteRepository;
  }
  
  //-----------------------------------
  /**
   * Set the repository which manages site data
   */
  public void setSiteRepository (MutableRepository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }  
      
  //-----------------------------------
  /**
   * Returns the listeners that should be notified when the SiteRepository is updated.
   */
  public SiteRepositoryChangedListener[] getSiteRepositoryChangedListeners () {
    return mSiteRepositoryChangedListeners;
  }
  
  //-----------------------------------
  /**
   * Sets the listeners that should be notified when the SiteRepository is updated.
   */
  public void setSiteRepositoryChangedListeners (SiteRepositoryChangedListener[] 
                                                                                pSiteRepositoryChangedListeners) {
    mSiteRepositoryChangedListeners = pSiteRepositoryChangedListeners;
  }  
  
  //-----------------------------------
  /**
   * Returns the SiteStateProcessor, which decides whether a site is active.
   */
  public SiteStateProcessor getSiteStateProcessor () {
    return mSiteStateProcessor;
  }
  
  //-----------------------------------
  /**
   * Sets the SiteStateProcessor, which decides whether a site is active.
   */
  public void setSiteStateProcessor (SiteStateProcessor pSiteStateProcessor) {
    mSiteStateProcessor = pSiteStateProcessor;
  }
  
  //-----------------------------------
  public TransactionManager getTransactionManager () {
  	return mTransactionManager;
  }
  
  //-----------------------------------
  public void setTransactionManager (TransactionManager pTransactionManager) {
  	mTransactionManager = pTransactionManager;
  }
  
  /**
   * The item descriptor and property names below are used as they stand in views and queries, so
   * each must match the definition in the site repository.
   */
  protected String mSiteConfigurationItemDescriptorName = "siteConfiguration";
  
  /**
   * The site configuration item descriptor name.
   * @return The site configuration item descriptor name.
   */
  public String getSiteConfigurationItemDescriptorName () {
  	return mSiteConfigurationItemDescriptorName;
  }
  
  /**
   * Sets the site configuration item descriptor name.
   * @param pSiteConfigurationItemDescriptorName The site configuration item descriptor name.
   */
  public void setSiteConfigurationItemDescriptorName (String pSiteConfigurationItemDescriptorName) {
  	mSiteConfigurationItemDescriptorName = pSiteConfigurationItemDescriptorName;
  }
  
  protected String mSiteGroupItemDescriptorName = "siteGroup";
  
  /**
   * Gets the name of the item descriptor which represents site groups.
   * 
   * @return The name of the item descriptor which represents site groups.
   */
  public String getSiteGroupItemDescriptorName () {
    return mSiteGroupItemDescriptorName;
  }

  /**
   * Sets the name of the item descriptor which represents site groups.
   * 
   * @param pSiteGroupItemDescriptorName The name of the item descriptor which represents site groups.
   */
  public void setSiteGroupItemDescriptorName (String pSiteGroupItemDescriptorName) {
    mSiteGroupItemDescriptorName = pSiteGroupItemDescriptorName;
  }

  protected String mCreatedByPropertyName = "author";
  
  /**
   * Gets the name of the property which represents the person who created this item.
   * 
   * @return The name of the property which represents the person who created this item.
   */
  public String getCreatedByPropertyName () {
    return mCreatedByPropertyName;
  }

  /**
   * Set the name of the property which represents the person who created this item.
   */
  public void setCreatedByPropertyName (String pCreatedByPropertyName) {
    mCreatedByPropertyName = pCreatedByPropertyName;
  }
  
  protected String mSiteGroupSitesPropertyName = "sites";
  
  /**
   * Sets the name of the property which represents the sites of the group
   */
  public void setSiteGroupSitesPropertyName (String pSiteGroupSitesPropertyName) {
    mSiteGroupSitesPropertyName = pSiteGroupSitesPropertyName;
  }

  /**
   * Gets the name of the property which represents the sites of the group
   * 
   * @return The name of the property which represents the sites of the group
   */
  public String getSiteGroupSitesPropertyName () {
    return mSiteGroupSitesPropertyName;
  }


  protected String mSiteTemplateItemDescriptorName = "siteTemplate";
  
  /**
   * Sets the name of the item descriptor which represents site templates
   */
  public void setSiteTemplateItemDescriptorName (String pSiteTemplateItemDescriptorName) {
    mSiteTemplateItemDescriptorName = pSiteTemplateItemDescriptorName;
  }

  /**
   * Gets the name of the item descriptor which represents site templates
   * 
   * @return The name of the item descriptor which represents site templates
   */
  public String getSiteTemplateItemDescriptorName () {
    return mSiteTemplateItemDescriptorName;
  }
  
  protected String mEnabledPropertyName = "enabled";

  /**
   * Gets the name of the property which represents the whether a site is enabled or not.
   * 
   * @return The name of the property which represents the whether a site is enabled or not.
   */
  public String getEnabledPropertyName () {
    return mEnabledPropertyName;
  }
  
  /**
   * Sets the name of the property which represents the whether a site is enabled or not.
   * 
   * @param pEnabledPropertyName The name of the property which represents the whether a site is enabled or not.
   */
  public void setEnabledPropertyName (String pEnabledPropertyName) {
    mEnabledPropertyName = pEnabledPropertyName;
  }

  protected String mLastModifiedByPropertyName = "lastModifiedBy";
  
  /**
   * Gets the property which represents the last person to modify this item.
   * 
   * @return The property which represents the last person to modify this item.
   */
  public String getLastModifiedByPropertyName () {
    return mLastModifiedByPropertyName;
  }

  /**
   * Sets the property which represents the last person to modify this item.
   * 
   * @param pLastModifiedByPropertyName The property which represents the last person to modify this item.
   */
  public void setLastModifiedByPropertyName (String pLastModifiedByPropertyName) {
    mLastModifiedByPropertyName = pLastModifiedByPropertyName;
  }
  
  protected String mNamePropertyName = "name";
  
  /**
   * Gets the name of the property which represents the name of the site.
   * 
   * @return the name of the property which represents the name of the site.
   */
  public String getNamePropertyName () {
    return mNamePropertyName;
  }

  /**
   * Sets the name of the property which represents the name of the site.
   * 
   * @param pNamePropertyName the name of the property which represents the name of the site.
   */
  public void setNamePropertyName (String pNamePropertyName) {
    mNamePropertyName = pNamePropertyName;
  }
  
  protected String mSitePriorityPropertyName = "sitePriority";

  /**
   * Gets the name of the property for the site priority.
   * 
   * @return the name of the property for the site priority
   */
  public String getSitePriorityPropertyName () {
    return mSitePriorityPropertyName;
  }
  
  /**
   * Sets the name of the property for the site priority.
   * 
   * @param pSitePriorityPropertyName the name of the property for the site priority.
   */
  public void setSitePriorityPropertyName (String pSitePriorityPropertyName) {
    mSitePriorityPropertyName = pSitePriorityPropertyName;
  }
  
  protected String mSiteTemplatePropertyName = "siteTemplate";
  
  /**
   * Returns the site template property name on the siteConfiguration item descriptor.
   * @return The site template property name.
   */
  public String getSiteTemplatePropertyName () {
    return mSiteTemplatePropertyName;
  }
  
  /**
   * Sets the site template property name on the siteConfiguration item descriptor.
   * @param pSiteTemplatePropertyName The site template property name.
   */
  public void setSiteTemplatePropertyName (String pSiteTemplatePropertyName) {
    mSiteTemplatePropertyName = pSiteTemplatePropertyName;
  }
      

  /**
   * The property that we use to get the types of sites.
   */
  protected String mSiteTypePropertyName = "siteTypes";
  
  /**
   * Return the site type property name on the siteConfiguration item descriptor.
   * @return The site type property name.
   */
  public String getSiteTypePropertyName ()
  {
    return mSiteTypePropertyName;
  }
  
  /**
   * Set the property that we use to get the types of sites.
   * @param pSiteTypePropertyName The site type property name
   */
  public void setSiteTypePropertyName (String pSiteTypePropertyName) {
    mSiteTypePropertyName = pSiteTypePropertyName;
  }

  /** The property name on the site configuration site that has the
   * additional production URLs for the site
   */
  protected String mAdditionalProductionURLPropertyName = "additionalProductionURLs";
  
  /**
   * Gets the name of the property on the site configuration site that has the
   * additional production URLs for the site
   * 
   * @return The name of the property on the site configuration site that has the
   * additional production URLs for the site
   */
  public String getAdditionalProductionURLPropertyName () {
    return mAdditionalProductionURLPropertyName;
  }
  
  /**
   * Sets the name of the property on the site configuration site that has the
   * additional production URLs for the site
   * 
   * @param pAdditionalPropertyURLPropertyName The name of the property on the site configuration site
   * that has the additional production URLs for the site
   */
  public void setAdditionalPropertyURLName (String pAdditionalPropertyURLPropertyName) {
    mAdditionalProductionURLPropertyName = pAdditionalPropertyURLPropertyName;
  }
  
  protected String mProductionURLPropertyName = "productionURL";
  
  /**
   * Gets the name of the property on the site configuration site that has the
   * default production URL for the site
   * 
   * @return The name of the property on the site configuration site that has the
   * default production URL for the site
   */
  public String getProductionURLPropertyName () {
    return mProductionURLPropertyName;
  }
  
  /**
   * Sets the name of the property on the site configuration site that has the
   * default production URL for the site
   * 
   * @param pProductionURLPropertyName The name of the property on the site configuration site that
   * has the default production URL for the site
   */
  public void setProductionURLPropertyName (String pProductionURLPropertyName) {
    mProductionURLPropertyName = pProductionURLPropertyName;
  }
  
  protected String mOpenDatePropertyName = "openDate";
  
  /**
   * Gets the name of the property which specifies the date that the site should start displaying.
   * @return The name of the property which specifies the date that the site should start displaying.
   */
  public String getOpenDatePropertyName () {
    return mOpenDatePropertyName;
  }
  
  /**
   * Sets the name of the property which specifies the date that the site should start displaying.
   * @param pOpenDatePropertyName The name of the property which specifies the date that the site
   * should start displaying.
   */
  public void setOpenDatePropertyName (String pOpenDatePropertyName) {
    mOpenDatePropertyName = pOpenDatePropertyName;
  }

  protected String mCloseDatePropertyName = "closingDate";
  
  /**
   * Get the name of the property which specifies the date when the site should stop displaying.
   * @return the name of the property which specifies the date when the site should stop displaying.
   */
  public String getCloseDatePropertyName () {
    return mCloseDatePropertyName;
  }
  
  /**
   * Sets the name of the property which specifies the date when the site should stop displaying.
   * @param pCloseDatePropertyName The name of the property which specifies the date when the site
   * should stop displaying.
   */
  public void setCloseDatePropertyName (String pCloseDatePropertyName) {
    mCloseDatePropertyName = pCloseDatePropertyName;
  }


  protected String mSiteDownURLPropertyName = "siteDownURL";
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site is down for maintenance.
   */
  public String getSiteDownURLPropertyName () {
    return mSiteDownURLPropertyName;
  }
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site is down for maintenance.
   */  
  public void setSiteDownURLPropertyName (String pSiteDownURLPropertyName) {
    mSiteDownURLPropertyName = pSiteDownURLPropertyName;
  }


  protected String mPreOpeningURLPropertyName = "preOpeningURL";
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site has not yet met it's open date.
   */
  public String getPreOpeningURLPropertyName ()
  {
    return mPreOpeningURLPropertyName;
  }
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site has not yet met it's open date.
   */
  public void setPreOpeningURLPropertyName (String pPreOpeningURLPropertyName)
  {
    mPreOpeningURLPropertyName = pPreOpeningURLPropertyName;
  }

  protected String mPostClosingURLPropertyName = "postClosingURL";
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site has past it's close date.
   */
  public String getPostClosingURLPropertyName ()
  {
    return mPostClosingURLPropertyName;
  }
  
  /**
   * The name of the repository item descriptor property which contains the URL which should
   * be redirected to when a site has past it's close date.
   */  
  public void setPostClosingURLPropertyName (String pPostClosingURLPropertyName)
  {
    mPostClosingURLPropertyName = pPostClosingURLPropertyName;
  }

  /**
   * The name of the default item mapping
   */
  protected String mDefaultItemMappingName = "SiteCategory:default";

  /**
   * Gets the name of the default item mapping.
   * 
   * @return The name of the default item mapping.
   */
  public String getDefaultItemMappingName () {
    return mDefaultItemMappingName;
  }

  /**
   * Sets the name of the default item mapping.
   * 
   * @param pDefaultItemMappingName The name of the default item mapping.
   */
  public void setDefaultItemMappingName (String pDefaultItemMappingName) {
    mDefaultItemMappingName = pDefaultItemMappingName;
  }
  
  protected String mSiteTemplateItemMappingIdPropertyName = "itemMappingId";
  
  /**
   * Gets the name of the property which represents the item mapping Id for the site template.
   * 
   * @return The name of the property which represents the item mapping Id for the site template.
   */
  public String getSiteTemplateItemMappingIdPropertyName () {
    return mSiteTemplateItemMappingIdPropertyName;
  }

  /**
   * Sets the name of the property which represents the item mapping Id for the site template.
   * 
   * @param pSiteTemplateItemMappingIdPropertyName The name of the property which represents the item 
   * mapping Id for the site template.
   */
  public void setSiteTemplateItemMappingIdPropertyName (String pSiteTemplateItemMappingIdPropertyName) {
    mSiteTemplateItemMappingIdPropertyName = pSiteTemplateItemMappingIdPropertyName;
  }

  /**
   * The types of sites that should be handled by this module.
   */
  protected String[] mSiteTypes = null;
  
  /**
   * Gets the types of sites that should be handled by this module
   * 
   * @return the types of sites that should be handled by this module
  */
  public String[] getSiteTypes () {
    return mSiteTypes;
  } 

  /**
   * Sets the types of sites that should be handled by this module
   * 
   * @param pSiteTypes the types of sites that should be handled by this module
  */
  public void setSiteTypes (String[] pSiteTypes) {
    mSiteTypes = pSiteTypes;
  } 
   
  /**
   * Starts the service
   * 
   * @throws ServiceException If there was an error.
   */
  @Override
  public void doStartService () throws ServiceException {  
  	
  	try {
			
			// Listen for changes to the siteConfiguration item descriptor so that
			// the site repository changed event can be fired.
			RepositoryItemDescriptor itemDesc = getSiteRepository().getItemDescriptor(getSiteConfigurationItemDescriptorName());
	
			// Change notification is only available through ItemDescriptorImpl. For any other
			// descriptor type no listener is added, and propertiesChanged never fires from
			// repository edits. handleMultisiteChangeEvent is then the only trigger for listeners.
			if (itemDesc instanceof ItemDescriptorImpl) 
			  ((ItemDescriptorImpl) itemDesc).addPropertiesChangedListener(this);
			
		} catch (RepositoryException e) {
			// A missing descriptor or a repository error is logged but does not stop the service
			// from starting. The service then runs without property change notifications.
			if (isLoggingError()) {
				logError(e);
			}
		}			
  	  	
  }
    
  /**
   * Returns all sites which are based upon the specified template
   */
  public RepositoryItem[] getSitesByTemplateId (String pTemplateId) throws RepositoryException
  {
  	RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
  	QueryBuilder builder = view.getQueryBuilder ();
    
  	QueryExpression templateProperty = builder.createPropertyQueryExpression (getSiteTemplatePropertyName ());
  	QueryExpression value = builder.createConstantQueryExpression (pTemplateId);
    Query templateQuery = builder.createComparisonQuery (templateProperty, value, 
        4);
    
    return view.executeQuery (templateQuery);
  }
  
  /**
   * Returns all sites whose types include the given type or which have no types.
   * If the type is null, all sites are returned.
   */
  public RepositoryItem[] getSitesByType (String pType) throws RepositoryException
  {
    RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
    QueryBuilder builder = view.getQueryBuilder ();
      
    QueryExpression typeProperty = builder.createPropertyQueryExpression (getSiteTypePropertyName ());
    
    
    // A null type skips the query entirely and returns every site, whether it has types or not.
    if (pType != null)
    {
	    
	    // This is an 'includes' operation, not an equals
	    QueryExpression value = builder.createConstantQueryExpression (pType);
	    Query typeQuery = builder.createIncludesQuery (typeProperty, value);
	     
	    // Sites with no types at all are returned alongside the sites whose types include pType,
	    // so an untyped site matches every type.
	    Query nullQuery = builder.createIsNullQuery (typeProperty);
	    
	    Query query = builder.createOrQuery (new Query[] { nullQuery, typeQuery });
    
      	try {
				return view.executeQuery (query);
			}
      catch (IllegalArgumentException e) {
      	// A query rejected with IllegalArgumentException yields null instead of an exception, so
      	// callers such as getActiveSitesByType must check for null.
      	return null;
      }
    }
    else
    {
      return getAllSites ();
    }
    
  }
  
  /** 
  * Returns a Map containing default values for all the properties 
  * on the given site's SiteTemplate.  If the given site has no associated SiteTemplate
  * this method will return null.
  * 
  * @param pSite The Site to use
  * @return A Map containing default values for all the properties.
  * @throws RepositoryException If there was an error
  */
  public Map<String, Object> getTemplatePropertyDefaultValues (RepositoryItem pSite) throws RepositoryException
  {        
      Map<String, Object> defaultValues = new HashMap<String, Object>();
          
      // A site with no template gives null rather than an empty map, so callers can tell "no
      // template" from "template with no values set".
      RepositoryItem template = getTemplateFromSite (pSite);
      
      // There is no template for this site.
      if (template == null)
      {
      	return null;
      }
      
      // Keys are the template descriptor's property names. Nothing checks that the site descriptor
      // has a property of the same name.
      String properties[] = template.getItemDescriptor().getPropertyNames();
      Object value = null;
      
      for(int i = 0; i < properties.length; i++)
      {
          value = template.getPropertyValue (properties[i]);
          
          // Properties whose value is null are left out, so the map holds only set values and may
          // be empty.
          if(value != null)
          {
              defaultValues.put(properties[i], value);
            
          }
      }
      
      return defaultValues;
  }
  
  /**
   * Gets the template for the specified site.  This will return null
   * if the specified site is based upon no template.
   * 
   * @param pSite a site
   * @return the site's template or null if site has no template
   * @throws RepositoryException
   */
  public RepositoryItem getTemplateFromSite (RepositoryItem pSite) throws RepositoryException {
  	// pSite must not be null. Any value that is not a RepositoryItem, including null, is reported
  	// as no template.
  	Object template = pSite.getPropertyValue(getSiteTemplatePropertyName ());
    if (template instanceof RepositoryItem) {
    	return (RepositoryItem) template;
    } else {
    	return null;
    }
  }


  
  /**
  * Returns all of the sites that are currently active, as decided by
  * the site state processor.
  * 
  * @return All active sites.
  * @throws RepositoryException If there was an error.
  */
  public RepositoryItem[] getActiveSites () throws RepositoryException {
    return getSitesByState (true);
  }
  
  /**
   * Returns all active sites of a specific catagory
   * 
   * @param pType the types of sites that should be returned or null if all types
   * @return The active sites for pType
   * @throws RepositoryException
   */
  public RepositoryItem[] getActiveSitesByType (String pType) throws RepositoryException {
  	// A null type goes through getSitesByState, which returns null when no site is active. A
  	// non-null type returns an empty array in that case, so callers must handle both.
  	if (pType == null) {
  		return getActiveSites ();
  	}
  	
  	RepositoryItem[] typedSites = getSitesByType (pType);
  	
    // Passes on the null that getSitesByType returns when its query is rejected.
    if (typedSites == null) {
    	return null;
    }

    ArrayList<RepositoryItem> toReturn = new ArrayList<RepositoryItem> ();
    
    // The order of the typed sites is preserved, and each is judged by the site state processor.
    for (int i = 0; i < typedSites.length; i++) {
    	if (isSiteActive (typedSites[i])) {
    		toReturn.add (typedSites[i]);
    	}
    }
    
    return toReturn.toArray (new RepositoryItem[toReturn.size ()]);
  }
  
  /**
  * Returns all of the sites that are NOT currently active, as decided by
  * the site state processor.
  * 
  * @return All inactive sites.
  * @throws RepositoryException If there was an error.
  */
  public RepositoryItem[] getInactiveSites () throws RepositoryException {
    return getSitesByState (false);
  }

  /**
   * This method selects for active or inactive sites.  If it is given true, it will select all of the active sites
   * as decided by the site state processor.
   * 
   * @param pActive true to select for active sites, false to select for sites not active
   * @return the list of active or inactive sites, or null if there are none
   * @throws RepositoryException if something goes wrong
   */
  public RepositoryItem[] getSitesByState (boolean pActive) throws RepositoryException {
        
    if (isLoggingDebug()) {
      logDebug("Querying sites which are " + (pActive ? "active" : "not active"));
    }
        
    RepositoryItem[] sites = getAllSites ();
    
    // Returns null, never an empty array, both when there are no sites and when none match
    // pActive.
    if ((sites == null) || (sites.length == 0)) {
      return null;
    } else {
      
      Vector<RepositoryItem> matchingSites = new Vector<RepositoryItem> ();
      
      for (RepositoryItem site : sites) {
          // The inactive case is the plain negation of isSiteActive, so any site the processor
          // does not report as active counts as inactive.
          if (pActive ? isSiteActive (site) : !isSiteActive (site)) matchingSites.add(site);
      }
      
      if (matchingSites.size() == 0) { 
        return null; 
      } else {
        RepositoryItem[] sitesToReturn = new RepositoryItem [matchingSites.size()];
        // copyInto keeps the order in which getAllSites returned the sites.
        matchingSites.copyInto(sitesToReturn);
        return sitesToReturn;
      }
    }
  }
  
  /**
  * Returns all of the sites that are disabled.
  * 
  * @return All disabled sites.
  * @throws RepositoryException If there was an error.
  */
  public RepositoryItem[] getDisabledSites () throws RepositoryException 
  {    
    RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
    QueryBuilder builder = view.getQueryBuilder ();
      
    QueryExpression enabledProperty = builder.createPropertyQueryExpression (getEnabledPropertyName ());

    // Only sites whose enabled property compares against the constant false are returned.
    QueryExpression value = builder.createConstantQueryExpression (false);
    Query typeQuery = builder.createComparisonQuery (enabledProperty, value, QueryBuilder.EQUALS);
    
    return view.executeQuery (typeQuery);   
  }
    
  /**
  * Returns all of the sites that are enabled.
  * 
  * @return All enabled sites.
  * @throws RepositoryException If there was an error.
  */
  public RepositoryItem[] getEnabledSites () throws RepositoryException 
  {    
    RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
    QueryBuilder builder = view.getQueryBuilder ();
      
    QueryExpression enabledProperty = builder.createPropertyQueryExpression (getEnabledPropertyName ());

    // Same query as getDisabledSites, with true as the constant.
    QueryExpression value = builder.createConstantQueryExpression (true);
    Query typeQuery = builder.createComparisonQuery (enabledProperty, value, QueryBuilder.EQUALS);
    
    return view.executeQuery (typeQuery);   
  }
  
  /**
   * This method returns true if there are any sites in the system.
   * @return true if there are any sites, otherwise false
   */
  public final boolean isMultisiteEnabled () {
    try {
      // Any siteConfiguration item at all turns multisite on, whether it is enabled, active or
      // neither.
      return getSiteCount () > 0;
    } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError (exc);
      }
    }
    
    // A repository failure is logged and reported as multisite being off rather than thrown. The
    // method is final, so subclasses cannot change this.
    return false;
  }
  
  /**
   * This method returns true if the site in pSite is currently active as decided by the site state processor.
   * 
   * @param pSite the site data
   * @return true if the site is active or false otherwise
   */
  public boolean isSiteActive (RepositoryItem pSite) {
    // Fully delegated with nothing cached here, so each call reflects the processor's current
    // decision. The site state processor must be set first.
    return getSiteStateProcessor().isSiteActive(pSite);
  }

  /**
   * This method returns true if the site in pSite is currently enabled as per the enabled property
   * in pSite.
   * 
   * @param pSite the site data
   * @return true if the site is enabled or false otherwise
   */
  public boolean isSiteEnabled (RepositoryItem pSite) {    
    // The enabled property must hold a non-null Boolean, because the value is cast and unboxed
    // directly.
    return (Boolean) pSite.getPropertyValue(getEnabledPropertyName ());
  }

  /**
   * This method filters a list of string site IDs, keeping only the active sites.
   * 
   * @param pSiteIds the list of site IDs to filter
   * @return the IDs of the active sites
   */
  public String[] filterInactiveSites (String[] pSiteIds)
  {
  	// A null list gives null, and an empty list gives an empty array.
  	if (pSiteIds == null)
  		return null;
  	
  	ArrayList<String> activeSites = new ArrayList<String>(); 	
  	
  	// Input order is kept, and duplicate IDs stay duplicated in the result.
  	for (String siteId: pSiteIds) {
  		try {
  			RepositoryItem site = getSite(siteId);  			
  			
  			boolean active = isSiteActive(site);
  			
  			if (active) {
  				activeSites.add(siteId);  				
  			}
  		} catch (RepositoryException e) {
  			// An ID whose lookup throws is logged and dropped, so one bad ID does not stop the
  			// rest from being filtered.
  			vlogError (e, "Error getting site {0}.", siteId);
  		}
  	}
  	
  	// For example, IDs {"a","b","c"} where only "b" is active give {"b"}.
  	return activeSites.toArray(new String[0]);
  }
  
  /**
   * This method filters a list of sites, keeping only the active sites.
   * 
   * @param pSites the list of sites to filter
   * @return the active sites
   */
  public RepositoryItem[] filterInactiveSites (RepositoryItem[] pSites)
  {
  	// Null in, null out. Unlike the ID variant there is no lookup, so no per-item error handling
  	// is needed.
  	if (pSites == null)
  		return null;
  	
  	ArrayList<RepositoryItem> activeSites = new ArrayList<RepositoryItem>(); 	
  	
  	// Each element is passed to the site state processor as it is, and order and duplicates are
  	// kept.
  	for (RepositoryItem site: pSites) {
  		boolean active = isSiteActive(site);
  		
  		if (active) {
  			activeSites.add(site);  				
  		}  		
  	}
  	
  	return activeSites.toArray(new RepositoryItem[0]);
  }

  /**
   * This method filters a list of string site IDs for disabled sites.
   * 
   * @param pSiteIds the list of site IDs to filter 
   * @return the IDs of the enabled sites
   */
  public String[] filterDisabledSites (String[] pSiteIds)
  {
  	// Same contract as filterInactiveSites(String[]), but judged by the enabled property instead
  	// of the site state processor.
  	if (pSiteIds == null)
  		return null;
  	
  	ArrayList<String> enabledSites = new ArrayList<String>(); 	
  	
  	for (String siteId: pSiteIds) {
  		try {
  			RepositoryItem site = getSite(siteId);  			
  			
  			// Only the enabled property is read here, and the site state processor is not
  			// consulted.
  			boolean enabled = isSiteEnabled(site);
  			
  			if (enabled) {
  				enabledSites.add(siteId);  				
  			}
  		} catch (RepositoryException e) {
  			// A failed lookup is logged and its ID dropped. Each retrieved site must carry a
  			// non-null Boolean enabled value.
  			vlogError (e, "Error getting site {0}.", siteId);  			
  		}
  	}
  	
  	return enabledSites.toArray(new String[0]);
  }
  
  /**
   * This method filters a list of sites for only enabled sites.
   * 
   * @param pSites the list of sites to filter
   * @return the enabled sites
   */
  public RepositoryItem[] filterDisabledSites (RepositoryItem[] pSites) {
  	
  	// Null in, null out. Each element must carry a non-null Boolean enabled value.
  	if (pSites == null)
  		return null;
  	
  	ArrayList<RepositoryItem> enabledSites = new ArrayList<RepositoryItem>(); 	
  	
  	for (RepositoryItem site: pSites) {  		
  		boolean enabled = isSiteEnabled(site);
  		
  		if (enabled) {
  			enabledSites.add(site);  				
  		}
  	}
  	
  	return enabledSites.toArray(new RepositoryItem[0]);
  }
  
  /**
   * This method creates a new site with the given ID.  This method does not save the created
   * object.  To ensure that the site data is properly saved, call saveSite() or save off the 
   * object via the site repository.
   *   
   * @param pId Used for the site ID.
   * 
   * @throws RepositoryException If there was an error creating the site.
   * 
   * @return the site
   */
  public RepositoryItem createSite (String pId) throws RepositoryException {
  	
    if (isLoggingDebug()) {
      logDebug("Creating new site: id: " + pId);
    }

    // The new item is not persisted until saveSite, or addItem on the site repository, is called.
    // pId becomes its repository ID.
    return getSiteRepository ().createItem(pId, getSiteConfigurationItemDescriptorName());
  }
  
  /**
   * This method saves a site as a repository item in the site repository.
   * 
   * @param pSite site to be saved
   * @throws RepositoryException if something goes wrong
   */
  public void saveSite (MutableRepositoryItem pSite) throws RepositoryException {
    // Persists an item created by createSite into the site repository.
    getSiteRepository ().addItem (pSite);
  }
  
  
  /**
   * This method retrieves a site by ID.
   * 
   * @param pId The site id
   * 
   * @throws RepositoryException If there was an error retrieving the repository item.
   * 
   * @return the site
   */
  public RepositoryItem getSite (String pId) throws RepositoryException {
    // Looks up only within the siteConfiguration descriptor, so IDs of other item types are not
    // found here.
    return getSiteRepository ().getItem (pId, getSiteConfigurationItemDescriptorName ());
  }
  
  /**
   * This method retrieves all of the sites from the repository.
   */
  public RepositoryItem[] getAllSites () throws RepositoryException {
        
    if (isLoggingDebug()) {
      logDebug("Querying all sites");
    }

    
    RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
    QueryBuilder builder = view.getQueryBuilder ();
      
    // The query is unconstrained, so every siteConfiguration item is returned whatever its enabled
    // flag, types or state.
    Query query = builder.createUnconstrainedQuery ();
    
    return view.executeQuery (query);
  }
  
  /**
  * Returns the site count from the site repository.
  * 
  * @return number of sites
  * @throws RepositoryException If there was an error.
  */
  public final int getSiteCount () throws RepositoryException {
    
    if (isLoggingDebug()) {
      logDebug("Querying site count");
    }
    
    RepositoryView view = getSiteRepository ().getView (getSiteConfigurationItemDescriptorName ());
    QueryBuilder builder = view.getQueryBuilder ();
      
    Query query = builder.createUnconstrainedQuery ();
    
    // Counts in the repository instead of loading the items.
    return view.executeCountQuery (query);
  }
  
  /**
   * This method implements the PropertiesChangedListener interface.  It fires
   * changed events when the site configuration item descriptor reports a change.
   */
  public void propertiesChanged (PropertiesChangedEvent pEvent) {
    if (isLoggingDebug()) {
      logDebug("SiteManager has detected an update to the SiteRepository...");
    }
    // Every property change on the descriptor collapses into one notification without arguments,
    // and the event itself is not inspected.
    fireSiteChangedEvent();
  }
  
  /**
   * This method implements the MultisiteSnapshotDeploymentHandler interface.  It fires
   * changed events for site snapshot deployments.
   */
  public void handleMultisiteChangeEvent (String pDeploymentId)
  {
    if (isLoggingDebug ()) {
      logDebug ("SiteManager has detected a deployent to the SiteRepository...");
    }
    // pDeploymentId is not used, so a deployment produces the same notification as a property
    // change.
    fireSiteChangedEvent();  	
  }

  
  /**
   * Notifies all site repository changed listeners.
   */
  protected void fireSiteChangedEvent ()
  {
    SiteRepositoryChangedListener[] listeners = getSiteRepositoryChangedListeners ();
         
    // A null or empty listener array means nothing is notified.
    if ((listeners == null) || (listeners.length == 0)) {
      return;
    } else {
      // Listeners are called synchronously, in array order, on the caller's thread. An exception
      // thrown by one propagates, and the listeners after it are not called.
      for (int i = 0; i < listeners.length; i++) {
      	SiteRepositoryChangedListener listener = listeners[i];
        listener.siteRepositoryChanged ();
      }
    }    
  }
  
}  // SiteManager
