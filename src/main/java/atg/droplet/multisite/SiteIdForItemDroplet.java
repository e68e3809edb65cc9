package atg.droplet.multisite;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.Site;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteGroupManager;
import atg.multisite.SiteManager;
import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/** <p>This droplet has the purpose of determining the best site
 *  that a given repository item should be associated with.</p>
 *  <ul>
 *    <p>Input parameters to the SiteIdForItemDroplet are:
 *    <li> item- The item to inspect.  The test will be done based
 *          on the sites the item is associated with.</li>
 *    <li> currentSiteFirst- Determines which way the evaluation of
 *          the associated sites will start.  If this is set then
 *          it will try to resolve the item selecting based on the
 *          current site and then search the sites the item is
 *          associated with.  If this is not set then the evaluation
 *          will start with the item to select the most appropriate
 *          site and then check the site group.  This is overridable
 *          for each call.</li>
 *    <li> shareableTypeId- This is the name of the shareable to
 *          associate with this item.  It will be used to inspect
 *          the sites associated with the item they are not part
 *          of the current site's group.  This is overridable for
 *          each call.</li>
 *    <li> siteId - If passed, will be the primary site.  If connect
 *          the default will be the current site that the user is
 *          browsing.  This if overridable for each call.</li>
 *    <li> includeInactiveSites- Determines whether we should include
 *          inactive sites during the selection process.  This is
 *          overridable for each call.</li>
 *    <li> includeDisabledSites- Determines whether we should include
 *          disabled sites during the selection process.  This is
 *          overridable for each call.</li>
 *  </ul>
 *  <ul>
 *    Output parameters to SiteIdForItemDroplet are:
 *    <li> siteId- The ID of the best site selected.</li>
 *    <li> offSite- A boolean identifying whether the resolved siteId
 *          differs from the current site's ID.</li>
 *    <li> active- A boolean identifying if the site is currently active
 *          as determined by its start and end date.</li>
 *    <li> enabled- A boolean identifying if the site is currently
 *          enabled as determined by the enabled flag.</li>
 *    <li> errorMessage- The error message to use if the <code>error</code>
 *          oparam is served.  This will be null if no error was detected.</li>
 *  </ul>
 *  <ul>
 *    Open parameters of the SiteIdForItemDroplet are:
 *    <li> output- Serviced at the conclusion of processing.</li>
 *    <li> error- Serviced if an error is detected.  In the case of an error,
 *          no other oparams will be serviced - besides error.</li>
 *  </ul>
 * 
 * @beaninfo
 * attribute: An open parameter named output will be serviced at the conclusion of droplet processing.
 * attribute: An open parameter named error will be serviced if an error is detected during droplet processing
 **/
