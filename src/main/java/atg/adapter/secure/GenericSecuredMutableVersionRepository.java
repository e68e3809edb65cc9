/*
 * Puts a version repository behind the secured repository layer, so that version operations hand
 * back secured wrapper items and pass access checks. Most operations that return an item first
 * check a right on the item type (READ for lookups, WRITE for checkout and resolve). They then
 * fetch from the wrapped VersionRepository, wrap the result with getSecuredItem or
 * getSecuredMutableItem, and check a right on the wrapper itself. Collection results are wrapped
 * element by element, and the two working-version listings also drop items the caller may not
 * read. Snapshot, branch, merge, purge, check-in and count operations go straight to the wrapped
 * repository.
 */
package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionRepository;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Secured repository whose wrapped repository must be a VersionRepository; doStartService refuses
 * to start otherwise.
 */
public class GenericSecuredMutableVersionRepository
  extends GenericSecuredMutableRepository
  implements RepositoryVersionContainer
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableVersionRepository.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle for internationalization */
  private static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.adapter.secure.Resources",
                             LangLicense.getLicensedDefault());

  // error messages (i18n)
  private static final String NOT_VERSION_REPOSITORY =
    sResources.getString("notVersionRepository");

  //-------------------------------------
  // Repository accessors
  //-------------------------------------

  /**
   * Returns the wrapped repository as a VersionRepository
   */
  public VersionRepository getVersionRepository()
  {
    // Throws ClassCastException if mRepository is not a VersionRepository, so every version
    // operation below depends on the type check done at startup.
    return (VersionRepository)mRepository;
  }

  /**
   * Does nothing; the repository type is checked in doStartService.
   */
  protected void checkForInvalidRepository() throws
    atg.nucleus.ServiceException
  {
  }

  //-------------------------------------
  // Service events:
  //-------------------------------------

  /**
   * Checks to make sure that the wrapped repository is a
   * VersionRepository.
   * @exception ServiceException thrown if the wrapped repository
   * is not a VersionRepository.
   */
  public void doStartService()
    throws ServiceException
  {
    // Runs before super.doStartService, so a wrapped repository that is not a VersionRepository
    // stops startup with the localized NOT_VERSION_REPOSITORY message before the superclass starts
    // anything. checkForInvalidRepository is overridden to do nothing, which leaves this as the
    // type check in this class.
    if (!(getRepository() instanceof atg.adapter.version.VersionRepository))
      throw new ServiceException(NOT_VERSION_REPOSITORY);
    // Superclass startup happens only once the wrapped repository has passed the VersionRepository
    // check.
    super.doStartService();
  }

  //-------------------------------------
  // Secured item construction

  /**
   * Returns a newly constructed GenericSecuredRepositoryVersionItem item.
   */
  GenericSecuredRepositoryItem getSecuredItem(RepositoryItem pItem)
    throws RepositoryException
  {
    // A null item gives a null result, and no monitor operation is started for it.
    if (pItem == null) return null;

    GenericSecuredRepositoryVersionItem securedItem = null;

    try {
      // Start and end are paired by the finally block, so the monitor operation is closed even
      // when the constructor or updateItem throws.
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSR.getSecuredVersionItem()");
      // Non-mutable items get the read-only version wrapper; wrapItem sends every
      // MutableRepositoryItem to getSecuredMutableItem instead.
      securedItem = new GenericSecuredRepositoryVersionItem(this, pItem);
      securedItem.updateItem(pItem);
    } finally {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation("GSR.getSecuredVersionItem()");
    }
    // Reached only when construction and updateItem both succeed; any exception from them passes
    // to the caller after the finally block.
    return securedItem;
  }

  /**
   * Returns a newly constructed
   * GenericSecuredRepositoryWorkingVersionItem item.
   */
  GenericSecuredMutableRepositoryItem getSecuredMutableItem(MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // Same null rule as getSecuredItem: null in, null out, with no monitor operation.
    if (pItem == null) return null;

    GenericSecuredRepositoryWorkingVersionItem securedItem = null;
    try {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSR.getSecuredWorkingVersionItem()");
      // Mutable items get the working-version wrapper, which callers below cast to
      // RepositoryWorkingVersionItem.
      securedItem = new GenericSecuredRepositoryWorkingVersionItem(this, pItem);
      securedItem.updateItem(pItem);
    } finally {
      // Closes the monitor operation on both normal and exceptional exit, matching the start
      // above.
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation("GSR.getSecuredWorkingVersionItem()");
    }
    return securedItem;
  }

  /**
   * Returns either a Secured Mutable RepositoryItem or
   * non-mutable RepositoryItem depending on the type of the input item.
   */
  protected RepositoryItem wrapItem(RepositoryItem pItem)
    throws RepositoryException
  {
    // The choice depends only on the runtime type: a mutable item gets the working-version
    // wrapper, anything else the read-only one. A null item is not an instance of
    // MutableRepositoryItem, so it falls through to getSecuredItem and comes back as null.
    if (pItem instanceof MutableRepositoryItem)
      return getSecuredMutableItem((MutableRepositoryItem) pItem);
    return getSecuredItem(pItem);
  }

  //-------------------------------------
  // Overridden Create/Delete methods:

  /**
   * Checks access to the item descriptor through the superclass, but only
   * when secured version repository security is being enforced.
   *
   * @param pItemDescriptorName
   *        the name of the itemdescriptor
   * @param pRight
   *        the AccessRight we are checking for.
   * @exception RepositoryException Thrown if access is denied or there is a
   * problem with the repository in determining the access.
   */
  public void checkAccess(String pItemDescriptorName,
                          AccessRight pRight)
    throws RepositoryException
  {
    // When secured version repository security is off, this does nothing. Every operation below
    // that begins with a type-level checkAccess then skips that check.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkAccess(pItemDescriptorName, pRight);
  }

  //-------------------------------------
  // Security Access:
  //-------------------------------------

  /**
   * Checks access to the item through the superclass, but only when
   * secured version repository security is being enforced.
   *
   * @param pItem
   *        the SecuredUpdatableItem we're writing to.
   * @param pRight
   *        the AccessRight we are checking for.
   * @exception RepositoryException Thrown if access is denied or there is a
   * problem with the repository in determining the access.
   */
  protected void checkAccess(GenericSecuredRepositoryItem pItem,
                            AccessRight pRight)
    throws RepositoryException
  {
    // Item-level overload, gated by the same switch as the type-level one above.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkAccess(pItem, pRight);
  }

  //-------------------------------------
  // Version Operations
  //-------------------------------------

  public RepositoryVersionItem getVersionItem(String pVHID,
                                              String pType,
                                              DevelopmentLine pLine)
    throws RepositoryException
  {
    // The type-level READ check comes before the query, so an unreadable type throws before the
    // wrapped repository is asked for anything.
    checkAccess(pType, StandardAccessRights.READ);
    RepositoryVersionItem item = getVersionRepository().getVersionItem(pVHID, pType, pLine);
    if (item == null) return null;

    try {
      GenericSecuredRepositoryItem securedItem = null;
      // Working versions get the mutable wrapper so the caller can use the result as a working
      // version; all other version items get the read-only wrapper.
      if (item instanceof atg.adapter.version.RepositoryWorkingVersionItem) {
        securedItem = getSecuredMutableItem((RepositoryWorkingVersionItem)item);
      } else {
        securedItem = getSecuredItem(item);
      }
      // Beyond type-level READ, the wrapper itself must grant LIST. The return cast requires the
      // wrapper classes to implement RepositoryVersionItem.
      if (securedItem.hasAccess(StandardAccessRights.LIST)) {
        return (RepositoryVersionItem) securedItem;
      }
      // Fills the inherited message pattern with the right's name as argument 0 and the item's
      // display name as argument 1.
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.LIST.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      // A security exception raised while checking access is rethrown as
      // RepositorySecurityException, so the method's declared checked exception stays
      // RepositoryException.
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * Same checks and wrapping as the DevelopmentLine overload, but the wrapped repository looks up
   * the item by version number.
   */
  public RepositoryVersionItem getVersionItem(String pVHID,
                                              String pType,
                                              int pVersionNumber)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.READ);
    RepositoryVersionItem item = getVersionRepository().getVersionItem(pVHID, pType, pVersionNumber);
    if (item == null) return null;

    try {
      GenericSecuredRepositoryItem securedItem = null;
      if (item instanceof RepositoryWorkingVersionItem) {
        securedItem = getSecuredMutableItem((RepositoryWorkingVersionItem)item);
      } else {
        securedItem = getSecuredItem(item);
      }
      if (securedItem.hasAccess(StandardAccessRights.LIST)) {
        return (RepositoryVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.LIST.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * A working version always gets the mutable wrapper. As with version lookups, it needs
   * type-level READ and LIST on the wrapper.
   */
  public RepositoryWorkingVersionItem getWorkingVersionItem(String pVHID,
                                                            String pType,
                                                            Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.READ);
    RepositoryWorkingVersionItem item =
      getVersionRepository().getWorkingVersionItem(pVHID, pType, pWorkspace);
    if (item == null) return null;

    try {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(item);
      if (securedItem.hasAccess(StandardAccessRights.LIST)) {
        return (RepositoryWorkingVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.LIST.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * Checkout needs WRITE at both levels: on the type before the wrapped repository checks out, and
   * on the wrapper afterwards.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID,
                                               String pType,
                                               Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.WRITE);
    RepositoryWorkingVersionItem item =
      getVersionRepository().checkOut(pVHID, pType, pWorkspace);
    if (item == null) return null;

    try {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(item);
      if (securedItem.hasAccess(StandardAccessRights.WRITE)) {
        return (RepositoryWorkingVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.WRITE.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }

  }

  /**
   * The type name comes from the given item's descriptor, so a null pVersionItem throws
   * NullPointerException before any access check or checkout.
   */
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem,
                                               Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pVersionItem.getItemDescriptor().getItemDescriptorName(),
                StandardAccessRights.WRITE);
    RepositoryWorkingVersionItem item =
      getVersionRepository().checkOut(pVersionItem, pWorkspace);
    if (item == null) return null;

    try {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (securedItem.hasAccess(StandardAccessRights.WRITE)) {
        return (RepositoryWorkingVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.WRITE.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * Checks out a given version number; it needs WRITE on the type before the call and WRITE on the
   * wrapper after it.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID,
                                               String pType,
                                               int pVersionNumber,
                                               Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.WRITE);
    RepositoryWorkingVersionItem item =
      getVersionRepository().checkOut(pVHID, pType, pVersionNumber, pWorkspace);
    if (item == null) return null;

    try {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (securedItem.hasAccess(StandardAccessRights.WRITE)) {
        return (RepositoryWorkingVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.WRITE.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * Returns only a boolean and exposes no item, so only the type-level READ check applies.
   */
  public boolean isCheckedOut(String pVHID,
                              String pType,
                              Workspace pWorkspace,
                              boolean pCheckCache)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.READ);
    return getVersionRepository().isCheckedOut(pVHID, pType, pWorkspace, pCheckCache);
  }

  public void checkIn(Workspace pWorkspace)
    throws RepositoryException
  {
    // The count is read from the workspace and passed on, so this path and the two-argument path
    // both reach the wrapped repository with a count.
    int assetVersionCount = pWorkspace.getAllAssetVersionsCount();
    checkIn(pWorkspace, assetVersionCount);
  }

  public void checkIn(Workspace pWorkspace, int pWorkspaceAllAssetVersionsCount)
    throws RepositoryException
  {
    // Neither checkIn overload calls checkAccess; the workspace and count go to the wrapped
    // repository unchanged.
    getVersionRepository().checkIn(pWorkspace, pWorkspaceAllAssetVersionsCount);
  }

  /**
   * Resolve follows the checkout pattern: WRITE on the type, then WRITE on the wrapped result.
   */
  public RepositoryWorkingVersionItem resolve(String pVHID,
                                              String pType,
                                              Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.WRITE);
    RepositoryWorkingVersionItem item =
      getVersionRepository().resolve(pVHID, pType, pWorkspace);
    if (item == null) return null;

    try {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (securedItem.hasAccess(StandardAccessRights.WRITE)) {
        return (RepositoryWorkingVersionItem) securedItem;
      }
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.WRITE.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  /**
   * Revert
   */
  public boolean revert(Workspace pWorkspace, String pVHID, String pType)
    throws RepositoryException
  {
    // Type-level WRITE is checked here. The getWorkingVersionItem call below adds type-level READ
    // and LIST on the wrapper, so a revert needs all three.
    checkAccess(pType, StandardAccessRights.WRITE);
    RepositoryWorkingVersionItem item = getWorkingVersionItem(pVHID, pType, pWorkspace);
    // When no working version exists in the workspace, the result is false and the wrapped
    // repository's revert is never called.
    if (item == null) return false;

    try {
      // The cast holds because getWorkingVersionItem returns the wrapper built by
      // getSecuredMutableItem, which is a GenericSecuredRepositoryItem.
      GenericSecuredRepositoryItem securedItem = (GenericSecuredRepositoryItem) item;
      // The revert goes by VHID and type on the wrapped repository, so the wrapper is used only
      // for the WRITE check.
      if (securedItem.hasAccess(StandardAccessRights.WRITE))
        return getVersionRepository().revert(pWorkspace, pVHID, pType);
      throw new PermissionDeniedException
        (MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES,
                              new Object[] {StandardAccessRights.WRITE.getName(),
                                            item.getItemDisplayName()}));
    } catch (atg.security.SecurityException ex) {
      throw new RepositorySecurityException(ex);
    }
  }

  public void revertToWorkspace(Workspace pSourceWorkspace,
                                Workspace pTargetWorkspace)
    throws RepositoryException
  {
    // Workspace-level revert goes straight to the wrapped repository.
    getVersionRepository().revertToWorkspace(pSourceWorkspace, pTargetWorkspace);
  }

  public void createSnapshot(Snapshot pSnapshot, Branch pBranch)
    throws RepositoryException
  {
    // Snapshot creation is delegated with its arguments unchanged.
    getVersionRepository().createSnapshot(pSnapshot, pBranch);
  }

  public void createBranch(Branch pBranch, Branch pParent)
    throws RepositoryException
  {
    // Branch creation is delegated with its arguments unchanged.
    getVersionRepository().createBranch(pBranch, pParent);
  }

  public Collection [] getSnapshotDiff(Snapshot pFromSnapshot, Snapshot pToSnapshot)
    throws RepositoryException
  {
    // Each element of the returned array must be a Set, or the cast below throws
    // ClassCastException.
    Collection[] diffs =
      getVersionRepository().getSnapshotDiff(pFromSnapshot, pToSnapshot);

    // The result has the same length and order as the wrapped diff. For example, a diff array of 3
    // sets gives 3 new HashSets, each sized to its source set.
    Collection[] securedDiffs = new Collection[diffs.length];
    for (int i=0; i<diffs.length; i++) {
      Set set = (Set) diffs[i];
      Set newSet = new HashSet(set.size());

      Iterator iter = set.iterator();
      while (iter.hasNext())
        newSet.add(wrapItem((RepositoryItem) iter.next()));
      securedDiffs[i] = newSet;
    }
    return securedDiffs;
  }

  public List getVersionHistory(String pVHID, String pType)
    throws RepositoryException
  {
    // Only type-level READ guards the history; no item-level right is checked for the entries.
    checkAccess(pType, StandardAccessRights.READ);
    List versionHistory = getVersionRepository().getVersionHistory(pVHID, pType);

    // Entries are wrapped in iteration order, so the list keeps the order of the wrapped
    // repository's history.
    List securedVersionHistory = new ArrayList(versionHistory.size());
    Iterator iter = versionHistory.iterator();
    while (iter.hasNext())
      securedVersionHistory.add(wrapItem((RepositoryItem) iter.next()));

    return securedVersionHistory;
  }

  public void removeSnapshot(Snapshot pSnapshot)
    throws RepositoryException
  {
    getVersionRepository().removeSnapshot(pSnapshot);
  }

  public Map removeBranch(Branch pBranch, boolean pDryRun)
    throws RepositoryException
  {
    return getVersionRepository().removeBranch(pBranch, pDryRun);
  }

  public Iterator getWorkingVersions(Workspace pWorkspace)
    throws RepositoryException
  {
    // The whole iterator is drained into a filtered list before returning, so the result reflects
    // access at call time.
    Iterator iter = getVersionRepository().getWorkingVersions(pWorkspace);
    // Items are filtered by type-level READ only; see getAccessibleWorkingVersions.
    List securedList = getAccessibleWorkingVersions(iter);
    return securedList.iterator();
  }

  /**
   * Returns a List of the secured working versions that are visible,
   * depending on the option passed in.
   *
   * @param pWorkspace workspace you want to work in
   * @param pFilterOption the filter option passed to the version repository
   * @return a List of secured working version items
   * @throws RepositoryException
   */
  public List getWorkingVersions(Workspace pWorkspace,
                                 int pFilterOption)
    throws RepositoryException
  {
    // The filter option goes to the wrapped repository unchanged; access filtering happens
    // afterwards in isInvisible.
    List workingVersions = getVersionRepository().getWorkingVersions(pWorkspace, pFilterOption);
    Iterator iter = workingVersions.iterator();
    List securedList = new ArrayList();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem) iter.next();
      // Each item is wrapped first so that isInvisible can ask the wrapper for its item-level
      // rights.
      GenericSecuredRepositoryItem securedItem = (GenericSecuredRepositoryItem) wrapItem(item);
      // Unlike the single-argument getWorkingVersions, this keeps an item only when the item
      // itself and its type both grant READ.
      if (!isInvisible(securedItem))
        securedList.add(securedItem);
    }
    return securedList;
  }

  private boolean isInvisible(GenericSecuredRepositoryItem pSecuredItem)
  {
    try {
      // The item-level check comes first, so a readable type does not show an item the wrapper
      // denies.
      if (!pSecuredItem.hasAccess(StandardAccessRights.READ)) return true;
      // Trace: with item READ granted and type READ granted, the result is false, so the item is
      // visible. With item READ granted but type READ denied, the result is true, so the item is
      // hidden.
      if (hasAccess(pSecuredItem.getItemDescriptor().getItemDescriptorName(),
                    StandardAccessRights.READ))
        return false;
      return true;
    } catch (Exception e) {
      // Any failure, including a security exception, is logged when error logging is on. The item
      // is then treated as invisible, so one failing item is dropped and the listing does not
      // abort.
      if (isLoggingError())
        logError(e);
      return true;
    }
  }

  /**
   * Protected, so subclasses can change which working versions are listed.
   */
  protected List getAccessibleWorkingVersions(Iterator pWorkingVersions)
    throws RepositoryException
  {
    List securedList = new ArrayList();
    while(pWorkingVersions.hasNext()) {
      RepositoryItem item = (RepositoryItem) pWorkingVersions.next();
      // Checks type-level READ on the raw item before wrapping, so items whose type is unreadable
      // are never wrapped; item-level rights are not consulted.
      if (hasAccess(item.getItemDescriptor().getItemDescriptorName(),
                    StandardAccessRights.READ))
        securedList.add(wrapItem(item));
    }
    return securedList;
  }

  public int getVersionItemCountInLine(DevelopmentLine pLine)
    throws RepositoryException
  {
    return getVersionRepository().getVersionItemCountInLine(pLine);
  }

  public Iterator getVersionItemsInLine(DevelopmentLine pLine)
    throws RepositoryException
  {
    // Every item in the line is wrapped with no access filtering, and the whole list is built
    // before the iterator is returned.
    Iterator iter = getVersionRepository().getVersionItemsInLine(pLine);
    List securedList = new ArrayList();
    while (iter.hasNext())
      securedList.add(wrapItem((RepositoryItem) iter.next()));
    return securedList.iterator();
  }

  public Iterator getVersionItemsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pPreLoadItems)
    throws RepositoryException
  {
    // Both flags go to the wrapped repository unchanged; the items it returns are wrapped without
    // filtering.
    Iterator iter = getVersionRepository().getVersionItemsInLine(pLine, pFilterDeleted, pPreLoadItems);
    List securedList = new ArrayList();
    while (iter.hasNext())
      securedList.add(wrapItem((RepositoryItem) iter.next()));
    return securedList.iterator();
  }

  public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine)
    throws RepositoryException
  {
    // Same eager, unfiltered wrapping as getVersionItemsInLine, applied to the current version of
    // each item in the line.
    Iterator iter = getVersionRepository().getCurrentVersionItemsInLine(pLine);
    List securedList = new ArrayList();
    while (iter.hasNext())
      securedList.add(wrapItem((RepositoryItem) iter.next()));
    return securedList.iterator();
  }

  public void merge(RepositoryVersionItem pVersionItem,
                    Workspace pWorkspace,
                    int pPhase)
    throws RepositoryException
  {
    // Per-item merge is delegated with the unwrapped arguments as given; no access check is made
    // here.
    getVersionRepository().merge(pVersionItem, pWorkspace, pPhase);
  }

  public void merge(Workspace pSourceWorkspace,
                    Workspace pTargetWorkspace)
    throws RepositoryException
  {
    // Workspace-to-workspace merge goes straight to the wrapped repository.
    getVersionRepository().merge(pSourceWorkspace, pTargetWorkspace);
  }

  public List getVersionTypeNames()
  {
    // The type name list is returned exactly as the wrapped repository gives it.
    return getVersionRepository().getVersionTypeNames();
  }

  public List getDeployableTypeNames()
  {
    return getVersionRepository().getDeployableTypeNames();
  }

  public boolean isUpToDate(Workspace pWorkspace)
    throws RepositoryException
  {
    return getVersionRepository().isUpToDate(pWorkspace);
  }

  public Map purge(Branch pBranch, long pPurgeCutoff, boolean pDryRun, Collection pIgnorableChildBranches) throws RepositoryException
  {
    // The cutoff, dry-run flag and ignorable child branches all go to the wrapped repository
    // unchanged, and its map is returned as is.
    return getVersionRepository().purge(pBranch, pPurgeCutoff, pDryRun, pIgnorableChildBranches);
  }

  public boolean supportsOptimizedAssetReplication() throws RepositoryException
  {
    return getVersionRepository().supportsOptimizedAssetReplication();
  }

  public int getCountOfAllAssetVersions() throws RepositoryException
  {
    // Counts come straight from the wrapped repository and ignore the caller's access, so they can
    // exceed what the filtered listings return.
    return getVersionRepository().getCountOfAllAssetVersions();
  }

  public int getCountOfAllAssets() throws RepositoryException
  {
    return getVersionRepository().getCountOfAllAssets();
  }

  public boolean isPurgeSupported()
  {
    // Purge support is whatever the wrapped repository reports.
    return getVersionRepository().isPurgeSupported();
  }
}
