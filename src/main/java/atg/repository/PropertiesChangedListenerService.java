package atg.repository;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.service.datacollection.GenericDataListenerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a service that listens for PropertiesChangedEvents in a configurable
 * set of source Repositories, and sends PropertiesChangedEvents to business
 * listeners that are configured as listeners of this service.
 * <p>
 * For additional information on source repositories, see
 * {@link PropertiesChangedEvent PropertiesChangedEvent},
 * {@link ItemDescriptorImpl ItemDescriptorImpl}
 */
public class PropertiesChangedListenerService extends GenericDataListenerService
  implements PropertiesChangedListener {
  
  // This is the version number of this class.  Use this to confirm that this
  // is the version you think it is.
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/PropertiesChangedListenerService.java#2 $$Change: 651448 $";
  
  // The following constants name the event types that can be configured
  // in the excludedEventTypes property
  public static final String UPDATE = "UPDATE";
  public static final String DELETE = "DELETE";
  public static final String INSERT = "INSERT";
  public static final String CACHE_INVALIDATE = "CACHE_INVALIDATE";

  /**
   * Filled at startup: each source Repository maps to the RepositoryItemDescriptor array this
   * service registers with. Cleared on stop.
   */
  HashMap mSourceRepositories = new HashMap();
  /**
   * Maps an item descriptor to a HashSet of its watched property descriptors. When empty, update
   * events are never filtered by property.
   */
  HashMap mUpdateProperties = new HashMap();
  /**
   * Numeric event types to drop, built from excludedEventTypes at startup. Null when no name was
   * configured or recognised.
   */
  int[] mExcludedEvents;

  /**
   * Determines which item descriptors associated with the source repository
   * this service should listen for events from.
   * (KEY:  the absolute path of the source repository; VALUE: decriptor
   * names that the  listener service want  to be listening (separated by
   * semicolon))
   */
  protected Map mSourceRepositoryPathToItemDecriptorNames;
  protected Map mItemDescriptorToPropertyNames;
  public void setSourceRepositoryPathToItemDecriptorNames(Map pSourceRepositoryPathToItemDecriptorNames) {
    mSourceRepositoryPathToItemDecriptorNames = pSourceRepositoryPathToItemDecriptorNames;
  }
  /**
   * @return A Map of source repositories to item descriptors
   */
  public Map getSourceRepositoryPathToItemDecriptorNames() {
    return mSourceRepositoryPathToItemDecriptorNames;
  }

  /**
   * Sets which item descriptors associated with the source repository this
   * service should listen for events from.
   * <p>
   * This method differs from {@link PropertiesChangedListenerService
   * #setSourceRepositoryPathToItemDecriptorNames setSourceRepositoryPathToItemDecriptorNames}
   * in that it uses correct grammar (i.e. item descriptor, not item decriptor)
   * but functions in exactly the same manner.
   * @param pSourceRepositoryPathToItemDescriptorNames A Map of source
   * repositories to item descriptors
   */
  public void setSourceRepositoryPathToItemDescriptorNames(Map pSourceRepositoryPathToItemDescriptorNames) {
    // Delegates so both spellings read and write the same field.
    setSourceRepositoryPathToItemDecriptorNames(pSourceRepositoryPathToItemDescriptorNames);
  }

  /**
   * @see PropertiesChangedListenerService#setSourceRepositoryPathToItemDescriptorNames
   * @return A Map of source repositories to item descriptors
   */
  public Map getSourceRepositoryPathToItemDescriptorNames() {
    return getSourceRepositoryPathToItemDecriptorNames();
  }
  
  /**
   * Specifies which properties of what item descriptor
   * that the service is responsible for processing
   * (KEY:  (sourceRepostoryAbsolutePath + ":" + ItemDescriptorName) , 
   * VALUE: (List of property Names separated by semicolon)
   */
  public void setItemDescriptorToPropertyNames(Map pItemDescriptorToPropertyNames) {
    mItemDescriptorToPropertyNames = pItemDescriptorToPropertyNames;
  }
  /**
   * @return A Map of properties of what item descriptor
   */  
  public Map getItemDescriptorToPropertyNames() {
    return mItemDescriptorToPropertyNames;
  }


  /**
   * Set to true when service should be listenning to events, false when
   * no events from the source repository should be processed.
   */
  protected boolean mEnabled = true;
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public boolean isEnabled() { return mEnabled; }
  
  //-------------------------------------
  /**
   * Property:  ExcludedEventTypes
   */
  String[] mExcludedEventTypes;
  public String[] getExcludedEventTypes() {
    return mExcludedEventTypes;
  }
  public void setExcludedEventTypes(String[] pExcludedEventTypes) {
    mExcludedEventTypes = pExcludedEventTypes;
  }
  //-------------------------------------
  /**
   * Property:  RepositoryMapper
   */
  protected RepositoryMapper mRepositoryMapper;
  public void setRepositoryMapper(RepositoryMapper pRepositoryMapper) {
    mRepositoryMapper = pRepositoryMapper;
  }
  public RepositoryMapper getRepositoryMapper() {
    return mRepositoryMapper;
  }

  /**
   * Start service method, calls registerListener() to register with source Repository.
   * Can be disabled by setting the enabled property to false
   * @exception ServiceException if the required property is not set
   */
  public void doStartService() throws ServiceException {
    // When disabled, nothing is resolved or registered, and doStopService skips its cleanup by the
    // same test.
    if (! isEnabled()) 
      return; // no op
    // This is the only required property; the other maps may be null.
    if (mSourceRepositoryPathToItemDecriptorNames == null)
      throw new ServiceException("SourceRepositoryPathToItemDecriptorNames property not specified");
    // Order matters. checkUpdateProperties looks repositories up in mSourceRepositories and
    // registerListener walks it, so this must run first.
    checkSourceRepositories();
    checkUpdateProperties();
    registerListener(); // register with the source repositories
    checkExcludedEventTypes();
  }
  
  /**
   * Remove left over traces of listener registration with the source repository
   * and any data stored in collections
   */
  public void doStopService() throws ServiceException {
    if (! isEnabled()) 
      return; // no op
    removeListener();
    mSourceRepositories.clear();
    mUpdateProperties.clear();
    mExcludedEvents = null;
  }
  
  /**
   * Register this object as a listener of the source repository
   */
  protected void registerListener() {
    // for each source repository, get its list of item descriptors
    Iterator it = mSourceRepositories.keySet().iterator();
    while (it.hasNext()) {
      Repository reps = (Repository)it.next();
      RepositoryItemDescriptor[] itemDescriptors = 
          (RepositoryItemDescriptor[]) mSourceRepositories.get(reps);
      // register with the item descriptor
      for (int i = 0; i < itemDescriptors.length; i++) {
        // Registration needs ItemDescriptorImpl; a descriptor of any other type fails here with
        // ClassCastException.
        ItemDescriptorImpl itemDesc = (ItemDescriptorImpl) itemDescriptors[i];
        itemDesc.addPropertiesChangedListener(this);
      }
    }
  }
  
  /**
   * Remove listener
   */
  protected void removeListener() {
    // for each source repository, get its list of item descriptors
    Iterator it = mSourceRepositories.keySet().iterator();
    while (it.hasNext()) {
      Repository reps = (Repository)it.next();
      RepositoryItemDescriptor[] itemDescriptors = 
          (RepositoryItemDescriptor[]) mSourceRepositories.get(reps);
      // remove as listener for the item descriptor
      for (int i = 0; i < itemDescriptors.length; i++) {
        ItemDescriptorImpl itemDesc = (ItemDescriptorImpl) itemDescriptors[i];
        itemDesc.removePropertiesChangedListener(this);
      }
    }
  }
  
  /**
   * @exception ServiceException if cannot resolve source repository name or
   * item descriptor names
   */
  private void checkSourceRepositories() throws ServiceException {
    // iterate over all pairs of repositories and item descriptors
    Iterator it = mSourceRepositoryPathToItemDecriptorNames.keySet().iterator();
    while (it.hasNext()) {
      String sourceRepositoryPath = (String) 
                it.next();
      String mappedSourceRepositoryPath = null;
      if (mRepositoryMapper != null) {
        // A null result from the mapper means no mapping, and the configured path is used as is.
        mappedSourceRepositoryPath = mRepositoryMapper.getMappedRepositoryPath(sourceRepositoryPath);
      }
      if (mappedSourceRepositoryPath == null) {
        mappedSourceRepositoryPath = sourceRepositoryPath;
      }
      Repository sourceRepository = (Repository) 
                Nucleus.getGlobalNucleus().resolveName(mappedSourceRepositoryPath);
      // if can not resolve name, throw exception
      if (sourceRepository == null)
        throw new ServiceException("can't find Source Repository from path: "
                + mappedSourceRepositoryPath);
      // get all item descriptor names and resolve them
      String itemDescriptorNameList = (String)mSourceRepositoryPathToItemDecriptorNames.get(sourceRepositoryPath);
      if (StringUtils.isEmpty(itemDescriptorNameList))
        throw new ServiceException("item descriptor names for repository path: "
                + sourceRepositoryPath + " not specified");
      // For example, "user;order" yields two names, each resolved below. Any unknown name stops
      // startup.
      String[] itemDescriptorNames = StringUtils.splitStringAtCharacter(itemDescriptorNameList, ';');
      RepositoryItemDescriptor[] itemDescriptors = 
          new RepositoryItemDescriptor[itemDescriptorNames.length];
      for (int i = 0; i < itemDescriptorNames.length; i++) {
        try {
          itemDescriptors[i] = sourceRepository.getItemDescriptor(itemDescriptorNames[i]);
          // if no item descriptor with the given name, throw exception
          if (itemDescriptors[i] == null)
            throw new ServiceException("can't find Item Descriptor: " 
                + itemDescriptorNames[i] + " in repository: " + mappedSourceRepositoryPath);
        } catch (RepositoryException e) {
          throw new ServiceException("can't find Item Descriptor: " 
                + itemDescriptorNames[i] + " in repository: " + mappedSourceRepositoryPath, e);      
        }
      }
      // within a first level iteration (over repositories), we
      // add connection to source repositories to a collection
      if (isLoggingDebug())
        logDebug("Will add listener for source repository: "
                + mappedSourceRepositoryPath);
      // Keyed by the resolved Repository, so two paths that resolve to the same component keep
      // only the last descriptor array.
      mSourceRepositories.put(sourceRepository, itemDescriptors);
    } // repository level iteration
  }
    
  /**
   * Get excluded event types by individual event type names
   */
  private void checkExcludedEventTypes() {
    // With no names configured, mExcludedEvents is left untouched.
    if (mExcludedEventTypes == null)
      return;
    // iterate over all configured event type names
    for (int i=0; i<mExcludedEventTypes.length; i++) {
      // -1 marks an unrecognised name, which is logged and skipped rather than failing startup.
      int excludedEventType = -1;
      // Trimmed and upper-cased, so " delete " matches DELETE.
      String eventType = mExcludedEventTypes[i].trim().toUpperCase();
      // map the name to the numeric event type of PropertiesChangedEvent
      if (DELETE.equals(eventType)) {
        // These codes must equal the values PropertiesChangedEvent.getType() returns, because
        // propertiesChanged compares them directly.
        excludedEventType = PropertiesChangedEvent.DELETE;
      } else if (INSERT.equals(eventType)) {
        excludedEventType = PropertiesChangedEvent.INSERT;
      } else if (UPDATE.equals(eventType)) {
        excludedEventType = PropertiesChangedEvent.UPDATE;
      } else if (CACHE_INVALIDATE.equals(eventType)) {
        excludedEventType = PropertiesChangedEvent.CACHE_INVALIDATE;
      } else {
        if (isLoggingError()) 
          logError(mExcludedEventTypes[i] + 
              " is not a valid event type");
      }
      if (excludedEventType != -1) {
        // Grows by one per recognised name and keeps duplicates, e.g. {"DELETE", "delete"} gives
        // {1, 1}.
        if (mExcludedEvents == null) {
          mExcludedEvents = new int[] {excludedEventType};
        } else {
          int size = mExcludedEvents.length;
          int[] events = new int[size+1];
          System.arraycopy(mExcludedEvents, 0, events, 0, size);
          events[size] = excludedEventType;
          mExcludedEvents = events;
        }
      }
    }
  }
  
  /**
   * @exception ServiceException if the itemDescriptorToPropertyNames property
   * is not properly defined
   */
  private void checkUpdateProperties() throws ServiceException {
    // Null means no property filter, so every update event on the registered descriptors is
    // forwarded.
    if (mItemDescriptorToPropertyNames == null)
      return;
    // iterate over all item Descriptors and property names
    Iterator it = mItemDescriptorToPropertyNames.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      String propertyNameList = (String) mItemDescriptorToPropertyNames.get(key);
      // An empty value, a key without ':', or an unknown repository, descriptor or property all
      // abort startup with the same message.
      if (StringUtils.isEmpty(propertyNameList))
        throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
      String[] propertyNames = StringUtils.splitStringAtCharacter(propertyNameList, ';');
      if (propertyNames == null || propertyNames.length == 0)
        throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
      // Split at the first colon, e.g. "/my/Repo:user" gives path "/my/Repo" and descriptor
      // "user".
      int index = key.indexOf(':');
      if (index < 0)
        throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
      String repositoryPath = key.substring(0, index);
      String itemDescriptorName = key.substring(index+1);
      // Mapped like the source repository keys, so it can be compared with the resolved
      // repository's absolute name below.
      if (mRepositoryMapper != null) {
        String mappedRepositoryPath = mRepositoryMapper.getMappedRepositoryPath(repositoryPath);
        if (mappedRepositoryPath != null) {
          repositoryPath = mappedRepositoryPath;
        }        
      }
      Iterator it1 = mSourceRepositories.keySet().iterator();
      boolean foundRepository = false;
      while (it1.hasNext()) {
        // Source repositories must be RepositoryImpl here, or this cast throws ClassCastException.
        RepositoryImpl repos = (RepositoryImpl) it1.next();
        String path = repos.getAbsoluteName();
        if (path.equals(repositoryPath)) {
          foundRepository = true;
          RepositoryItemDescriptor[] itemDescs = (RepositoryItemDescriptor[]) mSourceRepositories.get(repos);
          boolean foundItemDescriptor = false;
          for (int i=0; i<itemDescs.length; i++) {
            // Only the first descriptor with this name is used.
            if (itemDescs[i].getItemDescriptorName().equals(itemDescriptorName)) {
              // Holds property descriptors, so an event property counts only if its key in
              // getProperties() equals one of them.
              HashSet pds = new HashSet(propertyNames.length);
              for (int j=0; j<propertyNames.length; j++) {
                DynamicPropertyDescriptor dpd = itemDescs[i].getPropertyDescriptor(propertyNames[j]);
                if (dpd == null) {
                  throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
                } else {
                  pds.add(dpd);
                }
              }
              // A later key naming the same descriptor replaces this set rather than merging with
              // it.
              mUpdateProperties.put(itemDescs[i], pds);
              foundItemDescriptor = true;
              break;
            }
          }
          if (!foundItemDescriptor) {
            throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
          }
        }
      }
      if (!foundRepository) {
          throw new ServiceException("Property itemDescriptorToPropertyNames is not propertly defined.");
      }
    }
  }
  
  /**
   * Forward the event to the data listeners of this service
   * @param pEvent The Event
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    if (isLoggingDebug())
        logDebug("PropertiesChangedEvent : "+pEvent.toString());
    // Excluded types are dropped before any property filtering.
    if (mExcludedEvents != null) {
      for (int i=0; i<mExcludedEvents.length; i++) {
        int excludedEvent = mExcludedEvents[i];
        if (excludedEvent == pEvent.getType()) {
          return;
        }
      }
    }
    // type 0 is an update event
    if (!mUpdateProperties.isEmpty() && pEvent.getType() == PropertiesChangedEvent.UPDATE && pEvent.getProperties() != null) {
      try {
        RepositoryItemDescriptor itemDesc = pEvent.getItem().getItemDescriptor();
        // Descriptors with no configured set pass all updates through.
        if (mUpdateProperties.containsKey(itemDesc)) {
          HashSet pds = (HashSet)mUpdateProperties.get(itemDesc);
          
          Iterator it = pEvent.getProperties().keySet().iterator();
          boolean foundProperty = false;
          while (it.hasNext()) {
            Object key = it.next();
            if (pds.contains(key)) {
              foundProperty = true;
              break;
            }
          }
          
          // None of the changed properties is watched, so the update is dropped.
          if (!foundProperty) {
            return;
          }
        }
      } catch (Throwable t) {
        if (isLoggingError())
          logError(t); 
      }
    }
    
    sendDataItem(pEvent);
  }
}
