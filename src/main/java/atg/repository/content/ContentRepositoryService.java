package atg.repository.content;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.DisplayableRepository;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RefreshableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.groups.GroupItemDescriptor;
import atg.repository.groups.GroupProperties;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.repository.nucleus.RepositorySetup;
import atg.service.cache.Cache;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.Servlet;

/**
 * Base class for content repository implementations. Each content repository
 * handles a single content data source. A content repository is implemented as a
 * service, so it can be controlled via Nucleus.
 *
 */
public abstract class ContentRepositoryService extends GenericService
  implements ContentRepository, RefreshableRepository, Schedulable,
             DisplayableRepository {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryService.java#2 $$Change: 651448 $";


  public static final String ROOT_FOLDER_ID = "/";
  public static final String PATH_SEPARATOR = "/";
  public static final char PATH_SEPARATOR_CHAR = '/';
  public static final String NULL_VALUE_ID = "";
  public static final String RELATIVEPATH_PROPERTYNAME = "relativePath";

  /** component used as group registry when none is configured */
  protected static final String DEFAULT_GROUP_REGISTRY = "/atg/registry/RepositoryGroups";
  
  //-------------------------------------
  /** scheduler job id for index update task */
  int mUpdateJobId = -1;
  
  //-------------------------------------
  /** location of message resources */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(
	"atg.repository.content.MessageResources",
        LangLicense.getLicensedDefault());  

  static {
    // Runs once when the class is loaded, before any repository instance exists.
    RepositorySetup.initialize();
  }
  //-------------------------------------
  // This is a view that represents every view of the content
  // that should be used by clients to exploit the full potential
  // of Content Repositories.
  ContentRepositoryView mView;
  
  {
    mView = null;
  }

  /**
   * A localizable display name for this repository
   */
  ResourceBundle mComponentResourceBundle;
  String mRepositoryDisplayNameResource;
  String mComponentResourceBundleName;

  /**
   * @see atg.repository.DisplayableRepository#getRepositoryDisplayName()
   */
  public String getRepositoryDisplayName() {
    // Without both a bundle and a resource key, the display name falls back to the repository
    // name.
    if(mComponentResourceBundle == null ||
       mRepositoryDisplayNameResource == null){
      return getRepositoryName();
    }
    
    try {    
      return ResourceUtils.getMsgResource(mRepositoryDisplayNameResource, 
                                          mComponentResourceBundleName,
                                          mComponentResourceBundle);
    } catch(MissingResourceException exc) {
      // A key missing from the bundle also falls back to the repository name instead of failing
      // the caller.
      return getRepositoryName();
    }    
  }
  
  /**
   * The resource for the localizable Display Name for this repository
   */  
  public void setRepositoryDisplayNameResource(String pRepositoryDisplayNameResource)
  {
    mRepositoryDisplayNameResource = pRepositoryDisplayNameResource;
  }
  /**
   * The resource for the localizable Display Name for this repository
   */
  public String getRepositoryDisplayNameResource()
  {
    return mRepositoryDisplayNameResource;
  }
  
  /**
   * The name of the ComponentResourceBundle
   */
  public void setComponentResourceBundleName(String pComponentResourceBundleName)
  {
    mComponentResourceBundleName = pComponentResourceBundleName;
    
    if (mComponentResourceBundleName != null)
    {
      // The bundle is loaded once, at set time, with the JVM default locale, so every caller gets
      // that locale. A bundle that cannot be found makes this setter throw
      // MissingResourceException.
      mComponentResourceBundle = ResourceBundle.getBundle(mComponentResourceBundleName, 
                                                          Locale.getDefault());
    }
    else
    {
      mComponentResourceBundle = null;
    }    
  }
  /**
   * @return The name of the ComponentResourceBundle
   */
  public String getComponentResourceBundleName()
  {
    return mComponentResourceBundleName;
  }

  //-------------------------------------
  // cached data
  //-------------------------------------
  /**
   * The content index.
   */
  protected ContentIndex mContentIndex = null;

  /**
   * Subclasses fill mContentIndex. Until they do, every lookup below returns null instead of
   * throwing.
   */
  public synchronized ContentIndex getContentIndex() {
    return mContentIndex;
  }

  //-------------------------------------
  // Itemdescriptors
  //-------------------------------------
  /** current set of name for item descriptors */
  String[] mItemDescriptorNames = null;

  /** current item descriptor */
  RepositoryItemDescriptor mItemDescriptor;

  /**
   * The descriptor must be stored before updateItemDescriptorView runs, because that method reads
   * it back through getItemDescriptor.
   */
  public synchronized void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
    if (pItemDescriptor != null) {
      // The repository exposes exactly one descriptor, so the names array always has a single
      // entry.
      mItemDescriptorNames = new String[1];
      mItemDescriptorNames[0] = pItemDescriptor.getItemDescriptorName();

      // Gives a content descriptor a back-reference to this repository.
      if (pItemDescriptor instanceof ContentItemDescriptor)
        ((ContentItemDescriptor) pItemDescriptor).setRepository(this);
    } else {
      mItemDescriptorNames = null;
    }
    updateItemDescriptorView();
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  //-------------------------------------------------------------------------
  // Content Root Path Provider
  //-------------------------------------------------------------------------

  /**
   * The content root path provider
   */
  ContentRootPathProvider mContentRootPathProvider;

  /**
   * sets the content root path provider, which defines the common root
   * path of all of items used with this repository.
   */
  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider) {
    mContentRootPathProvider = pContentRootPathProvider;
  }

  /**
   * returns the content root path provider, which defines the common root
   * path of all of items used with this repository.
   */
  public ContentRootPathProvider getContentRootPathProvider() {
    return mContentRootPathProvider;
  }

  //-------------------------------------
  // Views
  //-------------------------------------

  /** current set of names of views */
  String[] mViewNames;

  /**
   * current array of views. The first element is the view referenced
   * by the item descriptor.
   */
  RepositoryView[] mViews;

  /**
   * mViewNames is kept parallel to mViews, so every element must be non-null. Index 0 is the view
   * the item descriptor gets linked to.
   */
  public synchronized void setViews(RepositoryView[] pViews) {
    mViews = pViews;
    if (mViews != null) {
      mViewNames = new String[mViews.length];
      for (int i = 0; i < mViews.length; i++) {
        mViewNames[i] = mViews[i].getViewName();
      }
      updateItemDescriptorView();
    } else
      mViewNames = null;
  }

  /**
   *  fixes up item descriptor to reference the proper view.
   */
  void updateItemDescriptorView() {
    // Only the first view is linked. A group descriptor is unwrapped first, so the view lands on
    // the descriptor it wraps.
    RepositoryItemDescriptor itemDesc = getItemDescriptor();
    if (mViews != null && itemDesc != null && mViews.length > 0) {
      if (itemDesc instanceof GroupItemDescriptor)
        itemDesc = ((GroupItemDescriptor)itemDesc).getDataSourceItemDescriptor();      

      if (itemDesc instanceof ItemDescriptorImpl)
        ((ItemDescriptorImpl)itemDesc).setRepositoryView(mViews[0]);
      else if (itemDesc instanceof ContentItemDescriptor)
        ((ContentItemDescriptor)itemDesc).setRepositoryView(mViews[0]);
    }
  }

  public RepositoryView[] getViews() {
    return mViews;
  }

  //-------------------------------------
  // Scheduling
  //-------------------------------------
  /**
   * This property defines the scheduler to use.
   */
  Scheduler mScheduler;

  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  public Scheduler getScheduler() {
    return mScheduler;
  }
  //-------------------------------------

  /**
   * This defines a schedule for updating the index. If no schedule is
   * set, the content repository will not be updated but always reflect
   * the state when it was created.
   */
  Schedule mUpdateSchedule;

  public void setUpdateSchedule(Schedule pUpdateSchedule) {
    mUpdateSchedule = pUpdateSchedule;
  }

  public Schedule getUpdateSchedule() {
    return mUpdateSchedule;
  }

  //-------------------------------------
  // Group expansion
  //-------------------------------------

  /**
   * This is a reference to a registry for query groups.
   * This allows to define group queries once and use
   * them in multiple DPS data sources.
   */

  public void setGroupRegistry(RepositoryGroupContainer pGroupRegistry) {
    mGroupRegistry = pGroupRegistry;
  }

  public RepositoryGroupContainer getGroupRegistry() {
    return mGroupRegistry;
  }

  RepositoryGroupContainer mGroupRegistry;

  //-------------------------------------
  // Query Caching
  //-------------------------------------

  /**
   * This flag is used to disable query caching. Caching is enabled
   * by default.
   */
  boolean mQueryCacheEnabled = true;

  public void setQueryCacheEnabled(boolean pQueryCacheEnabled) {
    mQueryCacheEnabled = pQueryCacheEnabled;
    // Turning caching off drops the entries already cached. Turning it back on starts from an
    // empty cache.
    if( ! pQueryCacheEnabled && getQueryCache()!=null )
      getQueryCache().flush();
  }

  public boolean isQueryCacheEnabled() {
    return mQueryCacheEnabled;
  }

  //-------------------------------------
  /** Cache used to store results of queries. */
  Cache mQueryCache;

  public void setQueryCache(Cache pQueryCache) {
    mQueryCache = pQueryCache;
  }

  public Cache getQueryCache() {
    return mQueryCache;
  }
  
  //-------------------------------------
  // Property: RepositoryName
  //-------------------------------------

  /** the name used to identify this repository instance. */
  String mRepositoryName;

  /**
   * sets the name used to identify this repository instance.
   * If not set, the component's name is used when the service starts.
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /**
   * Returns the name used to identify this repository instance.
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  //-------------------------------------
  // service
  //-------------------------------------
  public void doStartService() throws ServiceException {
    // default name to component name
    if (mRepositoryName == null) {
      // The name must be settled first: the group registry lookup below is keyed by it.
      mRepositoryName = getName();
    }

    // set up default cache
    if (getQueryCache() == null) {
      // The default cache is created before the default view, so that view can be installed as its
      // adapter further down.
      QueryCache cache = new QueryCache();
      setQueryCache(cache);
    }

    // set up default group repository
    if (getGroupRegistry() == null) {
      if (isLoggingDebug()) {
        logDebug("Using default group registry: " + DEFAULT_GROUP_REGISTRY);
      }
      // If this yields no registry, the check below skips group wrapping.
      setGroupRegistry((RepositoryGroupContainer)resolveName(DEFAULT_GROUP_REGISTRY));
    }

    // replace item descriptor with group-aware one (if it exists)
    if (getGroupRegistry() != null && getItemDescriptor() != null) {
      GroupProperties groupProperties = getGroupRegistry().getGroupProperties(getRepositoryName());
      if (groupProperties != null) {
        // The wrapper keeps the original descriptor's name and bean descriptor, so lookups by name
        // still find it. setItemDescriptor relinks the view to the wrapped descriptor.
        GroupItemDescriptor descriptor = new GroupItemDescriptor(getItemDescriptor(), groupProperties);
        descriptor.setItemDescriptorName(getItemDescriptor().getItemDescriptorName());
        descriptor.setBeanDescriptor(getItemDescriptor().getBeanDescriptor());
        setItemDescriptor(descriptor);
      }
    }

    // set up default view  
    if (getViews() == null) {

      // create view
      mView = new ContentRepositoryView(getDefaultViewName(), this);
      mView.setLogListeners(getLogListeners()); 
      // Only the built-in QueryCache gets an adapter here. Any other configured Cache must already
      // have one.
      if (getQueryCache() instanceof QueryCache) {
        ((QueryCache)getQueryCache()).initialize(mView);
      }
      
      // use this view for all item descriptors
      RepositoryView[] v = new RepositoryView[1];
      v[0] = mView;
      // Going through setViews also fills mViewNames and links the view to the item descriptor.
      setViews(v);
    }

    // start schedule
    if (getScheduler() != null && getUpdateSchedule() != null) {
      ScheduledJob j = new ScheduledJob(
        sResourceBundle.getString("updateScheduleName"),
        sResourceBundle.getString("updateScheduleDescription"),
        getAbsoluteName(),
        getUpdateSchedule(),
        this,
        ScheduledJob.REUSED_THREAD);
      // The job id is kept so doStopService can remove exactly this job. -1 means nothing is
      // scheduled.
      mUpdateJobId = getScheduler().addScheduledJob(j);
    }
  }
  //-------------------------------------
  public void doStopService() throws ServiceException {
    if (getScheduler() != null && mUpdateJobId != -1) {
      // remove schedule
      getScheduler().removeScheduledJob(mUpdateJobId);
      // Resetting to -1 stops a second stop call from removing the job again.
      mUpdateJobId = -1;
    }
  }
  //-------------------------------------
  // Schedulable
  //-------------------------------------

  /**
      This refreshes the repository data.
  */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    if (isLoggingDebug()) {
      logDebug("scheduled task: rebuildData");
    }

    // cause update of data
    refresh();
  }
  //-------------------------------------
  // Repository
  //-------------------------------------

  public RepositoryItem getItem(String pId) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("requesting RepositoryItem with id=" + pId);
    }

    // With no content index yet, the result is null rather than an exception.
    if (getContentIndex() != null)
      return getContentIndex().getItem(pId);
    else
      return null;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    // The descriptor name is ignored because this repository has only one descriptor.
    return getItem(pId);
  }

  public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getItems(pIds);
    else
      return null;
  }

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    return getItems(pIds);
  }
  //-------------------------------------

  public String getDefaultViewName() {
    // This name is used for the view created when no views are configured.
    return "Content";
  }

  public String[] getViewNames() {
    return mViewNames;
  }

  public RepositoryView getView(String pName) throws RepositoryException {
    // Names are matched against views first and descriptors second, so a view and a descriptor
    // sharing a name resolve to the view.
    RepositoryView view = getViewByName(pName);
    if (view != null)
      return view;

    RepositoryItemDescriptor desc = getItemDescriptorByName(pName);
    if (desc != null)
      return desc.getRepositoryView();
    return null;
  }

  // this is for internal use, does not do deadlock detection
  // the caller has to make sure this is called on a consistant object
  RepositoryView getViewByName(String pName) {
    // A null name gives null. Null entries in the views array are skipped.
    RepositoryView[] views = getViews();
    if (pName != null && views != null) {
      int len = views.length;
      for (int c = 0; c < len; c++) {
        if (views[c] != null) {
          String viewName = views[c].getViewName();
          if (viewName != null && viewName.equals(pName))
            return views[c];
        }
      }
    }
    return null;
  }
  public RepositoryView getView(RepositoryItemDescriptor pDesc) throws RepositoryException {
    return getView(pDesc.getItemDescriptorName());
  }
  //-------------------------------------
  public String[] getItemDescriptorNames() {
    return mItemDescriptorNames;
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    // The reverse order of getView: a descriptor wins over a view of the same name.
    RepositoryItemDescriptor desc = getItemDescriptorByName(pName);
    if (desc != null)
      return desc;

    RepositoryView view = getViewByName(pName);
    if (view != null)
      return view.getItemDescriptor();
    return null;
  }

  RepositoryItemDescriptor getItemDescriptorByName(String pName) {
    // Only the single configured descriptor can match. Any other name gives null.
    if (pName == null)
      return null;

    if (getItemDescriptor() != null) {
      String name = getItemDescriptor().getItemDescriptorName();
      if (name != null && name.equals(pName))
        return getItemDescriptor();
    }
    return null;
  }
  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pDesc) throws RepositoryException {
    return getItemDescriptor(pDesc.getItemDescriptorName());
  }

  //-------------------------------------
  // ContentRepository
  //-------------------------------------

  public ContentRepositoryItem getItemByPath(String pPath) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getItemByPath(pPath);
    else
      return null;
  }

  public ContentRepositoryItem[] getItemsByPath(String[] pPaths) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getItemsByPath(pPaths);
    else
      return null;
  }

  public ContentRepositoryFolder getRootFolder() throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getFolder(ROOT_FOLDER_ID);
    else
      return null;
  }

  public ContentRepositoryFolder getFolder(String pId) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("requesting Folder with id=" + pId);
    }

    if (getContentIndex() != null)
      return getContentIndex().getFolder(pId);
    else
      return null;
  }

  public ContentRepositoryFolder[] getFolders(String[] pIds) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getFolders(pIds);
    else
      return null;
  }

  public ContentRepositoryFolder getFolderByPath(String pPath) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getFolderByPath(pPath);
    else
      return null;
  }

  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths) throws RepositoryException {
    if (getContentIndex() != null)
      return getContentIndex().getFoldersByPath(pPaths);
    else
      return null;
  }


  //-------------------------------------
  /**
   * return the character used to separate items in a path.
   */
  public String getPathSeparator() {
    return PATH_SEPARATOR;
  }
  //-------------------------------------
  // logging
  //-------------------------------------
  protected Servlet createAdminServlet() {
    return new ContentRepositoryAdminServlet(this, this, getNucleus());
  }
  public void setLoggingInfo(boolean pLogging) {
    // Each logging flag is copied to every view that supports ApplicationLogging. With no views
    // yet, only this service changes.
    super.setLoggingInfo(pLogging);
    if (getViews() != null) {
      int num = getViews().length;
      for (int c = 0; c < num; c++) {
        if (getViews()[c] instanceof ApplicationLogging) {
          ((ApplicationLogging) getViews()[c]).setLoggingInfo(pLogging);
        }
      }
    }
  }

  public void setLoggingWarning(boolean pLogging) {
    super.setLoggingWarning(pLogging);
    if (getViews() != null) {
      int num = getViews().length;
      for (int c = 0; c < num; c++) {
        if (getViews()[c] instanceof ApplicationLogging) {
          ((ApplicationLogging) getViews()[c]).setLoggingWarning(pLogging);
        }
      }
    }
  }

  public void setLoggingError(boolean pLogging) {
    super.setLoggingError(pLogging);
    if (getViews() != null) {
      int num = getViews().length;
      for (int c = 0; c < num; c++) {
        if (getViews()[c] instanceof ApplicationLogging) {
          ((ApplicationLogging) getViews()[c]).setLoggingError(pLogging);
        }
      }
    }
  }


  public void setLoggingDebug(boolean pLogging) {
    super.setLoggingDebug(pLogging);
    if (getViews() != null) {
      int num = getViews().length;
      for (int c = 0; c < num; c++) {
        if (getViews()[c] instanceof ApplicationLogging) {
          ((ApplicationLogging) getViews()[c]).setLoggingDebug(pLogging);
        }
      }
    }
  }
}