public class SiteIdForItemDroplet
  extends DynamoServlet
{
  //-------------------------------------
  // static Members
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/multisite/SiteIdForItemDroplet.java#2 $$Change: 651448 $";

  /** Input Parameter: item.  This is required. **/
  public static final ParameterName ITEM =
      ParameterName.getParameterName("item");

  /** Input Parameter: currentSiteFirst.  This is optional. **/
  public static final ParameterName CURRENT_SITE_FIRST =
      ParameterName.getParameterName("currentSiteFirst");

  /** Input Parameter: shareableTypeId.  This is optional, but if not set
   * here or passed in then selection will fail if no site matches the current
   * site. **/
  public static final ParameterName SHAREABLE_TYPE_ID =
      ParameterName.getParameterName("shareableTypeId");

  /** Input Parameter: siteId.  This is optional. **/
  public static final ParameterName SITE_ID =
      ParameterName.getParameterName("siteId");

  /** Input Parameter: sitesPropertyName.  This is optional. **/
  public static final ParameterName SITES_PROPERTY_NAME =
      ParameterName.getParameterName("sitesPropertyName");

  /** Input Parameter: includeInactiveSites.  This is optional. **/
  public static final ParameterName INCLUDE_INACTIVE_SITES =
      ParameterName.getParameterName("includeInactiveSites");

  /** Input Parameter: includeDisabledSites.  This is optional. **/
  public static final ParameterName INCLUDE_DISABLED_SITES =
      ParameterName.getParameterName("includeDisabledSites");

  /** Output Parameter: output. **/
  public static final ParameterName OUTPUT =
      ParameterName.getParameterName("output");

  /** Output Parameter: offSite - Indicates if the site is not the current site. **/
  public static final ParameterName OFFSITE =
      ParameterName.getParameterName("offSite");

  /** Output Parameter: active - Indicates if the site is active. **/
  public static final ParameterName ACTIVE =
     ParameterName.getParameterName("active");

  /** Output Parameter: enabled - Indicates if the site is enabled. **/
  public static final ParameterName ENABLED =
     ParameterName.getParameterName("enabled");

  /** Output Parameter: inGroup - Indicates if the site is in the current
   * site group. **/
  public static final ParameterName IN_GROUP =
     ParameterName.getParameterName("inGroup");

  /** Output Parameter: error. **/
  public static final ParameterName ERROR =
     ParameterName.getParameterName("error");
 
  /** Output Parameter: errorMessage. **/
  public static final ParameterName ERROR_MESSAGE =
     ParameterName.getParameterName("errorMessage");

  /** Absolute name of the SiteContextManager. **/
  private final static String SITE_CONTEXT_MANAGER_PATH =
      "/atg/multisite/SiteContextManager";

  /** Absolute name of the SiteGroupManager. **/
  private final static String SITE_GROUP_MANAGER_PATH =
      "/atg/multisite/SiteGroupManager";

  /** Absolute name of the SiteManager. **/  
  private final static String SITE_MANAGER_PATH =
      "/atg/multisite/SiteManager";
  
  /** Messages. **/
  static final String MY_RESOURCE_NAME =
      "atg.droplet.multisite.DropletResources";

  /**
   * Loaded once when the class is initialised, for the licensed default locale. Messages therefore
   * do not follow the locale of each request.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  //-------------------------------------
  //-------------------------------------
  /** property: currentSiteFirst **/
  private boolean mCurrentSiteFirst = true;

  /**
   * Set the currentSiteFirst property.  This is a boolean value that 
   * determines if the item should be selected for the current site or the
   * sites the item is associated with.  True will start with the current
   * site and default if not set.
   * @param pCurrentSiteFirst - true indicates that current site selection
   * is attempted first, otherwise it will start with sites item is 
   * associated with.
   **/
  public void setCurrentSiteFirst(boolean pCurrentSiteFirst) {
      mCurrentSiteFirst = pCurrentSiteFirst;
  } //-- setCurrentSiteFirst

  /**
   * Access the currentSiteFirst.
   * @return true if the item is evaluated based on the current site before
   * the sites it is associated with.
   **/
  public boolean isCurrentSiteFirst() {
    return mCurrentSiteFirst;
  } //-- isCurrentSiteFirst

  //-------------------------------------
  /** property: shareableTypeId **/
  private String mShareableTypeId;

  /**
   * Set the ID for the shareable type or group that the site should share.
   * @param pShareableTypeId - The identifier for a shareable type in
   * /atg/multisite/Configuration.shareableTypes.
   **/
  public void setShareableTypeId(String pShareableTypeId) {
      mShareableTypeId = pShareableTypeId;
  } //-- setShareableTypeId

  /**
   * Get the ID for the current shareable definition.
   * @return The identifier for a shareable type in
   * /atg/multisite/Configuration.shareableTypes.
   **/
  public String getShareableTypeId() {      
    return mShareableTypeId;
  } //-- getShareableTypeId

  //-------------------------------------
  /** property: sitesPropertyName **/
  private String mSitesPropertyName;

  /**
   * Set the sitesPropertyName.  This is the name of the property on the item
   * that contains the siteIds.  If set then it attempts to get the site IDs
   * from this set property on the item.  If not set it will use the context 
   * membership of the item to get the site IDs.
   * @param pSitesPropertyName - The name of the property that contains the
   * IDs of the sites to be used to evaluate the best site to associate 
   * with the item.
   **/
  public void setSitesPropertyName(String pSitesPropertyName) {
      mSitesPropertyName = pSitesPropertyName;
  } //-- setSitesPropertyName

  /**
   * Access sitesPropertyName.
   * @return The name of the property that contains the IDs of the sites to be 
   * used to evaluate the best site to associate with the item.
   **/
  public String getSitesPropertyName() {      
    return mSitesPropertyName;
  } //-- getSitesPropertyName

  //-------------------------------------
  /** property: includeInactiveSites **/
  private boolean mIncludeInactiveSites;

  /**
   * Set the includeInactiveSites property.  If this is set then it will 
   * include inactive sites in the evaluation.
   * @param pIncludeInactiveSites - true or false if inactive sites should
   * be included.
   **/
  public void setIncludeInactiveSites(boolean pIncludeInactiveSites) {
      mIncludeInactiveSites = pIncludeInactiveSites;
  } //-- setIncludeInactiveSites

  /**
   * Get the includeInactiveSites property.
   * @return - true or false if inactive sites should be included.
   **/
  public boolean isIncludeInactiveSites() {      
    return mIncludeInactiveSites;
  } //-- isIncludeInactiveSites

  //-------------------------------------
  /** property: includeDisabledSites **/
  private boolean mIncludeDisabledSites;
 
  /**Set the includeDisabledSites property.
   * @param pIncludeDisabledSites - A flag to indicate if disabled sites 
   * should be included.
   */
   public void setIncludeDisabledSites(boolean pIncludeDisabledSites) {
      mIncludeDisabledSites = pIncludeDisabledSites;
  } //-- setIncludeDisabledSites

  /**Get the includeDisabledSites property.
   * @return - A flag to indicate if disabled sites should be included.
   */
  public boolean isIncludeDisabledSites() {      
    return mIncludeDisabledSites;
  } //-- isIncludeDisabledSites

  //-------------------------------------
  /** property: siteGroupManager **/
    private SiteGroupManager mSiteGroupManager;

  /**
   * Set the SiteGroupManager. 
   * @param pSiteGroupManager - The SiteGroupManager to use for determining
   * site sharing groups.
   **/
    public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) {
        mSiteGroupManager = pSiteGroupManager;
  } //-- setSiteGroupManager

  /**
   * Get the SiteGroupManager. 
   * @return - The SiteGroupManager to use for determining site sharing 
   * groups.
   **/
    public SiteGroupManager getSiteGroupManager() {
      if (mSiteGroupManager == null) {
          // Resolved from the global Nucleus only when no manager was injected, then cached in the
          // field. A null lookup result is not cached, so the lookup runs again on the next call.
          mSiteGroupManager = (SiteGroupManager)
            Nucleus.getGlobalNucleus().resolveName(SITE_GROUP_MANAGER_PATH);
      } // -- if
      return mSiteGroupManager;
  } //-- getSiteGroupManager()

  //-------------------------------------
  /** property: siteContextManager **/

    private SiteContextManager mSiteContextManager;

  /**
   * Set the SiteContextManager. 
   * @param pSiteContextManager - The SiteContextManager to use for determining
   * context information.
   **/
    public void setSiteContextManager(SiteContextManager pSiteContextManager) {
        mSiteContextManager = pSiteContextManager;
  } //-- setSiteContextManager

  /**
   * Get the SiteContextManager. 
   * @return - The SiteContextManager to use for determining context 
   * information.
   **/
    public SiteContextManager getSiteContextManager() {
      if (mSiteContextManager == null) {
          // Same lazy lookup and caching as getSiteGroupManager.
          mSiteContextManager = (SiteContextManager)
            Nucleus.getGlobalNucleus().resolveName(SITE_CONTEXT_MANAGER_PATH);
      } // -- if
      return mSiteContextManager;
  } //-- getSiteContextManager


  //-------------------------------------
  /** property: siteManager **/
  private SiteManager mSiteManager;
 
  /**Set the SiteManager - This is used for determining site administrative 
   * properties.
   * @param pSiteManager - The provided site manager to use for site data.
   */
  public void setSiteManager(SiteManager pSiteManager) {
      mSiteManager = pSiteManager;
  } //-- setSiteManager

  /**Get the SiteManager - This is used in the situation where a site manager
   * is not provided.
   * @return - A site manager to use for site related data.
   */
  public SiteManager getSiteManager() {
    if (mSiteManager == null) {
      // Same lazy lookup and caching as getSiteGroupManager.
      mSiteManager = (SiteManager)
          Nucleus.getGlobalNucleus().resolveName(SITE_MANAGER_PATH);
    }
    return mSiteManager;
  } //-- getSiteManager()
  

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * The service method.  This will check site context manager for the 
   * current site and eventually the item, site's group, etc.  Because it 
   * allows for multiple outputs and errors so you must render the <code>
   * output</code> and/or <code>error</code> iparams.
   * @param pRequest -  The servlet's request parameters
   * @param pResponse - The servlet's response parameters
   * @exception ServletException - If an error occurs during servlet 
   * processing.
   * @exception IOException - If an I/O error occurs during servlet 
   * processing.
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    if (isLoggingDebug()) {
      logDebug(SiteIdForItemDroplet.class.getSimpleName() + " start");
    }

    // Get the input parameters.  This is the item being resolved as well
    // as the overridable properties.
    Object item = pRequest.getObjectParameter(ITEM);
    String paramCurrentSiteFirst =
        pRequest.getParameter(CURRENT_SITE_FIRST);
    String paramShareableTypeId =
        pRequest.getParameter(SHAREABLE_TYPE_ID);
    String paramSiteId =
        pRequest.getParameter(SITE_ID);
    String paramIncludeInactiveSites =
        pRequest.getParameter(INCLUDE_INACTIVE_SITES);
    String paramIncludeDisabledSites =
        pRequest.getParameter(INCLUDE_DISABLED_SITES);

    RepositoryItem repositoryItem = null;
    // A missing item parameter, or any value that is not a RepositoryItem, is reported through the
    // error oparam, and output is not rendered.
    if ((item != null) && (item instanceof RepositoryItem)) {
        repositoryItem = (RepositoryItem)item;
    }
    if (repositoryItem == null) {//invalid item
      createError(pRequest, pResponse,
                  ResourceUtils.getMsgResource("invalidItem",
                                               MY_RESOURCE_NAME,
                                               sResourceBundle));
      return;
    }

    if (isLoggingDebug()) {
      logDebug("Input params;[item=" + repositoryItem.getRepositoryId() +
               "],[paramCurrentSiteFirst=" + paramCurrentSiteFirst +
               "],[paramShareableTypeId=" + paramShareableTypeId + 
               "],[paramSiteId=" + paramSiteId + 
               "],[paramIncludeInactiveSites=" + paramIncludeInactiveSites + 
               "],[paramIncludeDisabledSites=" + paramIncludeDisabledSites +
               "]");
    }

    // If there is no ID passed in, but there is a configured ID,
    // use that.
    if (StringUtils.isBlank(paramShareableTypeId)) {
      // A blank request value falls back to the configured shareableTypeId, which may itself be
      // null.
      paramShareableTypeId = getShareableTypeId();
    }

    // Resolve the properties.
    boolean currentSiteFirst = 
        StringUtils.isBlank(paramCurrentSiteFirst)
        ? isCurrentSiteFirst()
        : Boolean.valueOf(paramCurrentSiteFirst).booleanValue();
    // For all three flags, a blank parameter uses the configured property. A non-blank value is
    // true only for "true" in any letter case, so a value such as "yes" becomes false rather than
    // the default.
    boolean includeInactiveSites = 
        StringUtils.isBlank(paramIncludeInactiveSites)
        ? isIncludeInactiveSites()
        : Boolean.valueOf(paramIncludeInactiveSites).booleanValue();
    boolean includeDisabledSites = 
        StringUtils.isBlank(paramIncludeDisabledSites)
        ? isIncludeDisabledSites()
        : Boolean.valueOf(paramIncludeDisabledSites).booleanValue();

    if (isLoggingDebug()) {
      logDebug("Property resoltion;[currentSiteFirst=" + currentSiteFirst + 
               "],[shareableTypeId=" + paramShareableTypeId +
               "],[includeInactiveSites=" + includeInactiveSites +
               "],[includeDisabledSites=" + includeDisabledSites + "]");
    }

    // Resolve the site.
    Site evaluatedSite = null;
    try {
      evaluatedSite = 
          evaluateSite(repositoryItem, currentSiteFirst, paramShareableTypeId,
                       paramSiteId, includeInactiveSites,
                       includeDisabledSites);
    } catch (SiteContextException exception) {
      // Only these three exception types are turned into the error oparam, carrying the
      // exception's message. Any other runtime exception propagates out of service.
      createError(pRequest, pResponse,
                  exception.getMessage());
      return;

    } catch (RepositoryException exception) {
      createError(pRequest, pResponse,
                  exception.getMessage());
      return;

    } catch (IllegalArgumentException exception) {
      createError(pRequest, pResponse,
                  exception.getMessage());
      return;
    }
 
    // Derive the remaining output parameters: siteId, offSite, active, enabled
    // and inGroup.
    String evaluatedSiteId = null;

    // If a site was selected then serve out that site information.
    if (evaluatedSite != null) {
      // When no site is selected the droplet still renders output, not error. siteId is then null
      // and offSite, active, enabled and inGroup are all false.
      evaluatedSiteId = evaluatedSite.getId();
    }

    // Set the parameter as an output parameter.
    pRequest.setParameter(SITE_ID.toString(), evaluatedSiteId);

    // Determine if it is using the current site.
    boolean offsiteValue = false;
    if (evaluatedSiteId != null) {
      // offSite is compared against the request's current site, not against the supplied siteId.
      // Selecting the supplied site therefore reports true whenever it differs from the current
      // site.
      offsiteValue = !evaluatedSiteId.equals(SiteContextManager.getCurrentSiteId());
    }

    // Get the site manager for other site related properties.
    boolean siteActive = false;
    boolean siteEnabled = false;
    boolean inGroup = false;
    SiteManager siteManager = getSiteManager();
    SiteGroupManager siteGroupManager = getSiteGroupManager();

    // If a site was selected then get the rest of the site information.
    if (evaluatedSite != null) {
        // These outputs give the site's actual state, whatever include flags were used for
        // selection. A site chosen with includeInactiveSites, or as an item's only site, can still
        // report active as false.
        siteActive = siteManager.isSiteActive(evaluatedSite);
        siteEnabled = siteManager.isSiteEnabled(evaluatedSite);
        // inGroup is whatever SiteGroupManager.doSitesShare reports for the selected site ID and
        // the resolved shareable type ID.
        inGroup = siteGroupManager.doSitesShare(evaluatedSite.getId(), 
                                              paramShareableTypeId);
    } // -- if

    // Serve the other output parameters.
    pRequest.setParameter(OFFSITE.toString(),
                          Boolean.valueOf(offsiteValue));
    pRequest.setParameter(ACTIVE.toString(),
                          Boolean.valueOf(siteActive));
    pRequest.setParameter(ENABLED.toString(),
                          Boolean.valueOf(siteEnabled));
    pRequest.setParameter(IN_GROUP.toString(),
                          Boolean.valueOf(inGroup));

    if (isLoggingDebug()) {
      logDebug("Output params;[siteId=" + evaluatedSiteId +
               "],[offSite=" + offsiteValue +
               "],[active=" + siteActive +
               "],[enabled=" + siteEnabled +
               "],[inGroup=" + inGroup);
    }

    // Serve output, 
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
    if (isLoggingDebug()) {
      logDebug(SiteIdForItemDroplet.class.getSimpleName() + " end");
    }
  }  //-- service

  //-------------------------------------
  /** Compare the two sites (when there are two) and determine which one has more
   * specific matching properties.  The site selected is the one with the highest 
   * site priority, with the site priority start at 0.
   */
  protected boolean compareSites(Site pCurrentlyMatchedSite,
                                 Site pNextSite) {
    // Returns true only when pNextSite should replace pCurrentlyMatchedSite. A null pNextSite
    // always gives false, and a null current match is replaced by any non-null site.
    boolean nextSiteHigherPriority = false;

    if (pCurrentlyMatchedSite != null && pNextSite != null) {
      Integer currentlyMatchedSitePriority =
          retrieveSitePriority(pCurrentlyMatchedSite);
      Integer nextSitePriority
          = retrieveSitePriority(pNextSite);

      if (isLoggingDebug()) {
        logDebug("[" + pCurrentlyMatchedSite.getId() +
                 "=" + currentlyMatchedSitePriority + "],[" +
                 pNextSite.getId() +
                 "=" + nextSitePriority + "]");
      }

      // If the current one doesn't have a priority (wildcard) then use the
      // new one if it is not a wildcard (even if it is a lower priority it is
      // still more specific).
      if ((currentlyMatchedSitePriority == null) && (nextSitePriority != null)) {
        // A site with no priority value counts as least specific, so any site that has a priority
        // replaces it. Example: current null and next 5 gives true.
        nextSiteHigherPriority = true;

      // If the site priority of the other site is greater (more specific) than
      // the current site.
      } else if ((nextSitePriority != null) && 
                 (nextSitePriority.intValue() <
                  currentlyMatchedSitePriority.intValue())) {
        // Lower numbers are more specific, with 0 the highest. Example: current 3 and next 1 gives
        // true; current 1 and next 3 gives false. Equal priorities keep the current match, so the
        // earliest site in iteration order wins a tie. The nextSitePriority null test must stay
        // first. It short-circuits the case where both priorities are null, and that is the only
        // case that gets this far with a null current priority.
        nextSiteHigherPriority = true;
      }

    // If there is no current site but there is a new site then it wins.
    } else if ((pCurrentlyMatchedSite == null) && (pNextSite != null)) {
      nextSiteHigherPriority = true;
      if (isLoggingDebug()) {
        logDebug("[current site null]," +
                 "[" + pNextSite.getId() + "]");
      }
    }

    return nextSiteHigherPriority;
  } //-- compareSites

  //-------------------------------------
  /** Method that creates the error condition.
   * @param pRequest - HTTP request.
   * @param pResponse - HTTP response.
   * @param pErrorMessage - an error message.
   **/
  protected void createError(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse,
                             String pErrorMessage)
       throws IOException, ServletException
  {
    if (isLoggingError()) {
        logError(pErrorMessage);
    }

    // errorMessage must be set before the error oparam is serviced so that its body can read it.
    pRequest.setParameter(ERROR_MESSAGE.toString(), pErrorMessage);
    pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
  } //-- createError

  //-------------------------------------
  /** Get the item's sites.  If <code>sitesPropertyName</code> is set then
   * it will attempt to get the sites using a collection property on the
   * item.  If this is not set then it will look at the contexts the item
   * is associated with and get the sites that way. */
  protected List<Site> getItemSites(RepositoryItem pRepItem) 
      throws SiteContextException, RepositoryException {
    // Just start with 2 if they are more than 2 then it resized.
    List<Site> itemSites = new ArrayList<Site>(2);

    // Get the site ids.  If there is a property name then use that.
    // Otherwise get the membership of the item.
    Collection<String> itemSiteIds = null;
    if (!StringUtils.isBlank(getSitesPropertyName())) {
      Object sites = pRepItem.getPropertyValue(getSitesPropertyName());
      if ((sites != null) && (sites instanceof Collection<?>)) {
         // The property must hold a Collection of site ID strings. A value that is not a
         // Collection leaves the item with no sites. A non-string element throws
         // ClassCastException in the loop below.
         itemSiteIds = (Collection<String>)sites;
      }
      if (isLoggingDebug()) {
          logDebug("selecting sites using sitesPropertyName");
      }

    // Get the sites using context membership.
    } else {
      // Context memberships are used only when sitesPropertyName is blank.
      itemSiteIds = pRepItem.getContextMemberships();
      if (isLoggingDebug()) {
        logDebug("selecting sites using context membership");
      }
    }

    // Get the sites from the site ids.
    if (itemSiteIds != null) {
      for (String siteId: itemSiteIds) {
          Site site = getSiteContextManager().getSite(siteId);
          if (site != null) {
            // IDs the SiteContextManager cannot resolve are dropped. The list can therefore be
            // shorter than the ID collection, and it never contains null. An item with no
            // resolvable sites gives an empty list.
            itemSites.add(site);
          }
      }
    }

    return itemSites;
  } //-- getItemSites

  //-------------------------------------
  /** retrieve a sites current priority or order
   * @param pSite - The site
   * @return - The priority of the site.
   */
  protected Integer retrieveSitePriority(Site pSite) {
    Object rawPriority
        = pSite.getPropertyValue(getSiteManager().getSitePriorityPropertyName());

    Integer priority = null;
    if (rawPriority != null) {
      // The site priority property must be unset or hold an Integer. Any other type makes this
      // cast throw ClassCastException, which service does not catch.
      priority = (Integer)rawPriority;
    }
    return priority;
  } //retrieveSitePriority
  
  //-------------------------------------
  /**
  Responsible for returning the most appropriate site for a repository item. A site will be selected with the following order of 
  preference:
      Only site. If the item is associated with only one site then that site will always be selected.
      Current site. If the item is associated with the current site then this site will be selected if it is active and enabled (as
          determined by the includeDisabledSites and includeInactiveSites configuration properties).
      User provided site. If a siteId is provided then the site will be selected if it is associated with the item, active and enabled 
          (configuration properties).
      Current site group. If none of the above conditions are true then the current site's group is searched and the most specific site 
          with a matching ID will be returned.
      Item sites. If all the above conditions fail to select a site then the most specific site is returned from the item's site members.

          **/
  protected Site evaluateSite(RepositoryItem pRepositoryItem,
                              boolean pCurrentSiteFirst,
                              String pShareableTypeId,
                              String pSiteId,
                              boolean pIncludeInactiveSites,
                              boolean pIncludeDisabledSites)
      throws SiteContextException, RepositoryException {
 				
    // Get the item's sites.
    List<Site> itemSites = getItemSites(pRepositoryItem);

    // If there is only one site associated with the item then return that.
    if (itemSites.size() == 1) {
      // A lone item site is returned without the active and enabled checks. includeInactiveSites
      // and includeDisabledSites have no effect when the item belongs to exactly one site.
      Iterator siteIterator = itemSites.iterator();
      if (siteIterator.hasNext()) {
        Site onlySite = (Site)siteIterator.next();
        if (isLoggingDebug()) {
          logDebug("selecting only site; item is a member of only one site");
        }
        return onlySite;
      }
    }
 				
    // Test for current site
    Site currentSite = SiteContextManager.getCurrentSite();
				
    // If the item is in the current site then use that.
    if (pCurrentSiteFirst &&
        itemSites.contains(currentSite) && 
        includeSite(currentSite, pIncludeInactiveSites,
                    pIncludeDisabledSites)) {
      // This step is reached only when currentSiteFirst is true. When it is false, the current
      // site gets no preference here and competes on priority below. itemSites never contains
      // null, so a missing current site never matches.
      if (isLoggingDebug()) {
        logDebug("selecting current siteId from item's site list");
      }
      return currentSite;
    }
 
				
    // Test for the provided site
    Site providedSite = getSiteContextManager().getSite(pSiteId);
				
    // The provided site is chosen here only when siteId is non-blank, the site is one of the
    // item's sites, and it passes the active and enabled checks. Unlike the current-site step,
    // this runs whatever currentSiteFirst is.
    if (!StringUtils.isBlank(pSiteId) && 
        itemSites.contains(providedSite) && 
        includeSite(providedSite, pIncludeInactiveSites, 
                    pIncludeDisabledSites)) {
      if (isLoggingDebug()) {
        logDebug("selecting user provided siteId from item's site list");
      }
      return providedSite;
    }
				
    // Test the sharing group sites first, then the item sites
    Site matchingSite = null;

    // Retrieve the sites that match the current site and share that site
    // based on the group identified in the sharing type.
    Site evaluationSite = StringUtils.isBlank(pSiteId) ? 
        currentSite : providedSite;

    // The sharing group is built around the supplied site when siteId is non-blank, otherwise
    // around the current site. It uses the shareable type resolved in service.
    Collection<Site> sharingSites = getSiteGroupManager().getSharingSites(
        evaluationSite,
        getSiteGroupManager().getShareableTypeById(pShareableTypeId));

    // If the item is not in any site the returned sites will be empty -
    // so return a null site.
    if (!itemSites.isEmpty()) {
        // Determine first what the current site is and site related 
        // properties.
        if (sharingSites != null) {
          // A null sharing collection skips straight to the item-site pass. With no item sites,
          // both passes are skipped and null is returned.
          if (isLoggingDebug()) {
            logDebug("looking for best match amongst " +
                     "the sharing group sites");
          }

            // Iterate through the site members.
            for (Site itemSite: itemSites) {

                // Only item sites that are in the sharing group and pass the active and enabled
                // checks compete. The lowest priority number wins. compareSites accepts the first
                // candidate because matchingSite starts null.
                if (sharingSites.contains(itemSite)) {
                  if (!(includeSite(itemSite, pIncludeInactiveSites, 
                                   pIncludeDisabledSites)) ||
                      !compareSites(matchingSite, itemSite)) {
                    continue;
                  }

                  matchingSite = itemSite;
                  if (isLoggingDebug()) {
                    logDebug("new best match; " + matchingSite.getId());
                  }
                }
            }
        }

        // If no matching site was fond then look at the item sites for
        // high priority site.
        if (matchingSite == null) {
          // This pass runs only when no sharing-group site qualified. It applies the same checks
          // and priority rule to every item site. If none passes, null is returned and service
          // renders output with a null siteId.
          if (isLoggingDebug()) {
              logDebug("no match found amongst sharing sites; " +
              "looking for best match amongst the item sites");
          }

          // Iterate through the site members.
          for (Site site: itemSites) {
            if (includeSite(site, pIncludeInactiveSites, 
                           pIncludeDisabledSites)) {
              if (!compareSites(matchingSite, site)) {
                  continue;
              }
              matchingSite = site;
              
              if (isLoggingDebug()) {
                logDebug("new best match; " + matchingSite.getId());
              }
            }
        } //-- looping item sites
      }
    } //-- is this repositoryItem in any sites


    // return the matching site - or null if it doesn't match any sites.
    return matchingSite;
  } //-- evaluateSite

  //-------------------------------------
  /** Determine if this site should be included.
   * @param pSite - the site that is being considered - not null.
   * @param pIncludeInactiveSite - true if it should not check if the site is
   * inactive.
   * @param pIncludeDisabledSite - true if it should not check if the site is 
   * disabled.
   * @return True if this site should be included.
   */
  protected boolean includeSite(Site pSite, 
                                boolean pIncludeInactiveSite,
                                boolean pIncludeDisabledSite) {
      // A site is kept only when both checks pass, and each check is bypassed by its own include
      // flag. Example: an inactive but enabled site is kept only when pIncludeInactiveSite is
      // true.
      boolean includeSite = false;
      if (isSiteActive(pSite, pIncludeInactiveSite) &&
          isSiteEnabled(pSite, pIncludeDisabledSite)) {
          includeSite = true;
      }

      return includeSite;
  } //-- includeSite

  //-------------------------------------
  /** Determine if the site is active and we should check for active only.
   * @param pSite - the site that is being considered - not null.
   * @param pIncludeInactiveSite - true if it should not check if the site is
   * inactive.
   * @return true if the site is active or we are ignoring the active property.
   */
  protected boolean isSiteActive(Site pSite, boolean pIncludeInactiveSite) {
       // Returns true for every site when pIncludeInactiveSite is true.
       return getSiteManager().isSiteActive(pSite)
            || pIncludeInactiveSite;
  } //-- isSiteActive

  //-------------------------------------
  /** Determine if the site is enabled we should check for enabled only.
   * @param pSite - the site that is being considered - not null.
   * @param pIncludeDisabledSite - true if it should not check if the site is 
   * disabled.
   * @return true if the site is enabled or we are ignoring the enabled 
   * property.
   */
  protected boolean isSiteEnabled(Site pSite, boolean pIncludeDisabledSite) {
      // Returns true for every site when pIncludeDisabledSite is true.
      return getSiteManager().isSiteEnabled(pSite)
            || pIncludeDisabledSite;
  } //-- isSiteEnabled

  
}  //-- SiteIdForItemDroplet
