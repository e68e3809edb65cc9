package atg.adapter.integrations;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.integrations.Command;
import atg.integrations.CommandInvocationException;
import atg.integrations.CommandResult;
import atg.integrations.CommandTimeoutException;
import atg.integrations.InvalidInputException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySorter;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.repository.databinding.ItemMappingElement;
import atg.repository.databinding.MappingItemDescriptor;
import atg.repository.databinding.MappingRepositoryItem;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A repository item descriptor for the IntegrationRepository.
 * See {@link IntegrationRepository} for a bigger picture.
 *
 */

public class IntegrationRepositoryItemDescriptor extends ItemDescriptorImpl
  implements RepositoryItemDescriptorContainer, Serializable {

  /** Standard version ID methods. **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryItemDescriptor.java#2 $$Change: 651448 $";

  //--------------------------------------------------------
  /**
   * The name used in performance monitoring.
   **/
  private static final String PERF_MONITOR_NAME = "IntegrationRepositoryItemDescriptor";

  //============================================================================
  // PROPRETIES
  //============================================================================

  //----------------------------------------
  // CUSTOM PROPERTIES
  //----------------------------------------
  // property: PropertyDescriptors
  @Override
  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    // The cached array itself is returned, so it reflects the last rebuild. It is rebuilt whenever
    // group properties or the cache state change.
    if (propertiesHaveChanged()) rebuildPropertyDescriptors();
    return mIntegrationPropertyDescriptors;
  } // getPropertyDescriptors


  //-----------------------------------
  // property: PropertyNames
  @Override
  public String[] getPropertyNames() {
    // The names array is rebuilt together with the descriptor array, so the two always list the
    // same properties in the same order.
    if (propertiesHaveChanged()) rebuildPropertyDescriptors();
    return mPropertyNames;
  }

  //-----------------------------------
  // GroupItemDescriptor
  private RepositoryItemDescriptor mGroupItemDescriptor ;

  //-----------------------------------
  // GroupPropertyCount
  private int mGroupPropertyCount = 0;

  //-----------------------------------
  // DerivedPropertyReferences
  private Map mDerivedPropertyReferences = new HashMap();

  //-----------------------------------
  // property: RepositoryView

  private transient RepositoryView mRepositoryView;

  /**
   * Sets the repository view and updates the supported queries attribute
   * of the bean descriptor to match it.
   */
  public void setRepositoryView(RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;

    if (pRepositoryView instanceof IntegrationRepositoryView) {
      // getBeanDescriptor returns the local item descriptor's bean descriptor when one is
      // connected, so this sets the attribute on that shared bean descriptor.
      getBeanDescriptor().setValue("atg.repository.query.SupportedQueries", IntegrationRepositoryView.SUPPORTED_QUERIES);
    } else {
      // must be a view from the local repository.  Do what the local
      // repository says.
      String attr = "atg.repository.query.SupportedQueries";
      // This requires a local item descriptor. When one is connected, the value is read from and
      // written to the same bean descriptor.
      getBeanDescriptor().setValue(attr, getLocalItemDescriptor().getBeanDescriptor().getValue(attr));
    }
  }

  /**
   * Returns the repository view that will be used to query this item descriptor.
   */
  public RepositoryView getRepositoryView() {
    // This logs through the repository, so debug output for every descriptor appears in the
    // repository's log.
    if (isLoggingDebug()) logDebug("Get repository view for " + getItemDescriptorName() + ": " + mRepositoryView);
    return mRepositoryView;
  }

  //-----------------------------------
  // property: Integrated
  private boolean mIntegrated;
  public void setIntegrated(boolean pIntegrated) {
    mIntegrated = pIntegrated;
  }
  public boolean isIntegrated() {
    return mIntegrated;
  }

  //----------------------------------------
  // DIMENSION PROPERTIES
  //----------------------------------------
  //-----------------------------------
  // property: UseLocalRepositoryView
  private boolean mUseLocalRepositoryView = true;

  public void setUseLocalRepositoryView(boolean pUseLocalRepositoryView) {
    mUseLocalRepositoryView = pUseLocalRepositoryView;
  }

  public boolean isUseLocalRepositoryView() {
    return mUseLocalRepositoryView;
  }

  //-----------------------------------
  // property: LocalItemDescriptor
  private RepositoryItemDescriptor mLocalItemDescriptor;

  public void setLocalItemDescriptor(RepositoryItemDescriptor pLocalItemDescriptor) {
    mLocalItemDescriptor = pLocalItemDescriptor;
  }

  public RepositoryItemDescriptor getLocalItemDescriptor() {
    return mLocalItemDescriptor;
  }

  //-----------------------------------
  // property: ItemMappingElement

  /**
   * This is the map for the item descriptor.  This is used to map properties on the item.
   */
  private transient ItemMappingElement mItemMappingElement;

  public void setItemMappingElement(ItemMappingElement pItemMappingElement) {
    mItemMappingElement = pItemMappingElement;
  }

  public ItemMappingElement getItemMappingElement() {
    return mItemMappingElement;
  }

  //-----------------------------------
  // property: QueryCommand
  private IntegrationRepositoryCommandDescriptor mQueryCommand;

  public void setQueryCommand(IntegrationRepositoryCommandDescriptor pQueryCommand) {
    mQueryCommand = pQueryCommand;
  }

  public IntegrationRepositoryCommandDescriptor getQueryCommand() {
    return mQueryCommand;
  }

  //-----------------------------------
  // property: GetItemCommand
  private IntegrationRepositoryCommandDescriptor mGetItemCommand;

  public void setGetItemCommand(IntegrationRepositoryCommandDescriptor pGetItemCommand) {
    mGetItemCommand = pGetItemCommand;
  }

  public IntegrationRepositoryCommandDescriptor getGetItemCommand() {
    return mGetItemCommand;
  }

  //-----------------------------------
  // property: updateItemCommand
  private IntegrationRepositoryCommandDescriptor mUpdateItemCommand;

  public void setUpdateItemCommand(IntegrationRepositoryCommandDescriptor pUpdateItemCommand) {
    mUpdateItemCommand = pUpdateItemCommand;
  }

  public IntegrationRepositoryCommandDescriptor getUpdateItemCommand() {
    return mUpdateItemCommand;
  }

  //-----------------------------------
  // property: AddItemCommand
  private IntegrationRepositoryCommandDescriptor mAddItemCommand;

  public void setAddItemCommand(IntegrationRepositoryCommandDescriptor pAddItemCommand) {
    mAddItemCommand = pAddItemCommand;
  }

  public IntegrationRepositoryCommandDescriptor getAddItemCommand() {
    return mAddItemCommand;
  }

  //-----------------------------------
  // property: RemoveItemCommand
  private IntegrationRepositoryCommandDescriptor mRemoveItemCommand;

  public void setRemoveItemCommand(IntegrationRepositoryCommandDescriptor pRemoveItemCommand) {
    mRemoveItemCommand = pRemoveItemCommand;
  }

  public IntegrationRepositoryCommandDescriptor getRemoveItemCommand() {
    return mRemoveItemCommand;
  }

  //-----------------------------------
  // property: ReadOnlyStates
  private String[] mReadOnlyStates = null;

  public void setReadOnlyStates(String[] pReadOnlyStates) {
    mReadOnlyStates = pReadOnlyStates;
  }

  public String[] getReadOnlyStates() {
    return mReadOnlyStates;
  }

  //-----------------------------------
  // property: AllowLocalOperation
  private boolean mAllowLocalOperation = true;

  public void setAllowLocalOperation(boolean pAllowLocalOperation) {
    mAllowLocalOperation = pAllowLocalOperation;
  }

  public boolean isAllowLocalOperation() {
    return mAllowLocalOperation;
  }

  //-----------------------------------
  // property: MappingFile
  private String mMappingFile;

  public void setMappingFile(String pMappingFile) {
    mMappingFile = pMappingFile;
  }

  public String getMappingFile() {
    return mMappingFile;
  }

  //-----------------------------------
  // property: ExternalIdProperty
  private String mExternalIdProperty;

  public void setExternalIdProperty(String pExternalIdProperty) {
    mExternalIdProperty = pExternalIdProperty;
  }

  public String getExternalIdProperty() {
    return mExternalIdProperty;
  }

  //-----------------------------------
  private boolean mUseExternalId;

  public void setUseExternalId(boolean pUseExternalId) {
    mUseExternalId = pUseExternalId;
  }

  /**
   * Determines if the externalId property is used instead of the local id property
   * when running the commands on the integrated repository.
   *
   * <p>If true, then the external Id property is used.  If false, then the local id
   * property will be used.</p>
   */
  public boolean isUseExternalId() {
    return mUseExternalId;
  }

  //-----------------------------------
  private boolean mUseLocalOnFailure;

  public void setUseLocalOnFailure(boolean pUseLocalOnFailure) {
    mUseLocalOnFailure = pUseLocalOnFailure;
  }

  /**
   * Determines if this repository item will attempt to access the local repository if a remote operation fails.
   */
  public boolean isUseLocalOnFailure() {
    return mUseLocalOnFailure;
  }

  //-----------------------------------
  // property: UpdateChangedPropertiesOnly
  private boolean mUpdateChangedPropertiesOnly = true;

  public void setUpdateChangedPropertiesOnly(boolean pUpdateChangedPropertiesOnly) {
    mUpdateChangedPropertiesOnly = pUpdateChangedPropertiesOnly;
  }

  public boolean isUpdateChangedPropertiesOnly() {
    return mUpdateChangedPropertiesOnly;
  }

  //-----------------------------------
  // property: UpdateLocalOnUpdate
  private boolean mUpdateLocalOnUpdate = false;

  public void setUpdateLocalOnUpdate(boolean pUpdateLocalOnUpdate) {
    mUpdateLocalOnUpdate = pUpdateLocalOnUpdate;
  }

  public boolean isUpdateLocalOnUpdate() {
    return mUpdateLocalOnUpdate;
  }

  //-----------------------------------
  // property: UpdateLocalOnAdd
  private boolean mUpdateLocalOnAdd = true;

  public void setUpdateLocalOnAdd(boolean pUpdateLocalOnAdd) {
    mUpdateLocalOnAdd = pUpdateLocalOnAdd;
  }

  public boolean isUpdateLocalOnAdd() {
    return mUpdateLocalOnAdd;
  }

  //-----------------------------------
  // property: IgnoreExternalIdChange
  private boolean mIgnoreExternalIdChange = true;
  public void setIgnoreExternalIdChange(boolean pIgnoreExternalIdChange) {
    mIgnoreExternalIdChange = pIgnoreExternalIdChange;
  }
  public boolean isIgnoreExternalIdChange() {
    return mIgnoreExternalIdChange;
  }

  //-----------------------------------
  // property: LocalValueTimeout
  private int mLocalValueTimeout;

  public void setLocalValueTimeout(int pLocalValueTimeout) {
    mLocalValueTimeout = pLocalValueTimeout;
  }

  public int getLocalValueTimeout() {
    return mLocalValueTimeout;
  }

  //-----------------------------------
  // custom property: IntegrationRepository

  public IntegrationRepository getIntegrationRepository() {
    // Both constructors take an IntegrationRepository, so the cast holds for the repository passed
    // in.
    return (IntegrationRepository) getRepository();
  }

  //-----------------------------------
  // property: IntegrationRepositoryTools
  private IntegrationRepositoryTools mIntegrationRepositoryTools;

  public void setIntegrationRepositoryTools(IntegrationRepositoryTools pIntegrationRepositoryTools) {
    mIntegrationRepositoryTools = pIntegrationRepositoryTools;
  }

  public IntegrationRepositoryTools getIntegrationRepositoryTools() {
    return mIntegrationRepositoryTools;
  }

  //-----------------------------------
  // property: PersistentCacheManager
  private PersistentCacheManager mPersistentCacheManager;

  public void setPersistentCacheManager(PersistentCacheManager pPersistentCacheManager) {
    mPersistentCacheManager = pPersistentCacheManager;
  }

  public PersistentCacheManager getPersistentCacheManager() {
    return mPersistentCacheManager;
  }

  /**
   * Creates a new IntegrationRepositoryItemDescriptor with the local item descriptor connected to it.
   */
  public IntegrationRepositoryItemDescriptor(IntegrationRepository pRepository, RepositoryItemDescriptor pLocalItemDescriptor) {
    super(pRepository);
    // The local item descriptor must be connected before property descriptors are created, since
    // createPropertyDescriptors reads it without a null check.
    connectLocalItemDescriptor(pLocalItemDescriptor);
  }

  public IntegrationRepositoryItemDescriptor(IntegrationRepository pRepository) {
    super(pRepository);
  }

  public void connectLocalItemDescriptor(RepositoryItemDescriptor pLocalItemDescriptor) {
    setLocalItemDescriptor(pLocalItemDescriptor);
  }

  /**
   * Initializes each IntegrationRepositoryPropertyDescriptor of this item descriptor
   * with the IntegrationRepository, building the property descriptors first if needed.
   */
  void initializePropertyDescriptors() {

    if (isLoggingDebug()) logDebug("Initializing the property descriptors for " + getItemDescriptorName());

    final String perfName = "initializePropertyDescriptors(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {

      // make sure we've done this once.
      if (mPropertyDescriptorsByName == null) rebuildPropertyDescriptors();

      // now tell each property that the repository has been set up.
      Enumeration propIter = mPropertyDescriptorsByName.elements();

      while (propIter.hasMoreElements()) {
        DynamicPropertyDescriptor dynProp = (DynamicPropertyDescriptor) propIter.nextElement();

        // Group properties are not integration property descriptors and are skipped.
        if (dynProp instanceof IntegrationRepositoryPropertyDescriptor) {
          IntegrationRepositoryPropertyDescriptor prop = (IntegrationRepositoryPropertyDescriptor) dynProp;
          try {
            prop.initialize((getIntegrationRepository()));
          } catch (RepositoryException r) {
            // A failure on one property is logged and the loop continues with the rest.
            if (getIntegrationRepository().isLoggingError()) getIntegrationRepository().logError(r);
          } // if

        } // for each property
      } // while
    } finally {
      // complete the performance monitor operation
      try {
        // A stack mismatch from the monitor is logged as a warning and not thrown, so it cannot
        // replace an exception already leaving the try block.
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // initializePropertyDescriptors

  /**
   * Wraps each property descriptor of the local item descriptor in an
   * IntegrationRepositoryPropertyDescriptor and adds it to this item descriptor.
   * It does not add the group properties.
   */
  void createPropertyDescriptors()
    throws RepositoryException
  {

    if (isLoggingDebug()) logDebug("Rebuilding the property descriptors for " + getItemDescriptorName());

    final String perfName = "createPropertyDescriptors(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {
      DynamicPropertyDescriptor[] localDescriptors = getLocalItemDescriptor().getPropertyDescriptors();
      mPropertyDescriptorsByName = new UnsyncCaseInsensitiveHashtable();

      // add in all of the regular properties
      IntegrationRepositoryPropertyDescriptor idesc = null;
      for (int i = 0; i < localDescriptors.length; i++) {
        // Every descriptor of the local item descriptor must be a RepositoryPropertyDescriptor, or
        // the cast fails.
        idesc = new IntegrationRepositoryPropertyDescriptor(this, (RepositoryPropertyDescriptor) localDescriptors[i]);
        // super is required here. This class's own addPropertyDescriptor forwards to the local
        // item descriptor, so calling it would add the wrapper back into the local descriptor.
        super.addPropertyDescriptor(idesc);
      } // for

      // reset so the next access rebuilds the property descriptors
      mPropertyDescriptorsByName = null;

    } finally {
      // complete the performance monitor operation
      try {
        // perfCancelled is never set in this method, so the operation is always ended, even when
        // an exception escapes.
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // createPropertyDescriptors

  private DynamicPropertyDescriptor[] mIntegrationPropertyDescriptors = null;
  private volatile Dictionary mPropertyDescriptorsByName = null;
  private String[] mPropertyNames = null;

  /**
   * This adds in the local properties and the group properties that apply
   * to this item descriptor.
   */
  private void rebuildPropertyDescriptors() {

    if (isLoggingDebug()) logDebug("Rebuilding the property descriptors for " + getItemDescriptorName());

    final String perfName = "rebuildPropertyDescriptors(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {
      // The map is filled before it is published, so other threads see either the old map or the
      // complete new one.
      Dictionary byName = new UnsyncCaseInsensitiveHashtable();
      List propertyList = new ArrayList();
      List propertyNames = new ArrayList();

      // These are the wrappers added by createPropertyDescriptors, not the local item descriptor's
      // own descriptors.
      DynamicPropertyDescriptor[] regularProps = super.getPropertyDescriptors();
      if (regularProps != null) {
        for (int i = 0; i < regularProps.length; i++) {
          propertyList.add(regularProps[i]);
          propertyNames.add(regularProps[i].getName());
          byName.put(regularProps[i].getName(), regularProps[i]);
        }
      }

      // now add in the group properties...
      if (getIntegrationRepository() != null && getIntegrationRepository().getGroupProperties() != null) {
        mGroupItemDescriptor = getIntegrationRepository().getGroupProperties().getItemDescriptor();

        if (mGroupItemDescriptor != null) {
          DynamicPropertyDescriptor[] groupProps = mGroupItemDescriptor.getPropertyDescriptors();
          // This records the total, including group properties filtered out below.
          // propertiesHaveChanged compares this figure with getNumGroupProperties.
          mGroupPropertyCount = groupProps.length;

          for (int i = 0; i < groupProps.length; i++) {
            // Each group property must be a GroupProperty, or the cast fails.
            String viewName = ((GroupProperty) groupProps[i]).getGroup().getRepositoryViewName();

            // A group property with no view name applies to every item descriptor. Otherwise it
            // applies only to the named descriptor and its subtypes. A property for view "user" is
            // kept on "user" and on any descriptor whose parent chain reaches "user".
            if (viewName == null || isSubTypeOf(viewName) ) {
              propertyList.add(groupProps[i]);
              propertyNames.add(groupProps[i].getName());
              byName.put(groupProps[i].getName(), groupProps[i]);
            } // if tables match
          } // for each group property
        } // if there are group properties
      } // if there are group properties

      // The array's runtime type is RepositoryPropertyDescriptor[], so every element, group
      // properties included, must be one.
      mIntegrationPropertyDescriptors = (DynamicPropertyDescriptor[])
        propertyList.toArray(new RepositoryPropertyDescriptor[propertyList.size()]);
      mPropertyNames = (String[]) propertyNames.toArray(new String[propertyNames.size()]);
      mPropertyDescriptorsByName = byName;

    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // rebuildPropertyDescriptors

  /**
   * <p>Determines if this item descriptor is a sub type of the naned item descriptor.</p>
   *
   * @param pItemDescName
   *          The name of the item descriptor we're checking.
   */
  private boolean isSubTypeOf(String pItemDescName) {
    // get our item descriptor name.  If it is the target item desc name
    // then we are a subtype.  Otherwise, ask our parent.

    if (StringUtils.isEmpty(pItemDescName)) {
      return false;
    } else if (getItemDescriptorName().equals(pItemDescName)) {
      return true;
    } else if (mParentItemDescriptor != null ) {
      // The walk goes up the parent chain and stops at a descriptor with no parent.
      return mParentItemDescriptor.isSubTypeOf(pItemDescName);
    } else {
      return false;
    }
  }

  /**
   * Adds the property descriptor to the local item descriptor.
   */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    // Changes go only to the local item descriptor. The wrappers cached here are not rebuilt by
    // this call.
    getLocalItemDescriptor().addPropertyDescriptor(pPropertyDescriptor);
  }

  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    getLocalItemDescriptor().updatePropertyDescriptor(pPropertyDescriptor);
  }

  public void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
    getLocalItemDescriptor().removePropertyDescriptor(pPropertyName);
  }

  // -------------------------------------
  /**
   * Returns true if this descriptor represents a repository item with a composite key.
   * @return true if the item uses a composite (multiple property) id.
   */
  public boolean hasCompositeKey() {
    return getLocalItemDescriptor().hasCompositeKey();
  } // hasCompositeKey

  // -------------------------------------
  /**
   * Creates an encoded id String from a set of property values.
   * @param pIdValues a set of id values.
   * @return the encoded id.
   */
  public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
    return getLocalItemDescriptor().encodeCompositeKey(pIdValues);
  }

  /**
   * Checks to see if the property list has changed.
   */
  private boolean propertiesHaveChanged() {
    // if there's no repository yet, then just return...
    GroupProperties p = null;

    if (getIntegrationRepository() != null) {
      p = getIntegrationRepository().getGroupProperties();
    } // if

    if (p == null) {
      // With no group properties, the cache is rebuilt only when it has never been built.
      // Descriptors added later to the local item descriptor are not detected here.
      return (mPropertyDescriptorsByName == null);
    } else if (p.getNumGroupProperties() != mGroupPropertyCount) {
      return true;
    } else if (mGroupItemDescriptor != p.getItemDescriptor() ||
               mPropertyDescriptorsByName == null) { // If we're using a different item descriptor than before ...
      // This is a reference comparison, so a different group item descriptor instance triggers a
      // rebuild even if it holds the same properties.
      return true;
    }
    return false;
  } // propertiesHaveChanged()

  /**
   * Returns the named property, or null if the property does not exist
   * or the name is null.
   *
   * @param pPropertyName the name of the property to retrieve.
   */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
    if (pPropertyName == null) return null;

    // if we've added or removed group properties, and now we need to run a query,
    // then rebuild the properties...
    if (propertiesHaveChanged()) {
      rebuildPropertyDescriptors();
    } // if
    // Returns null for a name that is neither a wrapped local property nor a group property kept
    // for this descriptor.
    return (RepositoryPropertyDescriptor) mPropertyDescriptorsByName.get(pPropertyName);
  } // getRepositoryPropertyDescriptor(String)

  /**
   * Returns the named property as an IntegrationRepositoryPropertyDescriptor
   * for internal use.
   */
  public IntegrationRepositoryPropertyDescriptor getIntegrationRepositoryPropertyDescriptor(String pPropertyName) {
    // This reads the cached map without the propertiesHaveChanged check, so it relies on a build
    // having already happened. The cast fails if the name resolves to a group property.
    return (IntegrationRepositoryPropertyDescriptor) mPropertyDescriptorsByName.get(pPropertyName);
  }

  /*
  * Returns the BeanDescriptor of the local item descriptor, or the
  * inherited one if there is no local item descriptor.
  */
  public DynamicBeanDescriptor getBeanDescriptor() {
    // With a local item descriptor connected, attributes set through this descriptor land on the
    // local one.
    if (getLocalItemDescriptor() != null)
      return getLocalItemDescriptor().getBeanDescriptor();
    else
      return super.getBeanDescriptor();
  }

  // -------------------------------------
  /**
   * Set the default property used to display this item descriptor.
   * @param pPropertyName the default property used to display this item descriptor.
   */
  public void setItemDisplayNameProperty(String pPropertyName) {
    ((ItemDescriptorImpl) getLocalItemDescriptor()).setItemDisplayNameProperty(pPropertyName);
  }
  /**
   * Get the default property used to display this item descriptor.
   * @return the default property used to display this item descriptor.
   */
  public String getItemDisplayNameProperty() {
    return ((ItemDescriptorImpl) getLocalItemDescriptor()).getItemDisplayNameProperty();
  }

  //----------------------------------------
  // METHODS
  //----------------------------------------
  // getRemoteItem

  /**
   * <p>Makes a call to the GetItemCommand of this item descriptor.
   *
   *
   * @param pId
   *          The id of the item to retrieve.
   * @param pLocalItem
   *          The local item.  This may be null.
   * @return Returns the external item.  If there is no getItemCommand, or the
   * external id is not used and the local item is null, this returns null.
   * @throws CommandInvocationException
   * @throws CommandTimeoutException
   * @throws InvalidInputException
   * @throws RepositoryException
   **/
  protected RepositoryItem getRemoteItem(String pId, MutableRepositoryItem pLocalItem)
                 throws CommandInvocationException,
                        CommandTimeoutException,
                        InvalidInputException,
                        RepositoryException {

    if (isLoggingDebug()) logDebug("Getting remote item: " + pId + " with type " + getItemDescriptorName());

    final String perfName = "getRemoteItem(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {

      // get the command
      IntegrationRepositoryCommandDescriptor commandDesc = getGetItemCommand();
      if (commandDesc != null) {

        // get the command and then invoke it
        Command command = commandDesc.getCommand();

        // The external id property must resolve to an integration property descriptor; its
        // external name keys the command input. The cached map is read without a rebuild check.
        IntegrationRepositoryPropertyDescriptor pd = getIntegrationRepositoryPropertyDescriptor(getExternalIdProperty());
        if (pd == null) {
          // Setting perfCancelled makes the finally block cancel the monitor operation instead of
          // ending it.
          perfCancelled = true;
          throw new RepositoryException(MessageFormat.format(IntegrationRepositoryConstants.MISSING_EXTERNAL_ID, getItemDescriptorName()));
        }

        String idPropName = pd.getExternalName();
        String id = pId;

        // When local ids are not external ids, pId is not used. The id comes from the local item's
        // external id property, so a null local item yields null.
        if (!isUseExternalId()) {
          if (pLocalItem == null) {
            if (isLoggingDebug()) logDebug("Items of type " + getItemDescriptorName() +
                                           " do not use the external id as the local id, but " +
                                           "the local item is null: unable to get remote item.");
            return null;
          } else {
            id = (String) pLocalItem.getPropertyValue(getExternalIdProperty());
          } // if
        } // if not using external id

        Object input = getIntegrationRepositoryTools().createGetCommandInput(id, idPropName, this, command);
        // EXECUTE - Executes template object against remote and returns result
        CommandResult result = command.execute(input);

        if (result == null) {
          perfCancelled = true;
          // Here a null result is an error, unlike update and add, which treat it as nothing to
          // process.
          throw new RepositoryException(IntegrationRepositoryConstants.GET_COMMAND_RETURNED_NULL);
        }

        // MARSHALL - Use the result to create a repository item
        RepositoryItem item = getIntegrationRepositoryTools()
          .createRepositoryItem(result.getResult(), this, pLocalItem, command);
        // update domain for searching purposes
        getPersistentCacheManager().importedRemoteItem(item, this, command);
        // The cache manager is notified only after the item is built, so a failure in
        // createRepositoryItem skips the notification.
        return item;

      } else {
        // With no get command, callers receive null rather than an exception.
        return null;
      }

    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // getRemoteItem

  // -------------------------------------
  // updateRemoteItem
  /**
   * <p>Attempts to update the properties of the remote item that match this item.</p>
   *
   *
   * @param pItem
   *          The item in the local repository to persist to the integrated repository.
   * @throws CommandInvocationException
   * @throws CommandTimeoutException
   * @throws InvalidInputException
   * @throws RepositoryException
   **/
  protected void updateRemoteItem(RepositoryItem pItem)
                 throws CommandInvocationException,
                        CommandTimeoutException,
                        InvalidInputException,
                        RepositoryException {

    // send in null for the changed properties, which indicates that we should
    // determine changed properties normally
    updateRemoteItem(pItem, null);
  } // updateRemoteItem

  // -------------------------------------
  // updateRemoteItem
  /**
   * <p>Attempts to update the properties of the remote item that match this item.</p>
   *
   *
   * @param pItem
   *          The item in the local repository to persist to the integrated repository.
   * @param pChangedProperties
   *          A collection of the names of the changed properties.  This can be null, in which case
   *          the properties will be determined from the setting in this repository item descriptor.
   * @see #isUpdateChangedPropertiesOnly
   * @throws CommandInvocationException
   * @throws CommandTimeoutException
   * @throws InvalidInputException
   * @throws RepositoryException
   **/
  protected void updateRemoteItem(RepositoryItem pItem, Collection pChangedProperties)
                 throws CommandInvocationException,
                        CommandTimeoutException,
                        InvalidInputException,
                        RepositoryException {
    if (isLoggingDebug()) logDebug("Updating remote item: " + pItem);

    final String perfName = "updateRemoteItem(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {
      // get the update command
      IntegrationRepositoryCommandDescriptor commandDesc = getUpdateItemCommand();
      if (commandDesc != null) {
        Command command = commandDesc.getCommand();
        Object itemResult = null;

        // mapping item for commands
        ItemMappingElement mappingElement = commandDesc.getItemMappingElement();
        if (mappingElement == null) {
          // A mapping on the command descriptor takes precedence. The descriptor-wide mapping is
          // used only when the command has none, and the item goes unwrapped when neither is set.
          mappingElement = getItemMappingElement();
        } // if

        // wrap the item in mapping repository item if necessary.
        // EXPORT - Transfer an item in the repository to an equivalent structure in
        //          the remote repository
        RepositoryItem input = null;

        // EXPORT - if there is a mapping item, then create a MappingItem.
        if (mappingElement != null) {
          input = getIntegrationRepository().getMappingTools().wrapItem(pItem, mappingElement);
        } else {
          input = pItem;
        } // if
        // modify property to only contain changed values
        if (isUpdateChangedPropertiesOnly()) {
          if (isLoggingDebug()) logDebug("Updating changed properties only.");
          // The cast requires pItem to be an IntegrationRepositoryItem. When an external id
          // property is configured, the returned set always holds its name, so the set is empty
          // only when no external id property is set and nothing changed.
          Set changedProperties = getChangedProperties((IntegrationRepositoryItem) pItem, input, pChangedProperties);
          if (changedProperties.size() <= 0) {
            if (isLoggingDebug()) logDebug("There were no changed properties in the map.");
            // Returning here skips both the command and the cache-manager notification. The
            // finally block still ends the monitor operation normally.
            return;
          } else if (isIgnoreExternalIdChange() && changedProperties.size() == 1) {
            // if the only changed property is the external id, ignore the update.
            Iterator i = changedProperties.iterator();
            // getChangedProperties always adds the external id name, so a one-element set holding
            // it means no other property changed. The check compares against the mapped external
            // id property name when the item is mapped.
            String change = (String) i.next();
            String idName = getExternalIdProperty();
            if (idName != null && input instanceof MappingRepositoryItem)
              idName = ((MappingRepositoryItem) input).getMappingItemDescriptor().getTargetName(idName);
            if (change.equals(idName)) {
              if (isLoggingDebug()) logDebug("The only changed property is the externalIdProperty and ignoreExternalIdChange is true:  Ignoring.");
              return;
            }
          } // if

          // substitute in the updateChangedProperties
          input = new ChangedPropertyBean(input, changedProperties);
        } // if

        CommandResult result = command.execute(input);

        if (isLoggingDebug()) logDebug("Got result from update: " + result);

        // A null result, or a result with a null payload, skips the id and property copy but still
        // reaches the cache-manager notification below.
        if (result != null && result.getResult() != null) {
          itemResult = getIntegrationRepositoryTools().getCommandResultObject(result);

          // save in item
          MutableRepositoryItem item = (MutableRepositoryItem) pItem;

          String remoteId = getIntegrationRepositoryTools().getExternalIdFromResult(itemResult, this);
          if (isLoggingDebug())
            logDebug("Id return in result of update command: " + remoteId);

          // A null or empty id in the result leaves the stored external id as it is.
          if (!StringUtils.isEmpty(remoteId)) {
            getIntegrationRepositoryTools()
              .updateExternalId(getIntegrationRepository(), item, this, remoteId, false);
          } // if

          // Remote values are copied back into the local item only when updateLocalOnUpdate is
          // set; it defaults to false.
          if (isUpdateLocalOnUpdate()) {
            getIntegrationRepositoryTools()
              .copyRemoteProperties(item, itemResult, this, command);
          } // if

        } else {
          if (isLoggingDebug()) logDebug("The update command returned null.  Nothing to process.");
        } // if

        // update domain for searching purposes
        getPersistentCacheManager().updatedRemoteItem(pItem, this, command);
      } else {
        if (isLoggingDebug()) logDebug("The add command was null.");
      } // if
    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // updateRemoteItem

  /**
   * <p>Returns a Set containing the names of the changed properties.  The
   * properties are mapped by the mapping item descriptor before being placed
   * within the set in order to be compatible with external property names.</p>
   *
   * @param pItem The item that is being updated in the local repository.
   * @param pInput The item wrapped in a mapping repository item if a mapping
   *               is defined.
   * @return A set of strings corresponding to the names of the changed properties.
   */
  private Set getChangedProperties(IntegrationRepositoryItem pItem, RepositoryItem pInput, Collection pChangedProperties) {

    final String perfName = "getChangedProperties(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {

      // A TreeSet keeps the names sorted and collapses duplicates. A property both changed locally
      // and named in pChangedProperties is therefore sent once.
      Set changedProperties = new TreeSet();
      Iterator changerator = null;
      MappingItemDescriptor mapDesc = null;
      String targetName = null;
      String prop = null;
      String derivedProp = null;
      // Caller-supplied names and derived names collected here pass through the same mapping
      // filter in the second loop.
      List moreChangedProperties = new ArrayList();

      // if they give you some to add, add them now.
      if (pChangedProperties != null)
        moreChangedProperties.addAll(pChangedProperties);

      // get the mapping descriptor if the input is a mapped item
      if (pInput instanceof MappingRepositoryItem)
        mapDesc = ((MappingRepositoryItem) pInput).getMappingItemDescriptor();

      // get the changed properties
      Map localChangedProperties = pItem.getChangedProperties();

      if (localChangedProperties != null && localChangedProperties.size() > 0) {

        // go through the names of the locally changed properties.
        Set localProperties = localChangedProperties.keySet();
        changerator = localProperties.iterator();
        while (changerator.hasNext()) {
          prop = (String) changerator.next();
          // Because the map is keyed by the referenced property, a change to a referenced property
          // pulls in the property that derives from it.
          derivedProp = (String) mDerivedPropertyReferences.get(prop);
          if (derivedProp != null && !moreChangedProperties.contains(derivedProp)) {
            // The derived name goes into the second-pass collection rather than the result, so it
            // is mapped or dropped like any other name.
            moreChangedProperties.add(derivedProp);
            if (isLoggingDebug()) logDebug("The property " + prop + " changed, so assume " + derivedProp + " changed too.");
          }

          if (mapDesc != null) {
            // check to see that the property is mapped before adding it to the list
            targetName = mapDesc.getTargetName(prop);
            // A local name whose mapped target is not in the mapping descriptor is left out of the
            // update.
            if (mapDesc.hasProperty(targetName)) {
              changedProperties.add(targetName);

              if (isLoggingDebug()) logDebug("Changed property " + prop + " mapped to " + targetName);
            } else {

              if (isLoggingDebug()) logDebug("Dropping excluded changed property " + prop);
            } // if
          } else {
            // just keep it if it isn't mapped.
            changedProperties.add(prop);

            if (isLoggingDebug()) logDebug("Keeping unmapped changed property " + prop);
          } // if
        }
      } else {
        if (isLoggingDebug()) logDebug("There were no changed properties.");
      }

      // Now check the collection that was passed in, possibly along with some
      // derived property values that changed.

      for (int m = 0; m < moreChangedProperties.size(); m++) {
        prop = (String) moreChangedProperties.get(m);
        derivedProp = (String) mDerivedPropertyReferences.get(prop);
        if (derivedProp != null && !moreChangedProperties.contains(derivedProp)) {
          moreChangedProperties.add(derivedProp);
          if (isLoggingDebug()) logDebug("The property " + prop + " changed, so assume " + derivedProp + " changed too.");

        }
        if (mapDesc != null) {
          // check to see that the property is mapped before adding it to the list
          targetName = mapDesc.getTargetName(prop);
          if (mapDesc.hasProperty(targetName)) {
            changedProperties.add(targetName);

            if (isLoggingDebug()) logDebug("Property " + prop + " mapped to " + targetName);
          } else {

            if (isLoggingDebug()) logDebug("Dropping excluded property " + prop);
          } // if
        } else {
          // just keep it if it isn't mapped.
          changedProperties.add(prop);

          if (isLoggingDebug()) logDebug("Keeping unmapped property " + prop);
        } // if
      }


      // always include the external id
      String externalIdProp = getExternalIdProperty();

      // able to be null - if so, we won't track the external id yet...
      if (!StringUtils.isEmpty(externalIdProp)) {

        if (isLoggingDebug()) logDebug("Include id as changed property: " + externalIdProp);

        // The external id is added under its mapped name without the hasProperty check applied to
        // other properties. For example, a local change to firstName mapped to FIRST_NAME, a
        // derived fullName that the mapping excludes, and an external id extId mapped to EXT_ID
        // give the sorted set {EXT_ID, FIRST_NAME}.
        if (mapDesc != null) {
          String mappedId = mapDesc.getTargetName(externalIdProp);

          if (isLoggingDebug()) logDebug("Mapped id name is " + mappedId);
          changedProperties.add(mappedId);
        } else {
          changedProperties.add(externalIdProp);
        } // if
      } else {
        if (isLoggingDebug()) logDebug("The external id property was not defined.");
      } // if

      // all done
      return changedProperties;
    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // getChangedProperties


  /**
   * This is called when a derived property references another property.  This
   * can be used to help maintain the full integrity of an item being updated.
   *
   * @param pPropertyName The name of the referring property.
   * @param pReferencedPropertyName The name of the referred to property.
   */
  void addDerivedPropertyReference(String pPropertyName, String pReferencedPropertyName) {
    if (isLoggingDebug()) logDebug("Property " + pPropertyName + " references " + pReferencedPropertyName);

    // Both names must exist on the local item descriptor. Otherwise a warning is logged and no
    // reference is recorded.
    DynamicPropertyDescriptor prop = getLocalItemDescriptor().getPropertyDescriptor(pPropertyName);
    if (prop == null) {
      if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(MessageFormat.format(IntegrationRepositoryConstants.INVALID_DERIVED_PROP, getItemDescriptorName()));
      return;
    } // if
    prop = getLocalItemDescriptor().getPropertyDescriptor(pReferencedPropertyName);
    if (prop == null) {
      if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(MessageFormat.format(IntegrationRepositoryConstants.INVALID_REFERENCED_PROP, pPropertyName, pReferencedPropertyName));
      return;
    } // if

    // The map is keyed by the referenced property, so each referenced property tracks only one
    // referring property. A later call with the same referenced name replaces the earlier entry.
    mDerivedPropertyReferences.put(pReferencedPropertyName, pPropertyName);
  } // addDerivedPropertyReference

  // -------------------------------------
  // addRemoteItem
  /**
   * <p>Adds the details of an item to the remote repository.</p>
   *
   * @param: pItem
   *          The item in the local repository to persist to the integrated repository.
   * @throws: CommandInvocationException
   * @throws: CommandTimeoutException
   * @throws: InvalidInputException
   * @throws: RepositoryException
   */
  protected RepositoryItem addRemoteItem(RepositoryItem pItem)
                 throws CommandInvocationException,
                        CommandTimeoutException,
                        InvalidInputException,
                        RepositoryException {
    if (isLoggingDebug()) logDebug("Adding remote item: " + pItem);

    // A null item returns null before the monitor operation starts, so nothing is ended or
    // cancelled.
    if (pItem == null) {
      if (isLoggingDebug()) logDebug("Item being added was null... ignoring.");
      return null;
    } // if

    final String perfName = "addRemoteItem(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {
      // Are we running the add command?
      IntegrationRepositoryCommandDescriptor commandDesc = getAddItemCommand();
      String remoteId = null;
      MutableRepositoryItem item = null;
      Object itemResult = null;
      Command command = null;

      if (commandDesc != null) {

        // retrieve metadata
        command = commandDesc.getCommand();

        // TEMPLATE - Mapping Specific
        // mapping item for commands
        ItemMappingElement mappingElement = commandDesc.getItemMappingElement();
        if (mappingElement == null) {
          mappingElement = getItemMappingElement();
        } // if
        // wrap the item in mapping repository item if necessary.
        // EXPORT - Transfer an item in the repository to an equivalent structure in
        //          the remote repository
        RepositoryItem input = null;

        // EXPORT - if there is a mapping item, then create a MappingItem.
        if (mappingElement != null) {
          input = getIntegrationRepository().getMappingTools().wrapItem(pItem, mappingElement);
        } else {
          input = pItem;
        } // if
        // EXECUTE - Executes template object against remote and returns result
        CommandResult result = command.execute(input);
        if (isLoggingDebug()) logDebug("Got result from add: " + result);

        if (result != null && result.getResult() != null) {
          itemResult = getIntegrationRepositoryTools().getCommandResultObject(result);
          // When the result object is null, item stays null. That null is passed to
          // addedRemoteItem and returned.
          if (itemResult == null) {
            if (isLoggingDebug()) logDebug("The first element in the results was null.");
          } else {
            item = (MutableRepositoryItem) pItem;

            // update the external id
            remoteId = getIntegrationRepositoryTools().getExternalIdFromResult(itemResult, this);

            if (isLoggingDebug()) logDebug("Id return in result of add command: " + remoteId);
            if (!StringUtils.isEmpty(remoteId)) {
              // The returned item replaces the local reference, so the item returned may be a
              // different instance from pItem.
              item = getIntegrationRepositoryTools()
                .updateExternalId(getIntegrationRepository(), item, this, remoteId, true);
            } // if

            // Unlike update, copying remote values on add defaults to true.
            if (isUpdateLocalOnAdd()) {
              // UPDATE - set values based on previous values
              getIntegrationRepositoryTools()
                .copyRemoteProperties(item, itemResult, this, command);
            } // if
          } // if
          // update domain for searching purposes
          getPersistentCacheManager().addedRemoteItem(item, this, command);
          return item;

        } else {
          if (isLoggingDebug()) logDebug("The add command returned null. Nothing to process.");

          // With a null result, the original item is returned unchanged and the cache manager is
          // not told.
          return pItem;
        } // if
      } else {
        if (isLoggingDebug()) logDebug("The add command was null.");

      }
      // With no add command, the original item is returned and no command or cache-manager call
      // runs.
      return pItem;
    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // addRemoteItem

  // -------------------------------------
  // removeRemoteItem
  /**
   * <p>Attempts to remove a remote item.</p>
   *
   *
   * @param: pId
   *          The id of the item in the integrated repository to remove.
   * @throws: CommandInvocationException
   * @throws: CommandTimeoutException
   * @throws: InvalidInputException
   * @throws: RepositoryException
   **/
  public void removeRemoteItem(String pId)
    throws CommandInvocationException,
           CommandTimeoutException,
           InvalidInputException,
           RepositoryException
  {

    String id = pId;

    if (isLoggingDebug()) logDebug("Removing remote item: " + pId + " of type " + getItemDescriptorName());

    final String perfName = "removeRemoteItem(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {
      // get the command
      IntegrationRepositoryCommandDescriptor commandDesc = getRemoveItemCommand();
      // Unlike get, a missing remove command is an error rather than a no-op.
      if (commandDesc == null) {
        perfCancelled = true;
        throw new RepositoryException(MessageFormat.format(IntegrationRepositoryConstants.NULL_REMOVE_COMMAND,
                                                           getItemDescriptorName()));
      } // if

      Command command = commandDesc.getCommand();
      IntegrationRepositoryPropertyDescriptor pd = getIntegrationRepositoryPropertyDescriptor(getExternalIdProperty());
      // pd is dereferenced without a null check, so the external id property must be defined for
      // this descriptor.
      String idPropName = pd.getExternalName();

      // Keyed on external id if it exists
      if (!isUseExternalId()) {

        if (isLoggingDebug()) logDebug("useExternalId is false for " + getItemDescriptorName() + " so we are looking up the local item.");

        Repository localRepository = getIntegrationRepository().getLocalRepository();
        // When useExternalId is false, pId is a local id. The local item must exist, since its
        // external id property is read next without a null check.
        RepositoryItem localItem = localRepository.getItem(pId, getItemDescriptorName());

        // this is the local id... we need the one from the external property.
        id = (String) localItem.getPropertyValue(getExternalIdProperty());
      }

      if (isLoggingDebug()) logDebug("Removing " + id);
      if (isLoggingDebug()) logDebug("Id prop = " + getExternalIdProperty());
      if (isLoggingDebug()) logDebug("external id prop = " + idPropName);

      // The command is keyed by the external id, which equals pId only when useExternalId is true.
      Object input = getIntegrationRepositoryTools()
        .createRemoveCommandInput(id, idPropName, this, command);

      // EXECUTE - Executes object against remote
      command.execute(input);

      // update domain for searching purposes
      getPersistentCacheManager().removedRemoteItem(id, this, command);

    } finally {
      // complete the performance monitor operation
      try {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally

  } // removeRemoteItem

  // -------------------------------------
  // sort
  /**
   * <p>Sorts an array of RepositoryItems based on the specified SortDirectives.</p>
   *
   *
   * @param pItems
   *          The items to be sorted.
   * @param pSortDirectives
   *          The directives for sorting the items.
   * @return Returns the sorted list of repository items.
   * @throws RepositoryException
   **/
  public RepositoryItem[] sort(RepositoryItem[] pItems, SortDirectives pSortDirectives)
                                throws RepositoryException
  {
    if (isLoggingDebug()) logDebug("Sort items: " + pSortDirectives);

    final String perfName = "sort(" + getItemDescriptorName() + ")";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);

    // RUN THE FOLLOWING IN A TRY/FINALLY BLOCK
    boolean perfCancelled = false;
    try {

      // make the call!
      return RepositorySorter.sort(pItems, pSortDirectives);

    } finally {
      // complete the performance monitor operation
      try {
        // perfCancelled is never set here, so a failure in RepositorySorter still ends the
        // operation normally.
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (getIntegrationRepository().isLoggingWarning()) getIntegrationRepository().logWarning(e);
      }
    } // end finally
  } // sort

  // -------------------------------------
  // Group Properties configuration methods
  // -------------------------------------

  boolean mHeirarchyConfigured = false;

  // -------------------------------------

  /**
  * The child item descriptors of this item descriptor, keyed by name.
  */
  private Map mChildItemDescriptors = new HashMap();


  /**
   * Adds an item descriptor to this item descriptor with the specified name.
   */
  public void addItemDescriptor(String pItemDescriptorName,
                                IntegrationRepositoryItemDescriptor pItemDescriptor) {
    // Adding a name that is already present replaces the earlier child descriptor.
    mChildItemDescriptors.put(pItemDescriptorName, pItemDescriptor);
  }

  // -------------------------------------
  // getItemDescriptor
  /**
   * Returns the named child item descriptor, or null if the descriptor is not defined.
   *
   * @param pName the name of the desired ItemDescriptor.
   * @throws RepositoryException if an error occurs on the descriptor.
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName)
    throws RepositoryException
  {

    RepositoryItemDescriptor descriptor = (RepositoryItemDescriptor) mChildItemDescriptors.get(pName);
    // An unknown name returns null; no exception is thrown.
    if (descriptor == null) {
      // not found
      return null;

    } else {
      return descriptor;
    } // if
  } // getItemDescriptor

  // -------------------------------------
  // getItemDescriptorNames
  /**
   * Returns an array of ItemDescriptor names.
   */
  public String[] getItemDescriptorNames()
  {
    // Names follow HashMap iteration order, which is not fixed.
    return (String[]) mChildItemDescriptors.keySet().toArray(new String[0]);
  }

  // -------------------------------------
  // Member Variable parentItemDescriptor
  private IntegrationRepositoryItemDescriptor mParentItemDescriptor = null;

  // -------------------------------------
  // Method setParentItemDescriptor
  public void setParentItemDescriptor(
                IntegrationRepositoryItemDescriptor pParentItemDescriptor) {
    mParentItemDescriptor = pParentItemDescriptor;
  }

  // -------------------------------------
  // Method getParentItemDescriptor
  public RepositoryItemDescriptor getParentItemDescriptor() {
    return mParentItemDescriptor;
  }

  // -------------------------------------
  // utility methods
  // -------------------------------------
  // setLoggingDebug
  /**
   * Debug pLoggingDebug.
   * @beaninfo
   *   description: flag indicating whether to log debug messages
   */
  public void setLoggingDebug(boolean pLoggingDebug)
  { super.setLoggingDebug(pLoggingDebug); }

  // -------------------------------------
  // logDebug(String)
  /**
   * Used to debug a message
   */
  public void logDebug(String pMessage)
  {
    // Output goes to the repository's log while isLoggingDebug checks this descriptor's own flag.
    // The repository must be set, or this throws.
    IntegrationRepository rep = getIntegrationRepository();
    rep.logDebug(pMessage);
  }

  // -------------------------------------
  // logDebug(Thowable)
  /**
   * Used to debug an exception
   */
  public void logDebug(Throwable pMessage)
  {
    IntegrationRepository rep = getIntegrationRepository();
    rep.logDebug(pMessage);
  }
} // IntegrationRepositoryItemDescriptor
