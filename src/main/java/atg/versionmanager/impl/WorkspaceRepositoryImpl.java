package atg.versionmanager.impl;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.Utils;
import atg.adapter.version.ConcurrentCheckoutException;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItem;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.lockmanager.TimeExceededException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Constants;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.exceptions.VersionRuntimeException;
import atg.versionmanager.util.Messages;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

//------------------------------------------------------------------------------

/**
 * An implementation of a Workspace that uses a repository.
 */
public class WorkspaceRepositoryImpl extends DevelopmentLineRepositoryImpl implements Workspace, Serializable, Constants {

    /** CVS_ID */
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/WorkspaceRepositoryImpl.java#2 $$Change: 651448 $";

    /** Used to provide multi-locale support. */
    private Messages m_messages = new Messages("atg.versionmanager.VersionManagerResources");
    
    /** Most of the time when revert is called it will be part of
     * a revertAll event. The problem is that we only want certain
     * actions to be performed when we are doing a single revert.  We attempt
     * to get around this behavior by keeping a thread local flag. */
    public static Integer POST_REVERT_UPDATES_ON = new Integer(1);
    public static Integer POST_REVERT_UPDATES_OFF = new Integer(0);
    /**
     * Per-thread flag read by inRevertAll(). revertAll stores OFF while it runs and always stores
     * ON in its finally block. A new thread starts at ON.
     */
    public static ThreadLocal threadLocalVariable = new ThreadLocal() {
      protected synchronized Object initialValue() {
          return POST_REVERT_UPDATES_ON;
      }
    };
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    /**
     * Constructs a WorkspaceRepositoryImpl.
     * @param item the repository item corresponding to the workspace
     * @param id the URI of the workspace
     * @param vm the VersionManager managing the workspace
     * @param pRepository the repository containing workspace information
     * @param df the {@link atg.versionmanager.impl.DevelopmentLineFactoryRepositoryImpl
     * DevelopmentLineFactoryRepositoryImpl}
     * that created this workspace
     */
    public WorkspaceRepositoryImpl(MutableRepositoryItem item, 
                                   VersionManagerURI id,
                                   VersionManager vm, 
                                   MutableRepository pRepository,
                                   DevelopmentLineFactoryRepositoryImpl df) {
        super(item, id, vm, pRepository, df);
    } // end of WorkspaceRepositoryImpl()

    //--------------------------------------------------------------------------
    // Methods implementing Workspace
    //--------------------------------------------------------------------------

    /**
     * Returns all working versions belonging to this workspace.
     * @return a Set of WorkingVersions for the Workspace.
     */
  public Set getWorkingVersions() {
    return getWorkingVersions(m_versionManager.getVersionedRepositoriesOnlySet(),
                              m_versionManager.getVVFSVersionedRepositories());
  }
  
  /**
   * Returns null for a checked-in workspace, and null collections count as empty. A
   * RepositoryException is logged and the set built so far is returned.
   */
  public Set getWorkingVersions(Collection pRepositories,
                                Collection pVFSRepositories) {
    if (isCheckedIn())
      return null;
    
    Set assetSet = null;

    try {
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.startOperation("Workspace.getWorkingVersions");
        }
     
        assetSet = new HashSet();

        if (pRepositories == null) {
          pRepositories = new HashSet(0);
        }
        Iterator repIter = pRepositories.iterator();
        
        if (pVFSRepositories == null) {
          pVFSRepositories = new HashSet(0);
        }
        Iterator vfsRepIterator = pVFSRepositories.iterator();

        while (repIter.hasNext()) {        
          // Items from pRepositories get repository-item URIs. Items from pVFSRepositories get
          // repository-path-file URIs in the loop below.
          RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
          
          Iterator workingVersions = rvc.getWorkingVersions(this);
          while (workingVersions.hasNext()) {
            RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersions.next();
      
            // Construct URI for working version.  Assume that all asset types are repository items.
            VersionManagerURI assetURI =
              VersionManagerURI.getURI(m_versionManager.getName(), 
                                       working.getRepository().getRepositoryName(),
                                       working.getItemDescriptor().getItemDescriptorName(),
                                       working.getRepositoryId(),
                                       working.getVersion());
            // Construct new WorkingVersion wrapper
            WorkingVersion wv = new WorkingVersionRepositoryImpl(assetURI, working, 
                                                                 m_versionManager, mRepository, this);
            
            assetSet.add(wv);
          }
        }
        
        while (vfsRepIterator.hasNext()) {        
          RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) vfsRepIterator.next());

          Iterator workingVersions = rvc.getWorkingVersions(this);
          while (workingVersions.hasNext()) {
            RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersions.next();

            // Construct a repository path file URI for the working version.
            String verRepName = m_versionManager.getRepositoryNameInVersionManager(((GenericService)rvc).getAbsoluteName());
            // The repository part of this URI is the version manager's name for the container,
            // looked up from the container's absolute component name.
            VersionManagerURI assetURI =
              VersionManagerURI.getRVFSURI(m_versionManager.getName(), 
                                       verRepName,
                                       working.getItemDescriptor().getItemDescriptorName(),
                                       working.getRepositoryId(),
                                       working.getVersion());
            // Construct new WorkingVersion wrapper
            WorkingVersion wv = new WorkingVersionRepositoryImpl(assetURI, working, 
                                                                 m_versionManager, mRepository, this);

            assetSet.add(wv);
          }
        }
    }
    catch (RepositoryException e) {
      if(m_versionManager.isLoggingError()) {
	m_versionManager.logError(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
      }
    }
    finally {
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation();
        }
    }
    return assetSet;
  } // end of getWorkingVersions

  /**
   * Unlike the other getters, this method does not test isCheckedIn. A RepositoryException is
   * logged and the partial list returned.
   */
  public List<WorkingVersion> getFilteredWorkingVersions(int pFilterCode) {
    List<WorkingVersion> filteredWorkingVersions = null;

    try {
      // Collection to hold all filtered WorkingVersions
      filteredWorkingVersions = new ArrayList<WorkingVersion>();
      
      Set reps = getVersionManager().getVersionedRepositoriesSet();
      Iterator rItr = reps.iterator();
      while (rItr.hasNext()) {        
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) rItr.next());

        // Returns RepositoryWorkingVersionItems that reside only in this Workspace
        List repWorkingVersionItems = rvc.getWorkingVersions(this, pFilterCode);
        Iterator workingVersionsItr = repWorkingVersionItems.iterator();
        while (workingVersionsItr.hasNext()) {
          RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersionsItr.next();
          WorkingVersion wv = getWorkingVersion(working);
          filteredWorkingVersions.add(wv);
        } //end: repWorkingVersionItems loop
      } //end: repositories loop
    }
    catch (RepositoryException e) {
      if(m_versionManager.isLoggingError()) {
	m_versionManager.logError(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
      }
    }

    return filteredWorkingVersions;
  } //end: getFilteredWorkingVersions(pFilterCode)


  /**
   * Returns all working versions belonging to this workspace.
   * @param pSortCode how to sort the versions (10 = type, 20 = status,
   * 30 = ID, 40 = conflict).
   * If sorted by conflict, then all assets in conflict appear first.
   * @return a List of WorkingVersions for the Workspace.
   */
  public List<WorkingVersion> getWorkingVersions(int pSortCode) {
    if (isCheckedIn())
      return null;
    
    List<WorkingVersion> workingVersions = null;

    try {
      if(m_versionManager.isLoggingDebug()) {
        m_versionManager.logDebug(m_messages.format("MSG_GET_WORKING_VERSIONS_STATUS", getID(),
                                                    Integer.valueOf(pSortCode)));
      }
      
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.startOperation("Workspace.getWorkingVersions(" + pSortCode + ")");
        }
     
        // Hold all of the working versions for this workspace
        workingVersions = new ArrayList<WorkingVersion>();
        
        Set reps = getVersionManager().getVersionedRepositoriesSet();
        
        // Any code other than 10, 20, 30 or 40 leaves the empty list in place, so an unknown code
        // returns an empty list, not null.
        if (pSortCode == TYPE_SORT_CODE) {
          workingVersions = getWorkingVersionsSortedByType(reps);
        }
        else if (pSortCode == ID_SORT_CODE) {
          workingVersions = getWorkingVersionsSortedByID(reps);
        }
        else if (pSortCode == STATUS_SORT_CODE) {
          workingVersions = getWorkingVersionsSortedByStatus(reps);
        }
        else if (pSortCode == CONFLICT_SORT_CODE) {
          workingVersions = getWorkingVersionsSortedByConflict(reps);
        }
    }
    catch (RepositoryException e) {
      if(m_versionManager.isLoggingError()) {
        m_versionManager.logError(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
      }
    }
    finally {
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation();
        }
    }
    return workingVersions;
  } //end: getWorkingVersions

  protected List getWorkingVersionsSortedByType(Set pVersionRepositories)
    throws RepositoryException {
    List<WorkingVersion> sortedWorkingVersions = new ArrayList<WorkingVersion>();
    Iterator repIter = pVersionRepositories.iterator();
    while (repIter.hasNext()) {        
      RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
      
      // The order is whatever the container returns for filter 60, repository by repository. No
      // sorting happens here.
      List repWorkingVersionItems = rvc.getWorkingVersions(this, AssetVersion.STATUS_ALL_CODE);
      Iterator workingVersionsItr = repWorkingVersionItems.iterator();
      while (workingVersionsItr.hasNext()) {
        RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersionsItr.next();
        WorkingVersion wv = getWorkingVersion(working);
        sortedWorkingVersions.add(wv);
      } //end: working items loop
    } //end: version container loop
    return sortedWorkingVersions;
  } //end: getWorkingVersionsSortedByType(Set)

  protected List getWorkingVersionsSortedByStatus(Set pVersionRepositories)
    throws RepositoryException {
    // The final list to return
    List<WorkingVersion> sortedWorkingVersions = new ArrayList<WorkingVersion>();
    
    // Temporary holding variables
    List<WorkingVersion> added = new ArrayList<WorkingVersion>();
    List<WorkingVersion> modified = new ArrayList<WorkingVersion>();
    List<WorkingVersion> deleted = new ArrayList<WorkingVersion>();

    Iterator repIter = pVersionRepositories.iterator();
    
    while (repIter.hasNext()) {        
      RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
      // Each filter's results go into their own list across all repositories. The final list
      // therefore holds every filter-10 item first, then filter 20, then filter 30.
      appendWorkingVersions(rvc.getWorkingVersions(this, WorkingVersion.STATUS_ADDED_CODE), added);
      appendWorkingVersions(rvc.getWorkingVersions(this, AssetVersion.STATUS_MODIFIED_CODE), modified);
      appendWorkingVersions(rvc.getWorkingVersions(this, AssetVersion.STATUS_DELETED_CODE), deleted);
    } //end: version container loop

    // Append all to the return list
    sortedWorkingVersions.addAll(added);
    sortedWorkingVersions.addAll(modified);
    sortedWorkingVersions.addAll(deleted);
    return sortedWorkingVersions;
  } //end: getWorkingVersionsSortedByStatus

  protected List getWorkingVersionsSortedByID(Set pVersionRepositories)
    throws RepositoryException {
    List<WorkingVersion> workingVersions = getWorkingVersionsSortedByType(pVersionRepositories);
    // Collections.sort is stable, so items with equal repository IDs keep their by-type order.
    Collections.sort(workingVersions, new WorkingVersionComparator());
    return workingVersions;
  } //end: getWorkingVersionsSortedByID

  protected List getWorkingVersionsSortedByConflict(Set pVersionRepositories)
    throws RepositoryException {

    // The final list to return
    List<WorkingVersion> sortedWorkingVersions = new ArrayList<WorkingVersion>();
    
    // Temporary holding variables
    List<WorkingVersion> conflict = new ArrayList<WorkingVersion>();
    List<WorkingVersion> nonConflict = new ArrayList<WorkingVersion>();

    Iterator repIter = pVersionRepositories.iterator();
    
    while (repIter.hasNext()) {
      
      RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
      // Filter 40 results come first across all repositories, followed by filter 50 and then
      // filter 10.
      appendWorkingVersions(rvc.getWorkingVersions(this, WorkingVersion.STATUS_CONFLICT_CODE), conflict);
      appendWorkingVersions(rvc.getWorkingVersions(this, WorkingVersion.STATUS_NON_CONFLICT_CODE), nonConflict);
      appendWorkingVersions(rvc.getWorkingVersions(this, WorkingVersion.STATUS_ADDED_CODE), nonConflict);
      
    } //end: version container loop

    // Append 
    sortedWorkingVersions.addAll(conflict);
    sortedWorkingVersions.addAll(nonConflict);
    
    return sortedWorkingVersions;
  } //end: getWorkingVersionsSortedByConflict

  private void appendWorkingVersions(List<RepositoryWorkingVersionItem> pRepositoryWorkingVersionItems,
                                     List<WorkingVersion> pWorkingVersionItems)
    throws RepositoryException {
    
    Iterator workingVersionsItr = pRepositoryWorkingVersionItems.iterator();
    while (workingVersionsItr.hasNext()) {
      RepositoryWorkingVersionItem repWorkingVer = (RepositoryWorkingVersionItem) workingVersionsItr.next();
      WorkingVersion wv = getWorkingVersion(repWorkingVer);
      pWorkingVersionItems.add(wv);
    } //end: working items loop
  } // end: appendWorkingVersions

  /**
   * The URI is built from the item's own repository name and descriptor name.
   */
  protected WorkingVersion getWorkingVersion(RepositoryWorkingVersionItem pWorking)
    throws RepositoryException {
    VersionManagerURI assetURI =
      VersionManagerURI.getURI(m_versionManager.getName(), 
                               pWorking.getRepository().getRepositoryName(),
                               pWorking.getItemDescriptor().getItemDescriptorName(),
                               pWorking.getRepositoryId(),
                               pWorking.getVersion());
    WorkingVersion wv = null;

    if (pWorking.isDisplayNameCached())
      // This prevents another call to the repository to get the items display name.
      wv = new WorkingVersionRepositoryImpl(assetURI, pWorking,
                                            m_versionManager, mRepository, this, pWorking.getItemDisplayName());
    else
      // This constructor goes to the repository to get the display name.
      wv = new WorkingVersionRepositoryImpl(assetURI, pWorking,
                                            m_versionManager, mRepository, this);
    
    return wv;
  } // end: getWorkingVersion

  public WorkingVersion getWorkingVersion(Asset asset) {
    VersionManagerURI assetURI = asset.getURI();
    return getWorkingVersion(assetURI);
  }

  /**
   * Returns the working version for the asset, or null if the asset is not checked out into this workspace.
   * @param assetURI the URI that uniquely identifies the asset
   * @return the working version for the asset identified by assetURI
   */
  public WorkingVersion getWorkingVersion(VersionManagerURI assetURI) {
    // Returns null in several cases: a checked-in workspace, an unknown URI type, a missing
    // working item, or a version mismatch. Repository failures are logged and also give null.
    if (isCheckedIn())
      return null;
    
    WorkingVersion newVersion = null;

    try {
      if(m_versionManager.isLoggingDebug()) {
	m_versionManager.logDebug(m_messages.format("MSG_GET_WORKING_VERSION", String.valueOf(assetURI)));
      }
      
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.startOperation("Workspace.getWorkingVersion");
        }
      
        String vfsName = null;
        String filePath = null;
        String repositoryName;
        RepositoryVersionContainer repository;
        String itemDescriptor;
        String itemId;
        
        // -3: repository item, -4: virtual file, -5: repository path file item
        if (assetURI.getType() == -3) {
            repositoryName = assetURI.getURIPart(1);
            repository = m_versionManager.getVersionedRepository(repositoryName);

            itemDescriptor = assetURI.getURIPart(2);
            itemId = assetURI.getURIPart(3);
            assetURI.getURIPart(4);
        } 
        else if (assetURI.getType() == -4) {
            vfsName = assetURI.getURIPart(1);
            VirtualFileSystem vfs = m_versionManager.getVersionedVirtualFileSystem(vfsName);

            filePath = assetURI.getURIPart(2);
            RepositoryVirtualFile file =
              (RepositoryVirtualFile) vfs.getFile(filePath);

            RepositoryItem repositoryItem = file.getRepositoryItem();
            // The file may not exist in this workspace yet. It is looked up again with the parent
            // branch pushed as the current development line, and the line is popped in finally.
            if (repositoryItem == null) {
              try {
                WorkingContext.pushDevelopmentLine(getParentBranch());
                // Obtain the repository item from the parent branch.
                file = (RepositoryVirtualFile) vfs.getFile(filePath);
                repositoryItem = file.getRepositoryItem();
              } catch (VersionException e) {
                if(m_versionManager.isLoggingError()) {
          	  m_versionManager.logError(m_messages.format("ERR_NULL_PARENT_LINE", e.getMessage()), e);
                }
                return null;
              } finally {
                WorkingContext.popDevelopmentLine();
              }
            }
            
            repository = (RepositoryVersionContainer)repositoryItem.getRepository();
            repositoryName = repository.getRepositoryName();
            itemDescriptor = repositoryItem.getItemDescriptor().getItemDescriptorName();
            itemId = repositoryItem.getRepositoryId();
        } 
        else if (assetURI.getType() == -5) {
            repositoryName = assetURI.getURIPart(1);
            
            repository = m_versionManager.getVersionedRepository(repositoryName);
            
            itemDescriptor = assetURI.getURIPart(2);
            itemId = assetURI.getURIPart(3);
            
          } else {
            // Returning from inside the try still runs the finally block, so the
            // performance-monitor operation is closed.
            return null;
        }

        // retrieve the specific WorkingVersionItem
        // Use the method that takes the specific asset identifier to reduce the number of queries
        // against the repository
        String version = assetURI.getURIPart(4);
        
        // General code for getting a working version
        RepositoryWorkingVersionItem workingVersionItem =
            repository.getWorkingVersionItem(itemId, itemDescriptor, this);
        
        // The asset is not checked out in this workspace.
        if (workingVersionItem == null) {
            return null;
        }

        // Make sure the version of the workingVersionItem matches the version in the assetURI
        if (version != null) {
            String foundVersion = workingVersionItem.getVersion().toString();
            // A version in the URI must equal the working item's version compared as strings. For
            // example, "3" matches version 3 but "03" does not.
            if(!version.equals(foundVersion)) {
              if(m_versionManager.isLoggingWarning()) {
                m_versionManager.logWarning(m_messages.format("ERR_VERSION_MISMATCH", version, foundVersion));
              }
              return null;
            }
        }

        // this will be the URI with WorkingVersionRepositoryImpl's version component.
        VersionManagerURI workingAssetURI;

        // The returned URI keeps the input URI's type but always carries the working item's
        // version.
        if (assetURI.getType() == -3) {
        
          workingAssetURI = VersionManagerURI.getURI(m_versionManager.getName(), 
                                                     repositoryName, itemDescriptor, itemId,
                                                     workingVersionItem.getVersion());
        }
        else if (assetURI.getType() == -5) {
          workingAssetURI = VersionManagerURI.getRVFSURI(m_versionManager.getName(), 
                                                         repositoryName, itemDescriptor, itemId,
                                                         workingVersionItem.getVersion());
        }
        else {
          workingAssetURI =
              VersionManagerURI.getVFSURI(m_versionManager.getName(), vfsName, filePath,
                                          workingVersionItem.getVersion());
        }

        newVersion =
            new WorkingVersionRepositoryImpl(workingAssetURI, workingVersionItem,
                                            m_versionManager, mRepository, this);
    } 
    catch (RepositoryException e) {
      if(m_versionManager.isLoggingError()) {
	m_versionManager.logError(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
      }
    }
    finally {
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation();
        }
    }
    return newVersion;
  } // end of getWorkingVersion()

  public WorkingVersion getWorkingVersion(AssetVersion asset) {
    VersionManagerURI uri = asset.getURI();
    return getWorkingVersion(uri);
  }

  /**
   * Checks out the given asset into this workspace. <p>
   *
   * Equivalent to checkOut(asset) for repository items,
   * !isCheckedOut() for files.
   * <p>
   *
   * @param asset the Asset to check out
   * @return the WorkingVersion of the asset.
   * @throws RepositoryException if an internal error occurs accessing the
   * repository
   * @throws VersionException if the workspace is not editable,
   * the asset is already part of this workspace,
   * if the asset has been checked out in another workspace, 
   * or permission to check out the asset is not granted.
   */
  public WorkingVersion checkOut(Asset asset)
    throws RepositoryException, VersionException {
    if (isCheckedIn())
      return null;
    
    return checkOut(asset.getURI());
  }   
  /**
   * Checks out the given asset into this workspace. <p>
   *
   * Equivalent to checkOut(asset) for repository items,
   * !isCheckedOut() for files.
   * <p>
   *
   * @param uri the URI of the Asset to check out
   * @return the WorkingVersion of the asset.
   * @throws RepositoryException if an internal error occurs accessing the
   * repository
   * @throws VersionException if the workspace is not editable,
   * or the asset is already part of this workspace,
   * or the asset has been checked out in another workspace.
   */
  public WorkingVersion checkOut(VersionManagerURI uri)
    throws RepositoryException, VersionException {
    
    if (isCheckedIn())
      return null;
    
    if (!isEditable()) {
      throw new VersionException(m_messages.format("ERR_CHECKOUT_WORKSPACE_NOT_EDITABLE", toString()));
    }

    // This check runs before any transaction opens, and only for a locked workspace. The asset
    // supplies the name of the workspace holding the lock, so the message can report it.
    if(isLocked()) {
      if(m_versionManager.lockedBy(uri) != null) {
        Asset asset = getAsset(uri);
        Workspace lockedBy = asset.lockedBy();

        throw new VersionException(m_messages.format("ERR_ALREADY_LOCKED", uri, lockedBy.getName()));
      }
    }

    // Each checkout gets its own demarcation. The global asset-edit lock is taken inside it,
    // before any checkout work.
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean success = false;
    WorkingVersion working;
    boolean txCreated = false;
    
    try {
      try {
        // Read before td.begin. It is true only when no transaction was active, which means the
        // demarcation below starts its own. The ConcurrentCheckoutException handler depends on
        // this value.
        txCreated = (tm.getStatus() == Status.STATUS_NO_TRANSACTION);
        td.begin(tm, TransactionDemarcation.REQUIRED);
	m_versionManager.acquireGlobalAssetEditLock(false);

        // Only type -3 takes the repository-item path. Both -4 and -5 go through
        // checkOutVirtualFile.
        if(uri.getType() == -3) {
          working = checkOutRepositoryItem(uri);
        }
        else {
          working = checkOutVirtualFile(uri);
        }

        // A locked workspace keeps every asset it holds locked, so the new working version is
        // locked too. If the lock cannot be obtained, a VersionException is thrown and the whole
        // checkout rolls back.
        if(isLocked()) {
          boolean lockOk = lockAsset(working);
          
          if(!lockOk) {
            throw new VersionException(m_messages.format("ERR_CANT_GET_LOCK", uri, getName()));
          }
        }
      }
      catch(TransactionDemarcationException e) {
        throw new RepositoryException(e);
      } catch (SystemException e) {
        throw new VersionException(e);
      } catch (ConcurrentCheckoutException e) {
        // Only commit on a concurrent checkout when joining a caller's transaction
        if (!txCreated) {
          // When this call joined a caller's transaction, the demarcation ends without rollback
          // and the exception is rethrown, so the caller decides the outcome. A transaction
          // started here is rolled back instead.
          success = true;
        }
        throw e;
      } catch (TimeExceededException e) {
        throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
      }
    } catch (Throwable e) {
      // Every failure, checked or unchecked, passes through here. The demarcation ends with
      // rollback unless success was set for a joined concurrent checkout, and then the original
      // throwable is rethrown unchanged.
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e1) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(e1);
        }        
      }
      throw e;
    }
    
    success = true;
    try {
      // This is the normal path. success is true, so the demarcation ends without rollback.
      td.end(!success);
    } catch (TransactionDemarcationException e) {
      if(m_versionManager.isLoggingError()) {
        m_versionManager.logError(e);
      }        
    }
    return working;
  } // end of checkOut()


  /*
    Used to checkout repository items
   */
  private WorkingVersion checkOutRepositoryItem(VersionManagerURI assetURI) throws RepositoryException, VersionException {
    
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.startOperation("Workspace.checkOutRepositoryItem");
      }
    WorkingVersion wvItem = null;
          
    String repositoryName = assetURI.getURIPart(1);
    String itemDescriptor = assetURI.getURIPart(2);
    String repId = assetURI.getNameURIPart();
    String version = assetURI.getURIPart(4);

    RepositoryVersionContainer repository = m_versionManager.getVersionedRepository(repositoryName);
          
    try {
      RepositoryWorkingVersionItem newItem;
      // A version part in the URI selects which version to check out. It must parse as an int, or
      // Integer.parseInt throws NumberFormatException.
      if(version != null) {
        newItem = repository.checkOut(repId, itemDescriptor, Integer.parseInt(version), this);
      }
      else {
        newItem = repository.checkOut(repId, itemDescriptor, this);
      }
      
      // create wrapper item
      Integer newVersionNumber = newItem.getVersion();
      // The new URI is the input URI with the separator and the new version appended. For example,
      // a URI string X with version 4 gives X + separator + "4". The URI type is kept.
      StringBuffer newURIString = 
        new StringBuffer(assetURI.toString()).append(VersionManagerURI.getVersionSeparator()).append(newVersionNumber);
      
      VersionManagerURI newURI = VersionManagerURI.getURI(assetURI.getType(),newURIString.toString());

      wvItem =
        new WorkingVersionRepositoryImpl(newURI, newItem, m_versionManager, mRepository, this);

      VersionEvent ev = new VersionEvent(2, m_versionManager, getURI(), 
                                         newURI);
      m_versionManager.fireVersionEvent(ev);
    }
        catch (ConcurrentCheckoutException cce)
          {
          // Rethrown unchanged so that checkOut can tell a concurrent checkout apart from other
          // failures.
          throw cce;
        }
        catch (RepositoryException e) {
          throw e;
        }
      
        // Use performance monitor.
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation();
        }
    return wvItem;
  } //end: checkOutRepositoryItem(VersionManagerURI)


  /*
   * Handle all checkouts involving RepositoryVirtualFiles
   */
  private WorkingVersion checkOutVirtualFile(VersionManagerURI assetURI) throws RepositoryException, VersionException {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.startOperation("Workspace.checkOutVirtualFile");
      }
      WorkingVersion wvItem = null;
      // This workspace is pushed as the current development line so the file lookups below resolve
      // in this workspace. It is popped in finally.
      WorkingContext.pushDevelopmentLine(this);

      try {
                RepositoryVersionContainer repository;
                String itemDescriptor;
                String repId;
                String version;
                // A type -5 URI carries repository, descriptor and ID directly. A virtual-file URI
                // is resolved through its file system to the backing repository item.
                if (assetURI.getType() == -5) {
                  String repName = assetURI.getURIPart(1);
                  repository = m_versionManager.getVersionedRepository(repName);

                  itemDescriptor = assetURI.getURIPart(2);
                  repId = assetURI.getURIPart(3);
                  version = assetURI.getURIPart(4);
                }
                else {
                  // Get the repositoryItem and base version off the URI
                  String vfsName = assetURI.getURIPart(1);
                  VirtualFileSystem vfs = m_versionManager.getVersionedVirtualFileSystem(vfsName);

                  String filePath = assetURI.getURIPart(2);
                  RepositoryVirtualFile file =
                    (RepositoryVirtualFile) vfs.getFile(filePath);
                  RepositoryItem repositoryItem = file.getRepositoryItem();

                  repository = (RepositoryVersionContainer)repositoryItem.getRepository();

                  itemDescriptor = repositoryItem.getItemDescriptor().getItemDescriptorName();
                  repId = repositoryItem.getRepositoryId();
                  version = assetURI.getURIPart(4);
                }

                RepositoryWorkingVersionItem newItem;
                if (version != null) {
                    newItem = repository.checkOut(repId, itemDescriptor, Integer.parseInt(version), this);
                } else {
                    newItem = repository.checkOut(repId, itemDescriptor, this);
                }
                
                //create wrapper item
                // Generate the URI for checking 
                Integer newVersionNumber = newItem.getVersion();
                StringBuffer newURIString = new StringBuffer(assetURI.toString()).append(VersionManagerURI.getVersionSeparator()).append(newVersionNumber);
                
                VersionManagerURI newURI = VersionManagerURI.getURI(assetURI.getType(), newURIString.toString());
                
                wvItem = new WorkingVersionRepositoryImpl(newURI, newItem,
                                                          m_versionManager, mRepository, this);
                
                // Fire the appropriate VersionEvent
                VersionEvent ev =
                    new VersionEvent(2, m_versionManager, getURI(),
                                     newURI);
                
                m_versionManager.fireVersionEvent(ev);
            } catch (ConcurrentCheckoutException cce) {
              
              // Wrapped in a VersionException, so for file assets checkOut's
              // ConcurrentCheckoutException handler does not run and the demarcation ends with
              // rollback.
              throw new VersionException(cce);
            }
            finally {
                WorkingContext.popDevelopmentLine();
                // Use performance monitor.
                if (PerformanceMonitor.isEnabled()) {
                    PerformanceMonitor.endOperation();
                }
            }
          return wvItem;
  }

    
  /**
   * Checks out the given asset into this workspace. <p>
   *
   * Equivalent to checkOut(asset) for repository items,
   * !isCheckedOut() for files.
   * <p>
   *
   * @param version the AssetVersion (in the Parent workspace) that
   * will be checked out into this workspace.
   * @return the WorkingVersion of the asset.
   * @throws RepositoryException if an internal error occurs accessing the
   * repository
   * @throws VersionException if the workspace is not editable,
   * or the asset is already part of this workspace,
   * or the asset has been checked out in another workspace,
   * @throws ConcurrentCheckoutException if the asset has been checked out in 
   * another workspace. Note, that this exception is a child exception of a
   * VersionException exception.
   */
  public WorkingVersion checkOut(AssetVersion version)
    throws RepositoryException, VersionException {
    if (isCheckedIn())
      return null;
    
    return checkOut (version.getURI());

  } // end of checkOut()

  /**
   * Reverts any changes made to the assets in this workspace.
   * This is equivalent to removing the working version of the asset.
   *
   * @throws VersionException if the revert fails
   */
  public void revertAll() throws VersionException {
    if (isCheckedIn()) {
      return;
    }

    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.revertAll");
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {

      // Suppress the post revert steps while reverting everything.
      threadLocalVariable.set(POST_REVERT_UPDATES_OFF);
      
      // The flag is switched off before the transaction starts and reset in finally, so a failure
      // anywhere still re-enables the post-revert steps.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      
      m_versionManager.acquireGlobalAssetEditLock(false);

      // first remove all locks held in this workspace
      unlockAllAssets();
      
      // All locks held by this workspace have been released at this point, before any revert,
      // inside the same demarcation.
      Set reps = getVersionManager().getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      while (repIter.hasNext()) {        
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
        // get the working versions for the repository
        Iterator workingVersions = rvc.getWorkingVersions(this);
        while (workingVersions.hasNext()) {
          RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersions.next();
          String itemID = working.getRepositoryId();
          String itemDesc = working.getItemDescriptor().getItemDescriptorName();
          String repoName = working.getRepository().getRepositoryName();
          // Resolved before rvc.revert runs. The revert event sent afterwards carries this
          // AssetVersion.
          AssetVersion av = workingVersionFromItem(working);
          // Unlike revert(WorkingVersion), this loop runs no reference checks and removes no
          // references to new items. Every working version in every versioned repository is
          // reverted.
          rvc.revert(this, itemID, itemDesc);
          sendRevertEvent(av, itemDesc, repoName);
        } //end:  working items loop
      } //end:  repositories loop
      
      shouldRollback = false;
    } 
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    catch (TransactionDemarcationException e) {
      if(m_versionManager.isLoggingError()) {
	m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
      }
      throw new VersionException(e);
    } catch (TimeExceededException e) {
      throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    }
    finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
      
      // Reset the post revert steps so that they get executed again.
      threadLocalVariable.set(POST_REVERT_UPDATES_ON);
      
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
  } // end of revertAll()

  /**
   * Determines whether or not we are currently inside revertAll
   * @return A boolean to let you know. true = yes, false = no
   */
  public static boolean inRevertAll() {
    // Compares by value using Integer.equals, so any Integer with value 0 in the slot counts as
    // being inside revertAll.
    return POST_REVERT_UPDATES_OFF.equals(threadLocalVariable.get());
  }

  /** 
   * Reverts the assets in the specified collection.
   * revert() is not identical to checking out in a different branch,
   * as checkout can resolve <i>n</i>/<i>m</i> version conflicts
   * <p>
   * If the a deleted item is reverted, the deletion is undone, but the
   * items that were referring to it may still show conflict.
   *
   * @param assets a Collection of AssetVersions or Assets to revert.
   * @exception VersionException if an asset cannot be reverted
   */

  public void revert(Collection assets) throws VersionException {
    if (isCheckedIn()) {
      return;
    }
    
    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.revert(WorkingVersion[])");
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      // Each specific revert call is a separate dev line access.
      WorkingContext.pushDevelopmentLine(this);
      // Inputs with no working version here are dropped by getWorkingVersions(Collection) below,
      // so reverting them does nothing.
      m_versionManager.acquireGlobalAssetEditLock(false);
      
      // Here we convert the input parameter (could be AssetVersions or 
      // Assets) to the collection of WorkingVersions.
      Collection workingVersions = getWorkingVersions(assets);
      
      // Check if any of the assets being reverted are deleted.
      verifyRevertDeletions(workingVersions);
      
      // look at all of our incoming versions
      // we want to verify that all WorkingVersions that require each of
      // the items in this collection are also in the collection.
      Iterator inputIter = workingVersions.iterator();
      // Every working version that requires an item in the collection must itself be in the
      // collection. A single missing referrer fails the entire call before anything is reverted.
      while(inputIter.hasNext()) {
        WorkingVersion wv = (WorkingVersion) inputIter.next();
        if(wv!=null) {
        RepositoryItem item = wv.getRepositoryItem();
        Collection itemsRequiringUs = 
          findWorkingVersionsWithRequiredReferencesToItem(item);
        Iterator iter = itemsRequiringUs.iterator();
        Set referencedButNotIncluded = new HashSet();
        while (iter.hasNext()) {
          WorkingVersion element = (WorkingVersion) iter.next();
          if(!workingVersions.contains(element)) {
            referencedButNotIncluded.add(element);
          }
        }
        
        if(!(referencedButNotIncluded.isEmpty())) {
          // The plural message is used for two or more blocking referrers, the singular one for
          // exactly one.
          if(referencedButNotIncluded.size()>1) {
            throw new VersionException(m_messages.format("ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS",
                                                     item.getItemDisplayName(), displayNames(referencedButNotIncluded)));
          }
          else {
            throw new VersionException(m_messages.format("ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS_SINGULAR",
                                                     item.getItemDisplayName(), displayNames(referencedButNotIncluded)));
          }
        }
      }
      }
      
      List newNonEmptyFolderWorkingVersions = new ArrayList();

      inputIter = workingVersions.iterator();
      while(inputIter.hasNext()) {
          WorkingVersion wv = (WorkingVersion) inputIter.next();
          if(wv!=null) {
              RepositoryItem item = wv.getRepositoryItem();
          
              // Items that are not checked out need no revert
              if(item!=null) {
                  if ((wv.isAdded()) && (VirtualFile.class.isAssignableFrom(wv.getResourceType()))) {
                      RepositoryVirtualFile file = wv.getVirtualFile();
                      
                      // New folders that still contain entries are set aside so their contents can
                      // be reverted first. Empty added folders and added files are reverted
                      // immediately.
                      if (file.isFolder() && (file.list().length != 0)) {
                          // Avoid reverting new non-empty folder here - empty folders are allowed
                          newNonEmptyFolderWorkingVersions.add(wv);
                      }
                      else {
                          // References were already checked for the whole collection above, so the
                          // per-item checks are skipped here.
                          revert(wv, Boolean.FALSE.booleanValue());
                      }
                  }
                  else {
                      revert(wv, Boolean.FALSE.booleanValue());
                  }
              }
          }
      }

      // Sort folders by path in descending order to iterate from most specific to most general

      Collections.sort(newNonEmptyFolderWorkingVersions, new Comparator() {
              // Sorts by path in descending order, so deeper folders come first. For example,
              // "/a/b" sorts before "/a" because "/a" is a prefix of it. Child folders are
              // therefore reverted before their parents.
              public int compare(Object pObj1, Object pObj2) {
                  RepositoryVirtualFile file1 = null;
                  RepositoryVirtualFile file2 = null;
                  try {
                      file1 = ((WorkingVersion)pObj1).getVirtualFile();
                  file2 = ((WorkingVersion)pObj2).getVirtualFile();
                  }
                  catch (VersionException exp) {
                      exp.printStackTrace();
                  }
          
                  // If either file could not be read, the pair compares as equal, so such folders
                  // have no defined order relative to each other.
                  if ((file1 == null) || (file2 == null)) {
                      return 0;
                  }

                  String path1 = file1.getPath();
                  String path2 = file2.getPath();
                  
                  return (path1.compareTo(path2) * -1);
              }
          });
      
      // Now iterate and revert each folder
      Iterator iter = newNonEmptyFolderWorkingVersions.iterator();
      while(iter.hasNext()) {
          WorkingVersion folderWV = (WorkingVersion) iter.next();
          if(folderWV!=null) {
              if ((folderWV.isAdded()) && VirtualFile.class.isAssignableFrom(folderWV.getResourceType())) {
                  RepositoryVirtualFile file = folderWV.getVirtualFile();
          
                  // This is checked again after the deeper folders were reverted. A folder that
                  // still holds entries contains something that was not part of this revert, and
                  // the whole revert fails.
                  if (file.isFolder() && (file.list().length != 0)) {
                      throw new VersionException(m_messages.format("ERR_CANNOT_REVERT_FOLDER_NOT_EMPTY", file.getPath()));
                  }
              }
              revert(folderWV, Boolean.FALSE.booleanValue());
          }
      }
      
      // Reached only when every item and folder was reverted. Any throw above leaves
      // shouldRollback true, and the demarcation then ends with rollback.
      shouldRollback = false;
    }
    catch(TransactionDemarcationException e) {

      throw new VersionException(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
    }
    catch (RepositoryException e) {
      throw new VersionException(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
    } catch (TimeExceededException e) {
      throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch (VersionException e) {
      throw e;
    }
    
    finally {
      WorkingContext.popDevelopmentLine();
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
  } 
  
  /* Informational Accessors */

  /** 
   * Finds the WorkingVersions whose items have non-null properties that point to the item
   * underlying this AssetVersion.
   * <p>
   * @param assetVersion  an AssetVersion
   * @return  A Collection of WorkingVersions that reference the item
   */
  public Collection findWorkingReferencesToAsset(AssetVersion assetVersion)
    throws VersionException {
    try {
      VersionManagerURI uri = assetVersion.getURI();
      uri.getRepositoryID();
      uri.getRepositoryItemDescriptor(m_versionManager);
      
      return findWorkingVersionsWithReferencesToItem(assetVersion.getRepositoryItem());
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }
  
  /** 
   * Reverts the checked out version.
   * If the a deleted item is reverted, the deletion is undone, but the
   * items that were referring to it may still show conflict.
   * @param version the WorkingVersion whose changes to discard
   * @exception VersionException if the version cannot be reverted,
   * for example because other active assets require it.
   */
  public void revert(WorkingVersion version) throws VersionException {
    revert(version, Boolean.TRUE.booleanValue());
  }
  
  /**
   * Reverts the checked out version, optionally skipping the reference
   * checks that revert(Collection) has already done.
   * @param version the WorkingVersion whose changes to discard
   * @param pCheckReferences whether to check for deleted required references
   * and for other active assets requiring this one
   * @throws VersionException if the version cannot be reverted
   */
  public void revert(WorkingVersion version, boolean pCheckReferences) throws VersionException {
    if (isCheckedIn()) {
      return;
    }
    
    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.revert(WorkingVersion)");
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;
    
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // Each specific revert call is a separate dev line access.
      WorkingContext.pushDevelopmentLine(this);
      m_versionManager.acquireGlobalAssetEditLock(false);
      Collection workingVersions = new ArrayList();
      workingVersions.add(version);
      RepositoryItem repositoryItem = version.getRepositoryItem();
      
      // revert(Collection) passes false because it has already run these checks over the whole
      // set. A single revert runs them for this version alone, so any other working version that
      // requires it blocks the revert.
      if(pCheckReferences) {
        // Check if any of the assets being reverted are deleted.
        verifyRevertDeletions(workingVersions);

        Collection itemsRequiringMe = 
          findWorkingVersionsWithRequiredReferencesToItem(repositoryItem);
        if(!itemsRequiringMe.isEmpty()) {
          if(itemsRequiringMe.size()>1) {
            throw new VersionException(m_messages.format("ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS",
                                                       repositoryItem.getItemDisplayName(), displayNames(itemsRequiringMe)));
          }
          else {
            throw new VersionException(m_messages.format("ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS_SINGULAR",
                                                       repositoryItem.getItemDisplayName(), displayNames(itemsRequiringMe)));
          }
        }
      }
      
      // The asset is new if it was added here or is deleted on the parent branch.
      boolean isNew=version.isAdded() ||
        (!version.isDeleted() && !version.isUpToDate() && isDeletedOnParentBranch(version));
      
      // An asset with no version on the parent also counts as new, because isDeletedOnParentBranch
      // returns true in that case. For new assets, every reference to the item is removed before
      // the revert.
      if(isNew) {
        //TODO: may not be enough if other new but not created in this workspace items are referring to us
        RepositoryUtils.removeReferencesToItem(repositoryItem);
      }
      
      // The asset lock is released before the container revert runs.
      if (isLocked()) {
        unlockAsset(version);
      }
      
      // Precondition: the WorkingVersion's repository item must be a RepositoryWorkingVersionItem.
      // Any other item type fails this cast with ClassCastException.
      RepositoryWorkingVersionItem workingVersion =(RepositoryWorkingVersionItem) repositoryItem;
      
      // call the RepositoryVersionContainer to revert the item
      // we are using the repository fields on this object
      RepositoryVersionContainer rvc = (RepositoryVersionContainer) workingVersion.getRepository();
      String itemDesc = workingVersion.getItemDescriptor().getItemDescriptorName();
      String itemID = workingVersion.getRepositoryId();
      String repoName = workingVersion.getRepository().getRepositoryName();
      
      try {
        rvc.revert(this, itemID, itemDesc);
        
        sendRevertEvent(version, itemDesc, repoName);
        // Cleared only after both the container revert and the revert event succeeded.
        shouldRollback = false;
      }
      catch (RepositoryException e) {
        throw new VersionException(m_messages.format("ERR_WS_REVERT_FAILED", workingVersion.getItemDisplayName()), e);
      }
    }
    catch(TransactionDemarcationException e) {
      throw new VersionException(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
    }
    catch (RepositoryException e) {
      throw new VersionException(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
    } catch (TimeExceededException e) {
      throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch (VersionException e) {
      throw e;
    }
    finally {
      WorkingContext.popDevelopmentLine();
      
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
      
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
  }
  
  /**
   * Sets the parent version numbers of any working versions in this workspace to
   * the current parent version number, as if the assets had been checked
   * out at that time.
   *
   * @throws VersionException if a RepositoryException occurs
   */
  public void resetParentVersionForAll() throws VersionException {
    if (isCheckedIn()) {
      return;
    }
    
    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.resetParentVersionForAll");
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;
    
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      Set reps = getVersionManager().getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      while (repIter.hasNext()) {        
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());

        // get the working versions for the repository
        Iterator workingVersions = rvc.getWorkingVersions(this);
        while (workingVersions.hasNext()) {
          RepositoryWorkingVersionItem working = (RepositoryWorkingVersionItem) workingVersions.next();
          String id = working.getRepositoryId();
          String itemDesc = working.getItemDescriptor().getItemDescriptorName(); 
          // Every working version in every versioned repository is resolved within one
          // demarcation. A failure on any item rolls back all of them.
          rvc.resolve(id, itemDesc, this);
        }
      }

      shouldRollback = false;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    } catch (TransactionDemarcationException e) {
      if(m_versionManager.isLoggingError()) {
	m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
      }
      throw new VersionException(e);
    }
    finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
  }
  
  /**
   * Checks all assets into the parent development line.
   *
   * @param username the user name to associate with this checkin
   * @param comment an arbitrary comment provided by the user
   *
   * @throws VersionException if the workspace is already checked in
   * or the checkin fails
   * @see #checkInAll(String, String, int)
   */
  public void checkInAll(String username, String comment)
    throws VersionException {
    // -1 means the count was not taken. The count query runs only when a positive threshold is
    // configured.
    int assetVersionCount
      = (m_versionManager.getWorkspaceOptimizationThresholdAssetCount() <= 0) ? -1 : getAllAssetVersionsCount();
    checkInAll(username,comment, assetVersionCount);
  }
  /**
   * Checks all assets into the parent development line.
   *
   * @param username the user name to associate with this checkin
   * @param comment an arbitrary comment provided by the user
   * @param assetVersionCount the asset version count obtained through a
   * previous call to getAllAssetVersionsCount.  This value is passed on to
   * the checkIn of each version container.
   *
   * @throws VersionException if the workspace is already checked in
   * or the checkin fails
   */
  public void checkInAll(String username, String comment, int assetVersionCount)
    throws VersionException
  {

	if (m_versionManager.isLoggingDebug()) {
		m_versionManager.logDebug(m_messages.format("MSG_CHECKIN_ALL", getName()));
	}

	if (isCheckedIn()) {
		throw new VersionException(m_messages.format("ERR_ALREADY_CHECKED_IN", getName()));
	}

    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.checkInAll");
    }
    
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      m_versionManager.acquireGlobalAssetEditLock(false);
      // Both locks are taken before anything changes: first the global asset-edit lock, then the
      // check-in lock. The unlockAllAssets call that follows must stay ahead of setting checkedIn
      // to true, because unlockAllAssets throws once isCheckedIn() reports true.
      m_versionManager.acquireCheckinLock(false);

      // remove all asset locks held by this workspace
      unlockAllAssets();
      
      Set reps = getVersionManager().getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      while (repIter.hasNext()) {        
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
        // The caller's count is passed unchanged to every container.
        rvc.checkIn(this, assetVersionCount);
      }
      
      // set all the properties here
      m_item.setPropertyValue("checkedIn", Boolean.TRUE);
      m_item.setPropertyValue("isEditable", Boolean.FALSE);
      // A null or empty comment leaves the stored comment untouched.
      if(comment!=null&&!"".equals(comment))
        m_item.setPropertyValue("comment", comment);
      // A null or empty user name leaves the stored userid untouched.
      if(username!=null&&!"".equals(username))
        m_item.setPropertyValue("userid", username);
      m_item.setPropertyValue("checkinTime", new Timestamp(System.currentTimeMillis()));
      mRepository.updateItem(m_item);
      
      // fire events for each asset
      sendCheckinEvents();
        
      // Reached only after every container checked in and every event fired. A VersionException
      // from sendCheckinEvents propagates with shouldRollback still true.
      shouldRollback = false;
    }
    catch( RepositoryException e )
    {
	throw new VersionException(m_messages.format("ERR_CHECKIN_FAILED", getName()), e);
    }
    catch (TimeExceededException e) {
      throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch (TransactionDemarcationException e) {
      throw new VersionException(m_messages.format("ERR_CHECKIN_FAILED", getName()), e);
    } finally {
      try {
	td.end(shouldRollback);
      }
      catch( TransactionDemarcationException e ) {
	if(m_versionManager.isLoggingError()) {
	  m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
	}
      }
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
  }

  private void sendCheckinEvents()
    throws VersionException {
    
    Set reps = getVersionManager().getVersionedRepositoriesSet();
    Iterator repIter = reps.iterator();
    RepositoryVersionContainer rvc; 
    RepositoryVersionItem version;
    boolean isFile;

        
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try { 
      td.begin(tm, TransactionDemarcation.REQUIRED);

      while (repIter.hasNext()) {        
        rvc = m_versionManager.findVersionContainer((Repository) repIter.next());

        // VVFS-backed containers get repository-path-file URIs, named through the version
        // manager's name for the container. All other containers get plain repository-item URIs.
        isFile = getVersionManager().isVVFSRepository(rvc);
        Iterator versionIter = rvc.getVersionItemsInLine(this);
                
        while (versionIter.hasNext()) {
          version = (RepositoryVersionItem) versionIter.next();
          
          Integer itemVersion = version.getVersion();
          String repName = version.getRepository().getRepositoryName();
          String itemDesc = version.getItemDescriptor().getItemDescriptorName();
          VersionManagerURI newURI;
          
          if (!isFile) {
              newURI = VersionManagerURI.getURI(m_versionManager.getName(), repName,
                                                itemDesc,
                                                version.getRepositoryId(),
                                                itemVersion);
          }
          else {
              String vrPath = ((GenericService)rvc).getAbsoluteName();
              String verRepName = m_versionManager.getRepositoryNameInVersionManager(vrPath);
              newURI = VersionManagerURI.getRVFSURI(m_versionManager.getName(), verRepName,
                                                version.getItemDescriptor().getItemDescriptorName(),
                                                version.getRepositoryId(),
                                                itemVersion);
          }
              VersionEvent ev = new VersionEvent(
                                                 1,
                                                 m_versionManager,
                                                 getParentBranch(),
                                                 newURI,
                                                 this);
          
              m_versionManager.fireVersionEvent(ev);
          
        } // while asset versions
      } // while repositories

      shouldRollback = false;
    }
    catch( RepositoryException e )
    {
	throw new VersionException(e);
    }
    catch( TransactionDemarcationException e )
    {
	throw new VersionException(e);
    }
    finally {
      try {
          td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
          if(m_versionManager.isLoggingError()) {
              m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
          }        
      }
    }
  }

  /**
   * Return the URI for an item given a RepositoryWorkingVersionItem
   * using that item's repository name, asset item descriptor, and version.
   * NOTE: This is a support method only.
   * @param pItem a RepositoryWorkingVersionItem
   * @return URI
   * @throws VersionException if a RepositoryException occurs
   */
   protected VersionManagerURI URIForItem(RepositoryWorkingVersionItem pItem)
    throws VersionException {
     
     RepositoryVersionContainer rvc; 
     boolean isFile;

     try {
       Integer itemVersion = pItem.getVersion();
       String repName = pItem.getRepository().getRepositoryName();
       String itemDesc = pItem.getItemDescriptor().getItemDescriptorName();
       
       // The version container, not the repository name, decides which URI form is built.
       rvc = m_versionManager.findVersionContainer(pItem.getRepository());
       isFile = getVersionManager().isVVFSRepository(rvc);
       VersionManagerURI newURI;

       if (!isFile) {
         newURI = VersionManagerURI.getURI(m_versionManager.getName(), repName,
                                           itemDesc,
                                           pItem.getRepositoryId(),
                                           itemVersion);
       }
       else {
         String vrPath = ((GenericService)rvc).getAbsoluteName();
         String verRepName = m_versionManager.getRepositoryNameInVersionManager(vrPath);
         newURI = VersionManagerURI.getRVFSURI(m_versionManager.getName(), verRepName,
                                            itemDesc,
                                            pItem.getRepositoryId(),
                                            itemVersion);
       }
       return newURI;
     }
    catch( RepositoryException e )
    {
      throw new VersionException(e);
    }
   }

 
  /** 
   * Returns the AssetVersion of a repositoryWorkingVersion item.
   * NOTE: This is a support method only.
   *
   * @param pItem a RepositoryWorkingVersionItem in this workspace
   * @return an AssetVersion
   * @throws VersionException if there is no AssetVersion
   */
  protected AssetVersion workingVersionFromItem(RepositoryWorkingVersionItem pItem)
    throws VersionException {
    VersionManagerURI uri = URIForItem(pItem);
    AssetVersion av = null;
    av = m_versionManager.getAssetVersion(uri);
    return av;
  }

  /**
   * Send the VersionEvent for a revert operation. 
   *
   * @param pAssetVersion the asset to be reverted
   * @param pAssetType the type of asset to be reverted
   * @param pRepositoryName the name of the repository containing the asset
   * @throws VersionException 
   */
  public void sendRevertEvent(AssetVersion pAssetVersion, String pAssetType,
                              String pRepositoryName) throws VersionException {
   
    VersionEvent ev = new VersionEvent(5,
				       m_versionManager,
				       this, pAssetVersion);
    ev.setAssetType(pAssetType);
    ev.setAssetRepository(pRepositoryName);		       
    m_versionManager.fireVersionEvent(ev);
  }

  /**
   * Send the VersionEvent for a single Revert operation. 
   * <b>This method is only here for legacy purposes.</b>
   *
   * @param pItem a RepositoryWorkingVersionItem in this workspace
   * @throws VersionException if there is a RepositoryException
   */
  public void sendRevertEvent(RepositoryWorkingVersionItem pItem) throws VersionException {
    
    RepositoryVersionContainer rvc; 
    boolean isFile;

    try {
      Integer itemVersion = pItem.getVersion();
      String repName = pItem.getRepository().getRepositoryName();
      String itemDesc = pItem.getItemDescriptor().getItemDescriptorName();
    
      rvc = m_versionManager.findVersionContainer(pItem.getRepository());
      
      isFile = getVersionManager().isVVFSRepository(rvc);
      VersionManagerURI newURI;

      if (!isFile) {
        newURI = VersionManagerURI.getURI(m_versionManager.getName(), repName,
                                          itemDesc,
                                          pItem.getRepositoryId(),
                                          itemVersion);
      }
      else {
        String vrPath = ((GenericService)rvc).getAbsoluteName();
        String verRepName = m_versionManager.getRepositoryNameInVersionManager(vrPath);
        newURI = VersionManagerURI.getRVFSURI(m_versionManager.getName(), verRepName,
                                           itemDesc,
                                           pItem.getRepositoryId(),
                                           itemVersion);
      }
      
      // Unlike the other sendRevertEvent, this event names the parent branch rather than this
      // workspace.
      VersionEvent ev = new VersionEvent(5,
                                         m_versionManager,
                                         getParentBranch(),
                                         newURI
                                         );
      m_versionManager.fireVersionEvent(ev);
    } 
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }


  /**
   * Deletes this workspace.
   * @throws VersionException if this workspace still has
   * working resources or if a RepositoryException occurs
   */
  public void delete() throws VersionException {
    if( isCheckedIn() ) {
	throw new VersionException(m_messages.format("ERR_UNABLE_TO_DELETE_CHECKED_IN"));
    }

      // This check runs outside any transaction. A single working version in any versioned
      // repository blocks deletion.
      try {
	  Set reps = getVersionManager().getVersionedRepositoriesSet();
	  Iterator repIter = reps.iterator();
	  while (repIter.hasNext()) {          
	      RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
	      Iterator workingVersions = rvc.getWorkingVersions(this);
	      if (workingVersions.hasNext()) {
		  throw new VersionException(m_messages.format("ERR_UNABLE_TO_DELETE_NOT_EMPTY"));
	      }
	  }
      }
      catch( RepositoryException e ) {
	  throw new VersionException(m_messages.format("ERR_DELETE_WORKSPACE_FAILED", getName()), e);
      }

   
     
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // note we aren't actually removing the workspace here, we are changing
      // the comment to "DELETED" and the checked  in flag to false
      m_item.setPropertyValue("comment", "DELETED");
      m_item.setPropertyValue("checkedIn", Boolean.FALSE);
      mRepository.updateItem(m_item);    
      shouldRollback = false;
    }
    catch(RepositoryException e) {
      throw new VersionException(m_messages.format("ERR_DELETE_WORKSPACE_FAILED", getName()), e);
    }
    catch (TransactionDemarcationException e) {
      throw new VersionException(m_messages.format("ERR_DELETE_WORKSPACE_FAILED", getName()), e);
    }
    finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
    }
  } // end of delete()

  /**
   * Returns <code>true</code> if checkInAll has been called.
   * @return true if checked in, and false otherwise.
   */
  public boolean isCheckedIn() {
    // The checkedIn property must hold a non-null Boolean, or this line throws
    // NullPointerException.
    return ((Boolean)m_item.getPropertyValue("checkedIn")).booleanValue();
  }

  /**
   * Returns the comment provided by checkInAll.
   * @return a comment or null if not provided
   */
  public String getComment() {
      return (String)m_item.getPropertyValue("comment");
  }

  /**
   * Sets the workspace comment
   */
  public void setComment(String comment) {
    // The comment of a checked-in workspace cannot be changed. Otherwise the change is written to
    // the repository immediately.
    if (isCheckedIn()) {
      throw new VersionRuntimeException(m_messages.format("ERR_SET_COMMENT", getName()));
    }
    m_item.setPropertyValue("comment", comment);
    try {
      mRepository.updateItem(m_item);
    }
    catch (RepositoryException e) {
      throw new VersionRuntimeException(e);
    }
  }

  /**
   * Returns the user provided by checkInAll.
   * @return a user id or null if not provided
   */
  public String getUser() {
      return (String)m_item.getPropertyValue("userid");
  }

  /**
   * Returns the check-in time in milliseconds associated with the workspace,
   * or zero if the workspace is not checked in.
   * @return the checkin time
   */
    public long getCheckInTime() {
      Timestamp time = (Timestamp) m_item.getPropertyValue("checkinTime");
      // 0 when no check-in time is stored.
      if (time == null) {
        return 0;
      }
      return time.getTime();
    }

  
  public Set getAssetsChanged() throws VersionException {    
    return getAssetsChanged(0, null);
  }

  public Set getAssetsChanged(VersionContainerIncludeChecker containerIncludeChecker) throws VersionException {    
    return getAssetsChanged(0, containerIncludeChecker);
  }

  public Set getAssetsChanged(int whichOnes) throws VersionException {
    return getAssetsChanged(whichOnes, null);
  }
    
  /**
   * For checked out workspaces returns the working versions of this workspace.
   * For checked in workspaces returns a list of AssetVersion
   * references that were checked in.
   * @param whichOnes an integer which splits the versions into open/closed
   * i.e. Workspace.CLOSED_VERSIONS or Workspace.OPEN_VERSIONS
   * @param containerIncludeChecker the container filter to apply to the list of items
   * returned.
   * @return a Set of AssetVersions or WorkingVersions
   * @see atg.versionmanager.Workspace.CLOSED_VERSIONS
   * @see atg.versionmanager.Workspace.OPEN_VERSIONS
   */
  public Set getAssetsChanged(int whichOnes, VersionContainerIncludeChecker containerIncludeChecker) throws VersionException {
    // For a workspace that is not checked in, whichOnes and the checker are ignored and every
    // working version is returned.
    if(!isCheckedIn())
      return getWorkingVersions();

    Set assetVersions = null;

    try {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation("Workspace.getAssetsChanged");
      }

      assetVersions = get(whichOnes, false, containerIncludeChecker);
    } finally {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
    return assetVersions;
  } // end of getAssetsChanged()
  
  
  /**
   * Returns the version items changed by this workspace.
   * @param whichOnes an integer which splits the versions into open/closed
   * i.e. Workspace.CLOSED_VERSIONS or Workspace.OPEN_VERSIONS
   * @param filterDeleted A boolean value which allows the caller to specify whether deleted
   * items should be excluded from the result. If the value is true then no deleted items will
   * be in the result.
   * @param preloadItems A boolean value which allows the caller to control whether all properties
   * of the items in the result set will be preloaded.
   * @return a Set of version items
   * @see atg.versionmanager.Workspace.CLOSED_VERSIONS
   * @see atg.versionmanager.Workspace.OPEN_VERSIONS
   */
  public Set getPreloadedAssetsChanged(int whichOnes,
                              boolean filterDeleted,
                              boolean preloadItems) throws VersionException
  {

    
    Set items = null;
    
    try {
      
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation("Workspace.getPreloadedAssetsChanged");
      }
      
      items = getVersionItems(whichOnes, filterDeleted, preloadItems);
    }
    finally {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
    
    return items;

  }
  

  /**
   * Associates the given WorkingVersionItem with this workspace.
   * <p>
   * This will add a new Asset to the Workspace, based on the WorkingVersionItem 
   * being added, and lock it if this workspace is locked.
   * @param type the type of the asset URI (-3 for a repository item,
   * otherwise a repository path file item)
   * @param item The WorkingVersionItem to add.
   * @param repositoryName the name of the repository of the asset
   * @param itemDescriptor the item descriptor name of the asset
   * @param version the version of the asset
   * @throws VersionException if this workspace is checked in, not editable, 
   * or the asset is in another workspace.
   */
  public void addNewAsset(
                          int type,
                          RepositoryWorkingVersionItem item,
                          String repositoryName,
                          String itemDescriptor, 
                          Integer version)
    throws VersionException {
    if (isCheckedIn()) {
      throw new VersionException(m_messages.format("ERR_ADD_ASSET_WS_CHECKED_IN"));
    }
    
    if (!isEditable()) {
      throw new VersionException(m_messages.format("ERR_ADD_ASSET_WORKSPACE_NOT_EDITABLE", toString()));
    }
        
    // Use performance monitor.
    if (PerformanceMonitor.isEnabled()) {
      PerformanceMonitor.startOperation("Workspace.addAssetVersion");
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      m_versionManager.acquireGlobalAssetEditLock(false);


      // The item must already belong to this workspace, and equality is by workspace ID.
      if (!equals(item.getWorkspace())) {
        throw new VersionException(
                                   m_messages.format("ERR_ADD_ASSET_WS_DIFFERENT", item.getWorkspace().getName(), getName()));
      }
      
      String itemID = item.getRepositoryId();
      VersionManagerURI newURI;
      // Type -3 builds a repository-item URI; any other value builds a repository-path-file URI.
      if (type == -3) {
        newURI = 
          VersionManagerURI.getURI(m_versionManager.getName(),repositoryName, itemDescriptor,
                                   itemID, version);
      }
      else {
        newURI = 
        VersionManagerURI.getRVFSURI(m_versionManager.getName(),repositoryName, itemDescriptor,
                                   itemID, version);
      }
        
      // In a locked workspace the new asset must be locked as well. It needs a working version
      // here and must not be locked by another workspace.
      if(isLocked()) {
        WorkingVersion working = getWorkingVersion(newURI);
      
        if(working==null) {
          throw new VersionException(m_messages.format("ERR_ADD_ASSET_NO_WORKING", String.valueOf(newURI)));
        }
      
        Workspace lockedBy = working.getAsset().lockedBy();
        if(lockedBy!=null) {
          throw new VersionException(m_messages.format("ERR_ALREADY_LOCKED", newURI, lockedBy.getName()));
        }
      
        if(isLocked()) {
          boolean lockOk = lockAsset(working);
          
          if(!lockOk) {
            throw new VersionException(m_messages.format("ERR_CANT_GET_LOCK", working, getName()));
          }
        }
      }
      // Cleared before the event fires, so the demarcation ends without rollback even if firing
      // the event throws.
      shouldRollback = false;
          
      // now fire an event to allow the repositories to add their assets
      VersionEvent ev = new VersionEvent(3, m_versionManager,
                                         getURI(), newURI);
      
      // Repositories add their assets in response to this event, after the lock work above.
      m_versionManager.fireVersionEvent(ev);
    }
    catch(RepositoryException e) {
      throw new VersionException(e);
    }
    catch(TransactionDemarcationException e) {
      throw new VersionException(e);
    }
    catch (TimeExceededException e) {
      throw new VersionException(m_messages.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if( m_versionManager.isLoggingError() ) {
          m_versionManager.logError(e);
        }
      }

      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }

    }

  } // end of addNewAsset()
  
  //-------------------
  // Asset locking
  //-------------------


  /**
   * Lock the given asset.  This will prevent any other transaction from checking in 
   * that asset.  If called from within a transaction, this method won't commit.
   * <p>
   * It is not necessary to ensure that no changes have been made to the asset in another
   * workspace.  The check-in will be rejected if a dominating change has been made.
   *
   * @param pVersion the working version to lock
   * @return true if the asset is now locked by this workspace, false if
   * another workspace holds the lock
   */
  protected boolean lockAsset(WorkingVersion pVersion) throws VersionException {
    String repositoryName;
    String descriptorName;
    String id;
    RepositoryItemDescriptor desc;

    try {
      //
      // Get repository name, item-type and item-id
      //
      VersionManagerURI uri = pVersion.getURI();
      RepositoryVersionContainer rep = m_versionManager.getVersionedRepository(uri.getURIPart(1));
      repositoryName = rep.getRepositoryName();
      // Locks are keyed by the base descriptor name, so a subtype item and its base type share one
      // lock row.
      descriptorName = getBaseItemDescriptorName(uri);
      uri.getRepositoryItemDescriptor(m_versionManager);
      id = uri.getURIPart(3);

      desc = mRepository.getItemDescriptor("assetLock");

    } catch (RepositoryException e) {
      throw new VersionException(e);
    }

    //
    //  Try to find a lock with this information.
    //
    RepositoryView view = desc.getRepositoryView();
    QueryBuilder qb = view.getQueryBuilder();
    // Three conditions are ANDed: repository name, base descriptor name and item ID. The workspace
    // is not among them, so a lock held by any workspace is found.
    Query[] queries = new Query[3];

    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;
    boolean result;
    
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      QueryExpression repProp = qb.createPropertyQueryExpression("repositoryName");
      QueryExpression repValue = qb.createConstantQueryExpression(repositoryName);
      queries[0] = qb.createComparisonQuery(repProp, repValue, QueryBuilder.EQUALS);

      QueryExpression typeProp = qb.createPropertyQueryExpression("descriptorName");
      QueryExpression typeValue = qb.createConstantQueryExpression(descriptorName);
      queries[1] = qb.createComparisonQuery(typeProp, typeValue, QueryBuilder.EQUALS);
      
      
      QueryExpression idProp = qb.createPropertyQueryExpression("repositoryId");
      QueryExpression idValue = qb.createConstantQueryExpression(id);
      queries[2] = qb.createComparisonQuery(idProp, idValue, QueryBuilder.EQUALS);

      RepositoryItem[] locks = view.executeQuery(qb.createAndQuery(queries));

      // Only the first matching lock row is examined. The owner is compared by workspace name, not
      // ID, and the lock counts as ours when the names match.
      if(locks!=null&&locks.length>0) {
        //
        //  Item is already locked
        //
        RepositoryItem hasLock = (RepositoryItem) locks[0].getPropertyValue("workspace");
        String name = (String) hasLock.getPropertyValue("name");

        // Nothing was written on this branch, so the demarcation ends without rollback whether or
        // not the lock is ours.
        shouldRollback = false;
        
        if(!getName().equals(name)) {
          if(m_versionManager.isLoggingWarning()) {
	    m_versionManager.logWarning(m_messages.format("ERR_ALREADY_LOCKED", pVersion.getDisplayName(), name));
          }
          return false;
        }
	else {
          //
          //  Locked by us.
          //
          return true;
        }
      }
      else {
        //
        //  The asset doesn't have a lock item - get one.
        //  
        MutableRepositoryItem lock = mRepository.createItem("assetLock");

        lock.setPropertyValue("repositoryName", repositoryName);
        lock.setPropertyValue("descriptorName", descriptorName);
        lock.setPropertyValue("repositoryId", id);
        lock.setPropertyValue("workspace", m_item);

        // The lookup above and this insert are separate statements. lockAllAssetsUnoptimized holds
        // the asset-lock lock around its calls to this method, and checkOut holds the global
        // asset-edit lock.
        mRepository.addItem(lock);
        shouldRollback = false;
        result = true;
      }

    } catch (RepositoryException e) {
      throw new VersionException(e);
    } catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    }
    finally {
	
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
	  m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
    }
      

    return result;
  }
  

  /**
   * Removes the lock for the given asset
   *
   * @param pVersion the working version to unlock
   * @throws VersionException
   */
  void unlockAsset(WorkingVersion pVersion) throws VersionException {
    String repositoryName;
    String descriptorName;
    String id;
    RepositoryItemDescriptor desc;

    try {
      //
      // Get repository name, item-type and item-id
      //
      VersionManagerURI uri = pVersion.getURI();
      RepositoryVersionContainer rep = m_versionManager.getVersionedRepository(uri.getURIPart(1));
      repositoryName = rep.getRepositoryName();
      descriptorName = getBaseItemDescriptorName(uri);
      id = uri.getURIPart(3);

      desc = mRepository.getItemDescriptor("assetLock");

    } catch (RepositoryException e) {
      throw new VersionException(e);
    }

    //
    //  Try to find a lock with this information.
    //
    RepositoryView view = desc.getRepositoryView();
    QueryBuilder qb = view.getQueryBuilder();
    // Four conditions: the three used by lockAsset plus this workspace's ID.
    Query[] queries = new Query[4];

    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);


      QueryExpression repProp = qb.createPropertyQueryExpression("repositoryName");
      QueryExpression repValue = qb.createConstantQueryExpression(repositoryName);
      queries[0] = qb.createComparisonQuery(repProp, repValue, QueryBuilder.EQUALS);

      QueryExpression typeProp = qb.createPropertyQueryExpression("descriptorName");
      QueryExpression typeValue = qb.createConstantQueryExpression(descriptorName);
      queries[1] = qb.createComparisonQuery(typeProp, typeValue, QueryBuilder.EQUALS);
            
      QueryExpression idProp = qb.createPropertyQueryExpression("repositoryId");
      QueryExpression idValue = qb.createConstantQueryExpression(id);
      queries[2] = qb.createComparisonQuery(idProp, idValue, QueryBuilder.EQUALS);

      QueryExpression wsProp = qb.createPropertyQueryExpression("workspace");
      QueryExpression wsValue = qb.createConstantQueryExpression(getID());
      // Filtering on this workspace's ID means a lock owned by another workspace is never removed
      // here.
      queries[3] = qb.createComparisonQuery(wsProp, wsValue, QueryBuilder.EQUALS);

      RepositoryItem[] locks = view.executeQuery(qb.createAndQuery(queries));
      
      // Every matching row is removed, and finding zero rows is not an error.
      if(locks!=null) {
        //
        //  Remove all locks
        //
        for(int i=0;i<locks.length;i++) {
          mRepository.removeItem(locks[i].getRepositoryId(), "assetLock");
        }
      }
      else {
        //
        //  Should never get here
        //
        throw new VersionException(m_messages.format("ERR_UNLOCK_FAILED", pVersion.getDisplayName(), getName()));
      }

      shouldRollback = false;
    } catch (RepositoryException e) {
      throw new VersionException(e);
    } catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    }
    finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
	  m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
    }
  }
  
  /**
   * Locks all assets that are currently checked out in this workspace.
   * Returns true if all locks are established successfully (false otherwise).
   */
  public boolean lockAllAssets() throws VersionException {
    try {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.startOperation("Workspace.lockAllAssets");
      }
      
      
      if(isCheckedIn()) {
        throw new VersionException(m_messages.format("ERR_LOCK_ALL_CHECKED_IN", getName()));
      }
      
      // The test below takes the per-asset path in three cases: direct SQL cannot be used,
      // optimization is switched off, or a nonzero threshold is not reached. For example,
      // threshold 1000 with 200 asset versions locks per asset. Threshold 0 always takes the SQL
      // path when the other two conditions allow it.
      if(m_versionManager.isLoggingDebug()) {
        m_versionManager.logDebug(m_messages.format("MSG_LOCK_ALL_ASSETS", getName()));
      }
      
      // If not using optimized asset locking SQL Queries or the total number of
      // asset versions on the system is below the threshold for using optimized
      // asset locking ...
      if ( !isVersionManagerCompatibleForOptimizedAssetLocking() ||
    		  !m_versionManager.isUseOptimizedAssetLocking() ||
		  (m_versionManager.getAssetLockOptimizationThresholdCount() != 0
			  &&  getAllAssetVersionsCount() < m_versionManager.getAssetLockOptimizationThresholdCount()) )
      {
        // Use the traditional pure ATG API
    	  return lockAllAssetsUnoptimized();
      }

      //
      // Optimized GSA SQL Queries
      //
      return lockAllAssetsOptimized();
   }
    finally {
      // Use performance monitor.
      if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.endOperation();
      }
    }

  } // end of lockAllAssets()
  
  /**
   * Indicates whether this Workspace's VersionManager is compatible with
   * Workspace.lockAllAssetsOptimized and Workspace.areAssetsLockedOptimized,
   * which is
   * <b>NOT</b> true if:
   *  - The VersionManager is not backed by GSARepository;
   *  - Any VersionedRepository is not backed by a GSARepository
   *  - Any VersionedRepository has a different dataSource than the 
   *  VersionManager
   *
   * @return true iff this Workspace is backed by a VersionManager that backed by
   * a GSARepository which is compatible for optimized lockAllAssets/areAssetsLocked.
   */
  protected boolean isVersionManagerCompatibleForOptimizedAssetLocking() {
	// Secured wrappers are unwrapped first, so a secured repository over a GSA repository still
	// qualifies.
	Repository vmRep = VersionUtils.unwrapSecuredRepository(getVersionManager().getRepository());
	if (!(vmRep instanceof GSARepository)) return false;

    Set vreps = m_versionManager.getVersionedRepositoriesSet();
    Iterator rItr = vreps.iterator();
    while (rItr.hasNext()) {        
        Repository vr = (Repository) rItr.next();
        Repository rep = VersionUtils.unwrapSecuredRepository(vr);
        if (!(rep instanceof GSARepository)) return false;
        GSARepository gsa = (GSARepository) rep;
        // The generated SQL reads a versioned table and writes the lock table in one statement, so
        // both must come from the same data source.
        if (!gsa.getDataSource().equals(((GSARepository) vmRep).getDataSource())) return false;
    }
    
    return true;
  }

    /**
     * Lock all assets one by one.
     *
     * @return true if successful, false otherwise
     * @throws VersionException
     */
	protected boolean lockAllAssetsUnoptimized() throws VersionException {
		
		if (m_versionManager.isLoggingDebug()) {
			m_versionManager.logDebug("lockAllAssetsUnoptimized()");
		}
		
		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = m_versionManager.getTransactionManager();
		boolean shouldRollback = true;
		boolean result;

		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			// Taken at the start of the demarcation, before any lock row is read or written.
			m_versionManager.acquireAssetLockLock(true);
			
			Set working = getWorkingVersions();
			Set locked = new HashSet(16);
			Iterator iter = working.iterator();
			while(iter.hasNext()) {
				WorkingVersion version = (WorkingVersion) iter.next();
				// On the first asset that cannot be locked, unlockAllAssets removes every lock of
				// this workspace, including locks held before this call, and sets isLocked to
				// false. That removal is committed.
				if(!lockAsset(version)) {
					unlockAllAssets();
					shouldRollback = false;
					result = false;
					return result;
				}
				locked.add(version);
			}
			   
			// Set only after every working version was locked.
			m_item.setPropertyValue("isLocked", Boolean.TRUE);
			mRepository.updateItem(m_item);

			shouldRollback = false;
			result = true;
			return result;
		} 
		catch(RepositoryException e) {
			throw new VersionException(e);
		}
		catch(TransactionDemarcationException e) {
			throw new VersionException(e);
		} catch (TimeExceededException e) {
			throw new VersionException(e);
		}
		finally {
			try {
				td.end(shouldRollback);
			} catch (TransactionDemarcationException e) {
				if(m_versionManager.isLoggingError()) {
					m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
				}
			}
		}
	}
	
	/**
	 * Locks all AssetVersions in the given Workspace using optimized GSA SQL Queries.
	 * 
	 * @return true if the workspace is locked, false if another workspace
	 * already holds locks on its assets
	 * @throws VersionException
	 */
    protected boolean lockAllAssetsOptimized() throws VersionException {
		
		if (m_versionManager.isLoggingDebug()) {
			m_versionManager.logDebug("lockAllAssetsOptimized()");
		}
		
		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = m_versionManager.getTransactionManager();
		boolean shouldRollback = true;
		boolean result;

		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			m_versionManager.acquireAssetLockLock(true);
			
			// If another workspace holds a lock on any of this workspace's items, the whole call
			// returns false and writes nothing.
			if (areAssetsLockedOptimized()) {
				shouldRollback = false;
				if(m_versionManager.isLoggingWarning()) {
					m_versionManager.logWarning(m_messages.format("ERR_WORKSPACE_ALREADY_LOCKED", getName()));
				}
				result = false;
				return result;
			}
			
			// Already locked by this workspace
			if (isLocked()) {
				// The stored isLocked flag is trusted here, so the INSERT below is not repeated
				// for a workspace already marked locked.
				shouldRollback = false;
				result = true;
				return result;
			}
			
			//
			// Use optimized code
			//
			GSAItemDescriptor assetLockType = (GSAItemDescriptor) m_versionManager.getRepository().getItemDescriptor("assetLock");
		    Set vreps = m_versionManager.getVersionedRepositoriesSet();
		    Iterator rItr = vreps.iterator();
		    while (rItr.hasNext()) { 
		        Repository vr = (Repository) rItr.next();
		      	RepositoryVersionContainer rvc = m_versionManager.findVersionContainer(vr);
		    	List versionItemTypes = rvc.getVersionTypeNames();
		    	
		        // This cast relies on isVersionManagerCompatibleForOptimizedAssetLocking having
		        // passed in lockAllAssets.
		        Repository rep = VersionUtils.unwrapSecuredRepository(vr);
	            GSARepository gsa = (GSARepository) rep;
		    	
		    	Iterator vItr = versionItemTypes.iterator();
		    	while (vItr.hasNext()) {
		    		String itemType = (String) vItr.next();
		        	GSAItemDescriptor typeToLock = (GSAItemDescriptor) gsa.getItemDescriptor(itemType);
		        	// Only descriptors without a parent get an INSERT, in line with lockAsset
		        	// keying locks by the base descriptor name.
		        	if (typeToLock.getParentDescriptor() != null) continue;
		        	lockAssetsOptimized(assetLockType, typeToLock);
		    	}
		    }

			m_item.setPropertyValue("isLocked", Boolean.TRUE);
			mRepository.updateItem(m_item);

			shouldRollback = false;
			result = true;
			return result;
		} 
		catch(TransactionDemarcationException e) {
			throw new VersionException(e);
		} catch (TimeExceededException e) {
			throw new VersionException(e);
		} catch (Exception e) {
			// Any other failure is wrapped in a VersionException, including a ClassCastException
			// from a non-GSA descriptor. The demarcation then ends with rollback.
			throw new VersionException(e);
		}
		finally {
			try {
				td.end(shouldRollback);
			} catch (TransactionDemarcationException e) {
				if(m_versionManager.isLoggingError()) {
					m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
				}
			}
		}
	}
    
    /**
     * Locks the items of the given pTypeToLock type
     * 
     * @param pAssetLockType the asset lock item descriptor
     * @param pTypeToLock the item descriptor type of the items to lock
     * @return the number of assets that were locked
     * @throws VersionException
     */
    protected int lockAssetsOptimized(GSAItemDescriptor pAssetLockType, GSAItemDescriptor pTypeToLock) throws VersionException {
    	try {
			String lockAssetsSQL = getLockAssetsSQL(pAssetLockType, pTypeToLock);
	    	// All values are embedded in the SQL text, so the bind map is empty. The return value
	    	// is the number of lock rows inserted.
	    	int updated = Utils.executeDML(pAssetLockType, lockAssetsSQL, new LinkedHashMap());
	    	return updated;
	   	} catch (RepositoryException re) {
			throw new VersionException(re);
		}
    }
 
	/**
	 * Returns SQL that should be used to concat a list of id columns together
	 * Returns something similar to: t0.c1 || '_' || t0.c2 || '_' || t0.c3 
	 * 
	 * If the underlying database is MSSQL, then a '+' will be used for a
	 * string concatenation symbol against a '||'
	 * 
     * @param pRepository - this repository
	 * @param pIdColumnNames the list of id column names to concat together
	 * @param pIdSeparator the character to place between two id column names
	 * @param pTableId the table/alias name of the table that contains the ids for the pIdColumnNames
	 * @return the concat column expression
	 */
	protected String getConcatIdColumnName(GSARepository pRepository, String[] pIdColumnNames, char pIdSeparator, String pTableId) {
		//Uses the || operator for generic support
		//MSSQL needs a +
		String dbName = pRepository.getDatabaseName();
		// The concatenated value must equal what lock rows hold in repositoryId. Columns are
		// therefore joined in the primary table's id-column order, using the descriptor's id
		// separator.
		String SQLConcatStr = "||";
		if ( JDBCUtils.isMssql(dbName) ) {
			SQLConcatStr = "+";
		}
		
		// Example: columns {"c1","c2"}, separator '_' and alias "t2" give t2.c1 || '_' || t2.c2,
		// or t2.c1 + '_' + t2.c2 on MSSQL. A single column gives just t2.c1 with no separator.
		StringBuffer idForQuery = new StringBuffer();
		for (int i=0; i<pIdColumnNames.length; i++) {
			idForQuery.append(pTableId);
			idForQuery.append(".");
			idForQuery.append(pIdColumnNames[i]);
			if (i < (pIdColumnNames.length-1)) {
				idForQuery.append(" ");
				idForQuery.append(SQLConcatStr);
				idForQuery.append(" '");
				idForQuery.append(pIdSeparator);
				idForQuery.append("' ");
				idForQuery.append(SQLConcatStr);
				idForQuery.append(" ");
			}
		}
		return idForQuery.toString();
	}
    
	/**
	 * Generates SQL that looks similar to:
	 * 
	 * INSERT INTO assetlock_table
	 * ( repNameColumn, descNameColumn, repIdColumn, wsIdColumn )
	 *   SELECT 'typeRepName', 'typeDescName', t2.idColumn, 'wsIdValue'
	 *     FROM typeToLockTable t2
	 *    WHERE t2.wsIdColumn='wsIdValue'
	 * 
	 * This sql should be used to set all current VersionedItems in this 
	 * descriptor as locked (to avoid checking in into other workspaces)
	 * 
	 * The order of the id column names matter with this query.  The order
	 * of the ids in pTypeToLock should match the order of the 
	 * lock table id columns
	 * 
	 * @param pAssetLockType the item descriptor for the asset locks
	 * @param pTypeToLock the item type to lock - and make sure we do not check in to the workspace
	 * @return the SQL statement used to execute this query.  
	 */
	protected String getLockAssetsSQL(
		GSAItemDescriptor pAssetLockType, 
		GSAItemDescriptor pTypeToLock
		) {
		
        Table assetLockPrimaryTable = pAssetLockType.getPrimaryTable();
        String lockTableName = assetLockPrimaryTable.getName();
		
        GSAPropertyDescriptor repositoryName = pAssetLockType.getGSAPropertyDescriptor("repositoryName");
		GSAPropertyDescriptor descriptorName = pAssetLockType.getGSAPropertyDescriptor("descriptorName");
		GSAPropertyDescriptor repositoryId = pAssetLockType.getGSAPropertyDescriptor("repositoryId");
		GSAPropertyDescriptor workspaceId = pAssetLockType.getGSAPropertyDescriptor("workspace");

		String typeRepositoryName = pTypeToLock.getRepository().getRepositoryName();
		String typeDescriptorName = pTypeToLock.getItemDescriptorName();
		String workspaceIdColumnName = ((VersionRepository) pTypeToLock.getRepository()).getWorkspaceColumnName();
		// The workspace ID, repository name and descriptor name are written into the SQL as quoted
		// literals, not bind parameters. lockAssetsOptimized passes an empty parameter map to
		// match.
		String typeWorkspaceId = getID();

		Table typePrimaryTable = pTypeToLock.getPrimaryTable();
		// This alias must match the one passed to getConcatIdColumnName.
		String tableId = "t2";
		
		StringBuffer idForQuery = new StringBuffer();  
		idForQuery.append(getConcatIdColumnName(pAssetLockType.getGSARepository(), typePrimaryTable.getIdColumnNames(), pTypeToLock.getIdSeparator(), tableId));
		
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ");
		insertSql.append(lockTableName);
		insertSql.append(" \n");
		insertSql.append("( ");
		// Only the first column of each lock property is used, so each property must map to a
		// single column. The order of this column list must match the SELECT list below.
		insertSql.append(repositoryName.getColumnNames()[0]);
		insertSql.append(", ");
		insertSql.append(descriptorName.getColumnNames()[0]);
		insertSql.append(", ");
		insertSql.append(repositoryId.getColumnNames()[0]);
		insertSql.append(", ");
		insertSql.append(workspaceId.getColumnNames()[0]);
		insertSql.append(" ) \n");
		
		StringBuffer innerSelectSql = new StringBuffer();
		innerSelectSql.append("  SELECT ");
		innerSelectSql.append("'");
		innerSelectSql.append(typeRepositoryName);
		innerSelectSql.append("', '");
		innerSelectSql.append(typeDescriptorName);
		innerSelectSql.append("', ");
		innerSelectSql.append(idForQuery.toString());
		innerSelectSql.append(", '");
		innerSelectSql.append(typeWorkspaceId);
		innerSelectSql.append("' \n");
		innerSelectSql.append("    FROM ");
		innerSelectSql.append(typePrimaryTable.getName());
		innerSelectSql.append(" ");
		innerSelectSql.append(tableId);
		innerSelectSql.append(" \n");
		// Selects every row of the type's primary table whose workspace column holds this
		// workspace's ID.
		innerSelectSql.append("   WHERE ");
		innerSelectSql.append(tableId);
		innerSelectSql.append(".");
		innerSelectSql.append(workspaceIdColumnName);
		innerSelectSql.append("='");
		innerSelectSql.append(typeWorkspaceId);
		innerSelectSql.append("'");

		insertSql.append(innerSelectSql.toString());
		
		return insertSql.toString();
	}
    
    /**
     * Returns true if any VersionedItem of this Workspace is locked by
     * another Workspace.
     * 
     * @return true iff other Workspaces hold AssetLocks on this Workspace's items
     * @throws VersionException
     */
    protected boolean areAssetsLockedOptimized() throws VersionException {
    	GSAItemDescriptor assetLockType;
		try {
			assetLockType = (GSAItemDescriptor) m_versionManager.getRepository().getItemDescriptor("assetLock");
		
		    Set vreps = m_versionManager.getVersionedRepositoriesSet();
		    Iterator rItr = vreps.iterator();
		    while (rItr.hasNext()) { 
		        Repository vr = (Repository) rItr.next();
		      	RepositoryVersionContainer rvc = m_versionManager.findVersionContainer(vr);
		    	List versionItemTypes = rvc.getVersionTypeNames();
		    	
		        Repository rep = VersionUtils.unwrapSecuredRepository(vr);
	            GSARepository gsa = (GSARepository) rep;
		    	
		    	Iterator vItr = versionItemTypes.iterator();
		    	while (vItr.hasNext()) {
		    		String itemType = (String) vItr.next();
		        	GSAItemDescriptor typeToLock = (GSAItemDescriptor) gsa.getItemDescriptor(itemType);
		        	if (typeToLock.getParentDescriptor() != null) continue;
		        	boolean isLocked = areAssetsLockedOptimized(assetLockType, typeToLock);
		        	// Stops at the first type with a conflicting lock.
		        	if (isLocked) return true;
		    	}
		    }

		} catch  (RepositoryException re) {
			throw new VersionException(re);
		}
        return false;
    }
    
    /**
     * Checks if items of the given pTypeToLock type in this Workspace are
     * locked by another Workspace.
     * 
     * @param pAssetLockType the asset lock item descriptor
     * @param pTypeToLock the item type to check
     * @return true iff the lock count query returns a count greater than 0
     * @throws VersionException
     */
    protected boolean areAssetsLockedOptimized(GSAItemDescriptor pAssetLockType, GSAItemDescriptor pTypeToLock) throws VersionException {
		Map result = null;
    	ResultSet rs = null;
    	Connection c = null;
		try {
			String areLockedSQL = getAreAssetsLockedSQL(pAssetLockType, pTypeToLock);
	        // Insertion order matters. The three values bind, in order, to the three ?
	        // placeholders of getAreAssetsLockedSQL: repository name, descriptor name, workspace.
	        // LinkedHashMap keeps that order.
	        LinkedHashMap propertyValues = new LinkedHashMap();
	        propertyValues.put("repositoryName", pTypeToLock.getRepository().getRepositoryName());
	        propertyValues.put("descriptorName", pTypeToLock.getItemDescriptorName());
	        propertyValues.put("workspace", this.getID());
	    	result = Utils.executeDMLQuery(pAssetLockType, areLockedSQL, propertyValues);
	    	rs = (ResultSet) result.get("resultset");
	    	// COUNT(*) always yields one row. Any count above zero means another workspace holds
	    	// at least one of these locks.
	    	if (rs.next() && rs.getInt(1) > 0) {
	    		return true;
	    	}
	   	} catch (RepositoryException re) {
			throw new VersionException(re);
		} catch (SQLException se) {
			throw new VersionException(se);
		} finally {
			try {
				// The utility returns the connection together with the result set, and both are
				// released here. A failure while closing is logged, not thrown.
				if (result != null) {
					Utils.closeResultSet(pAssetLockType, rs, (Connection) result.get("connection"));
				}
			} catch (SQLException e) {
				if(((ApplicationLogging) pAssetLockType.getRepository()).isLoggingError()) { 
					((ApplicationLogging) pAssetLockType.getRepository()).logError(e);
				}
			}
		}
		return false;
    }
    
    /**
     * This method generates the SQL that looks like:
     * 
     * SELECT COUNT(*) FROM locks_table t1
     *  WHERE t1.repnamecol = ? AND t1.descnamecol = ? AND t1.wscol <> ?
     *    AND t1.repidcol IN
     *        ( SELECT t2.idcol FROM table t2 WHERE t2.wscol = 'wsId' )
     * 
     * @param pAssetLockType the asset lock item descriptor
     * @param pTypeToLock the item type to check
     * @return the SQL statement
     */
	protected String getAreAssetsLockedSQL(
			GSAItemDescriptor pAssetLockType, 
			GSAItemDescriptor pTypeToLock
			) {
		Table assetLockPrimaryTable = pAssetLockType.getPrimaryTable();
		
		GSAPropertyDescriptor repositoryName = pAssetLockType.getGSAPropertyDescriptor("repositoryName");
		GSAPropertyDescriptor descriptorName = pAssetLockType.getGSAPropertyDescriptor("descriptorName");
		GSAPropertyDescriptor repositoryId = pAssetLockType.getGSAPropertyDescriptor("repositoryId");

		GSAPropertyDescriptor workspaceId = pAssetLockType.getGSAPropertyDescriptor("workspace");
		
		Table typeToLockPrimaryTable = pTypeToLock.getPrimaryTable();
		String workspaceIdColumnName = ((VersionRepository) pTypeToLock.getRepository()).getWorkspaceColumnName();
		
		String idForQuery = getConcatIdColumnName(pAssetLockType.getGSARepository(), typeToLockPrimaryTable.getIdColumnNames(), pTypeToLock.getIdSeparator(), "t2");

		StringBuffer selectSql = new StringBuffer();
		selectSql.append("SELECT COUNT(*) \n");
		selectSql.append("  FROM ");
		selectSql.append(assetLockPrimaryTable.getName());
		selectSql.append(" t1 \n");
		selectSql.append(" WHERE t1.");
		selectSql.append(repositoryName.getColumnNames()[0]);
		selectSql.append(" = ? \n");
		selectSql.append("   AND t1.");
		selectSql.append(descriptorName.getColumnNames()[0]);
		selectSql.append(" = ? \n");
		selectSql.append("   AND t1.");
		selectSql.append(workspaceId.getColumnNames()[0]);
		// <> excludes this workspace's own locks, so locks it already holds are not counted as
		// conflicts.
		selectSql.append(" <> ? \n");
		selectSql.append("   AND t1.");
		selectSql.append(repositoryId.getColumnNames()[0]);
		selectSql.append(" \n");
		selectSql.append("    IN ( ");
		
		StringBuffer innerSelectSql = new StringBuffer();
		innerSelectSql.append("SELECT ");
		innerSelectSql.append(idForQuery);
		innerSelectSql.append(" \n");
		innerSelectSql.append("           FROM ");
		innerSelectSql.append(typeToLockPrimaryTable.getName());
		innerSelectSql.append(" t2 \n");
		innerSelectSql.append("          WHERE ");
		innerSelectSql.append("t2.");
		innerSelectSql.append(workspaceIdColumnName);
		innerSelectSql.append(" = '");
		// The workspace ID goes in as a literal, while the other three values are bound.
		innerSelectSql.append(getID());
		innerSelectSql.append("'");
		

		selectSql.append(innerSelectSql.toString());

		selectSql.append(" )"); //careful to get the ) to match the ( above ...
		
		return selectSql.toString();
	}
  
  /**
   * Removes all locks for assets for this workspace.
   *
   */
  public void unlockAllAssets() throws VersionException {
    // This throws once the workspace is checked in, so checkInAll must call it before setting
    // checkedIn.
    if(isCheckedIn()) {
      throw new VersionException(m_messages.format("ERR_UNLOCK_ALL_CHECKED_IN", getName()));
    }

    if(m_versionManager.isLoggingDebug()) {
      m_versionManager.logDebug(m_messages.format("MSG_UNLOCK_ALL_ASSETS", getName()));
    }
    

    RepositoryItemDescriptor desc;

    try {
      desc = mRepository.getItemDescriptor("assetLock");
    } catch (RepositoryException e) {
      throw new VersionException(e);
    }

    //
    //  Try to find a lock with this information.
    //
    RepositoryView view = desc.getRepositoryView();
    QueryBuilder qb = view.getQueryBuilder();

    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = m_versionManager.getTransactionManager();
    boolean shouldRollback = true;

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      QueryExpression wsProp = qb.createPropertyQueryExpression("workspace");
      QueryExpression wsValue = qb.createConstantQueryExpression(getID());
      Query qry = qb.createComparisonQuery(wsProp, wsValue, QueryBuilder.EQUALS);

      // Locks are removed with direct SQL when the version manager is backed
      // by a GSA repository and the lock count reaches the threshold.
      
      Repository vmRep = VersionUtils.unwrapSecuredRepository(getVersionManager().getRepository());
      
      int threshold = getVersionManager().getUnlockAllAssetsOptimizationThresholdCount();
      int lockCount = 0;
      boolean isVersionManagerBackedByGSA = vmRep instanceof GSARepository;
      boolean isThresholdZero = threshold == 0;
      
      // The count query is skipped when the threshold is 0, because the direct SQL is then used
      // regardless of the count.
      if ( !isThresholdZero ) lockCount = view.executeCountQuery(qry);
      
      // Locks are removed one by one when the version manager is not a GSA repository, or when a
      // nonzero threshold is not reached. Example: threshold 500 with 499 locks removes them one
      // by one; 500 or more uses a single DELETE.
      if ( !isVersionManagerBackedByGSA || !(isThresholdZero || lockCount >= threshold)) {
    	  // remove them one by one
    	  RepositoryItem[] locks = view.executeQuery(qry);
    	  // A null result array removes nothing.
    	  for(int i=0;locks!=null&&i<locks.length;i++) {
    		  mRepository.removeItem(locks[i].getRepositoryId(), "assetLock");
    	  }
      }
      else {
    	  // remove locks with optimized SQL
    	  removeLocksDirectSQL();
      }
      // The flag is cleared on both paths, even when no lock rows existed.
      m_item.setPropertyValue("isLocked", Boolean.FALSE);
      mRepository.updateItem(m_item);

      shouldRollback = false;
    }
    catch(RepositoryException e) {
      throw new VersionException(e);
    } catch (TransactionDemarcationException e) {
      throw new VersionException(e);
    } finally {
      try {
        td.end(shouldRollback);
      } catch (TransactionDemarcationException e) {
        if(m_versionManager.isLoggingError()) {
          m_versionManager.logError(m_messages.format("ERR_TRANSACTION_FAILED", e.getMessage()), e);
        }        
      }
    }
  }

  /**
   * Removes locks for this workspace with a single direct SQL delete.
   * 
   * @return the number of locks removed
   * @throws RepositoryException
   */
  int removeLocksDirectSQL() throws RepositoryException {
      VersionManager vm = getVersionManager();
	  if(vm.isLoggingDebug()) {
		  vm.logDebug("removeLocksDirectSQL(" + this + ")");
	  }
	  
	  Repository vmRep = VersionUtils.unwrapSecuredRepository(vm.getRepository());
      if (vmRep instanceof GSARepository) {
    	  GSARepository gsaVMRep = (GSARepository) vmRep;
    	  GSAItemDescriptor itemDescriptor = (GSAItemDescriptor) gsaVMRep.getItemDescriptor("assetLock");
    	  
    	  Connection c = null;
    	  PreparedStatement ps = null;

    	  GSAPropertyDescriptor propertyDescriptor = (GSAPropertyDescriptor) itemDescriptor.getPropertyDescriptor("workspace");
    	  // Deletes every lock row of this workspace in one statement. The ID binds to the single
    	  // ? through the "workspace" map entry.
    	  String sql = ("DELETE FROM " + itemDescriptor.getPrimaryTable().getName() +
    			  " WHERE " + propertyDescriptor.getColumnNames()[0] + " =  ? ");
    	  LinkedHashMap map = new LinkedHashMap();
    	  map.put("workspace", this.getID());
    	  // Number of affected rows, which is 0 when the workspace held no locks.
    	  int updated = Utils.executeDML(itemDescriptor, sql, map);
    	  
    	  return updated;
      }
      else {
          throw new UnsupportedOperationException("This workspace is not backed by a atg.adapter.gsa.GSARepository.");
      }
  }
  
	protected String getBaseItemDescriptorName(VersionManagerURI pURI) throws RepositoryException {
        RepositoryItemDescriptor rid = pURI.getRepositoryItemDescriptor(m_versionManager);
        String descriptorName = rid.getItemDescriptorName();
        // GSA descriptors are replaced by their base descriptor, so all subtypes of one base share
        // a name. Other descriptors keep their own name.
        if (rid instanceof GSAItemDescriptor) {
        	GSAItemDescriptor gid = (GSAItemDescriptor) rid;
        	descriptorName = gid.getBaseDescriptor().getItemDescriptorName();
        }
        return descriptorName;
	}
  /**
   * Returns <code>false</code> if lockAllAssets() has not yet been called.
   * @return true if the Workspace is locked.
   */
  public boolean isLocked() throws VersionException {
    // The isLocked property must hold a non-null Boolean, or this line throws
    // NullPointerException.
    Boolean status = (Boolean) m_item.getPropertyValue("isLocked");
    return status.booleanValue();
  }

  public void setLocked(boolean pLocked) throws VersionException{
    m_item.setPropertyValue("isLocked", (pLocked==true)?Boolean.TRUE:Boolean.FALSE);
    try {
      mRepository.updateItem(m_item);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }
  
  public boolean isEditable() {
    Boolean status = (Boolean) m_item.getPropertyValue("isEditable");
    // A checked-in workspace is never editable, whatever the stored flag says.
    return status.booleanValue() && !isCheckedIn();
  }

  public void setEditable(boolean pEditable) throws VersionException{
    m_item.setPropertyValue("isEditable", (pEditable==true)?Boolean.TRUE:Boolean.FALSE);
    try {
      mRepository.updateItem(m_item);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }
  
  /**
   * Whether the workspace is up to date with regard to the assets it has checked
   * out and all of their underlying versions.
   */
  public boolean isUpToDate() throws VersionException {
    // -1 means "not counted". Counting is skipped when the threshold is 0 or negative.
    int assetVersionCount =
      (getVersionManager().getWorkspaceOptimizationThresholdAssetCount() <= 0) ? -1 : getAllAssetVersionsCount();
    return isUpToDate(assetVersionCount);
  }

  /**
   * Whether the workspace is up to date with regard to the assets it has checked
   * out and all of their underlying versions.
   *
   * @param pAssetVersionCount the asset version count obtained through a
   * previous call to getAllAssetVersionsCount
   */
  public boolean isUpToDate(int pAssetVersionCount)
    throws VersionException
  {
    
    if (isCheckedIn())
      return true;
    
    // At or over the threshold check each repository,
    // otherwise check each working version.

    if (m_versionManager.getWorkspaceOptimizationThresholdAssetCount() == 0
      || pAssetVersionCount >= m_versionManager.getWorkspaceOptimizationThresholdAssetCount()) {
      // Reached when the threshold is 0 or the count meets it. For example, threshold 100 with 150
      // asset versions lands here, while threshold 100 with 40 goes to the per-working-version
      // loop below. A negative threshold with the -1 count also lands here.
      Set reps = getVersionManager().getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      try {
        while (repIter.hasNext()) {        
          RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository) repIter.next());
          if(!rvc.isUpToDate(this)) {
            return false;
          }
        }
      }
      catch (RepositoryException e) {
	throw new VersionException(e);
      }
    }
    else {// below the optimization threshold
      Set workingVersions = getWorkingVersions();
      
      if (workingVersions != null) {
        Iterator wversions = workingVersions.iterator();
        while (wversions.hasNext()) {
          WorkingVersion wv = (WorkingVersion)wversions.next();
          try {
            // Does the repository item support security?
            if (wv.getRepositoryItem() instanceof SecuredRepositoryItem) {
              // Does the currently logged in user have read access?
              SecuredRepositoryItem sri = (SecuredRepositoryItem)wv.getRepositoryItem();
              // An item the caller may not read makes the check fail with an exception instead of
              // being skipped.
              if (sri.hasAccess(StandardAccessRights.READ)) {
                // Yes: Proceed to check if the working version is up to date.
                if (wv.isUpToDate() == false) { 
                  return false;
                }
              } else {
                // No: Throw a security exception.
                throw new RepositorySecurityException(new PermissionDeniedException(StandardAccessRights.READ.getName()));
              }
            } else {
              // If the repository item doesn't support security then
              // attempt to access it directly.
              if (wv.isUpToDate() == false) {
                return false;
              }
            }
          } catch (RepositoryException e) {
	    throw new VersionException(e);
          } catch (atg.security.SecurityException e) {
            throw new VersionException(e);
          }
        } // end of while()
      }      
    }
    
    return true;
  } // end of isUpToDate()


  /**
   * Checks if the given asset is checked out in this workspace.
   *
   * @param pAsset the asset
   * @return a boolean flag
   * @throws VersionException if a RepositoryException occurs
   */
  public boolean isCheckedOut(Asset pAsset) throws VersionException
  {
    return isCheckedOut( pAsset.getURI(), false );
  }

  /**
   * Checks if the given asset is checked out in this workspace.
   *
   * @param pAsset the asset
   * @param pCheckCache a boolean flag which if true means to only
   * look in the item's cache for the checked out status
   * @return a boolean flag
   * @throws VersionException if a RepositoryException occurs
   */
  public boolean isCheckedOut(Asset pAsset, boolean pCheckCache) throws VersionException
  {
    return isCheckedOut( pAsset.getURI(), pCheckCache );
  }

  /**
   * Checks if the given asset is checked out in this workspace.
   *
   * @param pURI a VersionManagerURI for the asset
   * @return a boolean flag
   * @throws VersionException if a RepositoryException occurs
   */
  public boolean isCheckedOut(VersionManagerURI pURI) throws VersionException
  {
    return isCheckedOut( pURI, false );
  }

  /**
   * Checks if the given asset is checked out in this workspace.
   *
   * @param pURI a VersionManagerURI for the asset
   * @param pCheckCache a boolean flag which if true means to only
   * look in the item's cache for the checked out status
   * @return a boolean flag
   * @throws VersionException if a RepositoryException occurs
   */
  public boolean isCheckedOut(VersionManagerURI pURI, boolean pCheckCache) throws VersionException
  {
    if(m_versionManager.isLoggingDebug()) 
    {
      m_versionManager.logDebug("isCheckedOut(): " + pURI);
    }

    // Parts 1 to 3 are read as repository name, descriptor and ID, whatever the URI type.
    String repositoryName = pURI.getURIPart(1);
    String itemDescriptorName = pURI.getURIPart(2);
    String repositoryId = pURI.getURIPart(3);
    
    boolean isCheckedOut = false;
    
    try
    {
      RepositoryVersionContainer rvc = m_versionManager.getVersionedRepository(repositoryName);

      // An unknown repository name means the asset is not checked out, not an error.
      if(rvc == null)
        return false;

      isCheckedOut = rvc.isCheckedOut(repositoryId, itemDescriptorName, this, pCheckCache );
    }
    catch (RepositoryException e)
    {
      throw new VersionException(m_messages.format("ERR_REPOSITORY_METHOD_FAILED", e.getMessage()), e);
    }

    return isCheckedOut;
  }

  /*----------------*
   * Informational Accessors *
   *----------------*/

  /**
   * Check if this Workspace equals another Workspace.  The workspaces are
   * equal when their ID properties match.
   * @param other the other workspace to test
   * @return true if this Workspace is equal to the other, false otherwise
   */
  public boolean equals(Object other) {

    // Equal to any Workspace with the same ID, whatever its implementation class.
    if (other instanceof Workspace) {
      String otherID = ((Workspace)other).getID();
      if (getID().equals(otherID))
        return true;    // they are equal
    }
    return false;
  }

   /**
    * Convert a collection that is a mix of AssetVersions or Assets
    * into a collection (set) of WorkingVersions.
    **/
   private Collection getWorkingVersions(Collection assets) throws VersionException {
     // Elements may be Assets or AssetVersions. Those with no working version in this workspace
     // are left out, so the result can be smaller than the input.
     Collection returnSet = new HashSet();
     
     Iterator inputIter = assets.iterator();
     while (inputIter.hasNext()) {
       Object element = inputIter.next();
       Asset asset = null;
       if (element instanceof AssetVersion) {
         asset = ((AssetVersion)element).getAsset();         
       } 
       else if(element instanceof Asset) {
         asset = (Asset)element;
       }
       WorkingVersion wv = getWorkingVersion(asset);
       if (wv!=null)
         returnSet.add(wv);
     }
     return returnSet;
   }
  
  /** 
   * Is this AssetVersion deleted on the parent development line?
   * Also returns true if the item does not exist on the parent.
   */
  private boolean isDeletedOnParentBranch(WorkingVersion pVersion) throws VersionException {
    Branch parent = pVersion.getWorkspace().getParentBranch();
    Asset asset = pVersion.getAsset();
    AssetVersion current = asset.getVersion(parent);
    // An asset with no version on the parent counts as deleted there.
    if(current!=null&&!current.isDeleted()) {
      return false;
    }
    return true;
  }

  /**
   * Verify that the deleted assets being reverted don't require other
   * deleted assets that are not reverted with them.
   * 
   * @param pWorkingVersions a Collection of WorkingVersions being reverted
   * @throws VersionException if one of the assets has a required property
   * that only refers to deleted assets
   */
  private void verifyRevertDeletions(Collection pWorkingVersions)
      throws VersionException {
    // Deleted-item filtering is switched off so references to deleted items can be read. The
    // previous setting is restored in finally, even on failure.
    boolean previousFilterDeletes = VersionRepository.getFilterDeleted();

    try {
      VersionRepository.setFilterDeleted(false);

      Iterator inputIter = pWorkingVersions.iterator();

      // Iterate through the list of working versions being reverted
      while (inputIter.hasNext()) {
        // Only deleted working versions are examined; all others pass.
        WorkingVersion wv = (WorkingVersion) inputIter.next();

        // Only process non null working versions which have been marked as
        // deleted
        if ((wv != null) && (wv.isDeleted())) {
          // This is the item that we are reverting
          RepositoryItem item = wv.getRepositoryItem();

          // Get the item descriptor for the item
          RepositoryItemDescriptor desc = item.getItemDescriptor();

          // Get the property descriptors
          DynamicPropertyDescriptor[] props = desc.getPropertyDescriptors();

          // Iterate through the property descriptors
          for (int i = 0; i < props.length; i++) {
            // We only care about required properties
            if (props[i].isRequired()) {
              // if it is a singular property we encounter then lets handle
              // it
              if ((props[i].getPropertyType() != null)
                  && (RepositoryItem.class.isAssignableFrom(props[i].getPropertyType()))) {

                // Single-valued required reference: the revert is blocked when the referenced
                // item's working version here is deleted and is not being reverted along with it.
                RepositoryItem refItem = (RepositoryItem) item
                    .getPropertyValue(props[i].getName());

                if (refItem != null) {
                  Asset asset = m_versionManager.getAsset(refItem);
                  WorkingVersion workingVersion = getWorkingVersion(asset);
                  if (workingVersion != null && workingVersion.isDeleted()
                      && !(pWorkingVersions.contains(workingVersion))) {
                    throw new VersionException(
                        m_messages.format(
                            "ERR_CANNOT_REVERT_DELETE_REQUIRED_SINGULAR",
                            item.getItemDisplayName(), refItem
                                .getItemDisplayName(), props[i].getName()));
                  }
                }
              }

              // if it is a multi-valued property we encounter then lets handle
              // it
              if ((props[i].getComponentPropertyType() != null)
                  && (RepositoryItem.class.isAssignableFrom(props[i]
                      .getComponentPropertyType()))) {

                // Multi-valued required reference, normalized to a Collection: Lists and Sets are
                // copied, arrays are wrapped, and Maps are reduced to their values.
                Object value = item.getPropertyValue(props[i].getName());

                // If the value is null just ignore it
                if (value == null) {
                  continue;
                }

                // Copy the value into a collection of referenced items
                if (value instanceof List) {
                  value = new ArrayList((List) value);
                }
                if (value instanceof Object[]) {
                  // convert the array to a list
                  value = Arrays.asList((Object[]) value);
                }
                if (value instanceof Set) {
                  value = new HashSet((Set) value);
                }
                if (value instanceof Map) {
                  // use the map's values
                  HashMap tmpValue = new HashMap((Map) value);
                  value = tmpValue.values();
                }

                // If there is at least one item then make sure that not all
                // of them are marked for deletion.
                if (((Collection) value).size() != 0) {
                  // The revert is blocked only when every non-null element is a deleted working
                  // version outside the revert set. One element that is not deleted in the current
                  // development line, or that has no such working version, allows it.
                  Iterator iter = ((Collection) value).iterator();
                  List refList = new ArrayList();

                  // set when a referenced item is found that does not
                  // block the revert.
                  boolean foundException = false;

                  // Iterate through each element
                  while (iter.hasNext()) {
                    RepositoryItem refItem = (RepositoryItem) iter.next();
                    if (refItem != null) {
                      Asset asset = m_versionManager.getAsset(refItem);
                      if (asset != null
                          && !asset.isDeleted(WorkingContext
                              .getCurrentDevelopmentLine())) {
                        foundException = true;
                        break;
                      }
                      WorkingVersion workingVersion = getWorkingVersion(asset);

                      if (workingVersion != null
                          && workingVersion.isDeleted()
                          && !(pWorkingVersions.contains(workingVersion))) {
                        refList.add(workingVersion);
                      }
                      else {
                        foundException = true;
                        break;
                      }
                    }
                  }

                  // All referenced items are deleted, so the revert is not allowed.
                  if (foundException == false) {
                    // Also reached when every element is null, in which case the message lists no
                    // names.
                    throw new VersionException(m_messages.format(
                        "ERR_CANNOT_REVERT_DELETE_REQUIRED", item
                            .getItemDisplayName(), displayNames(refList),
                        props[i].getName()));
                  }
                }
              }
            }
          }
        }
      }
    } catch (RepositoryException e) {
      throw new VersionException(e);
    } finally {
      VersionRepository.setFilterDeleted(previousFilterDeletes);
    }
  }

  /** 
   * Find the working versions that have non-null required references 
   * to this AssetVersion. Checks all items with working versions.
   * @param pItem  a RepositoryItem in this workspace
   * @return A Collection of WorkingVersions of items that reference this asset.
   */
  private Collection findWorkingVersionsWithRequiredReferencesToItem(RepositoryItem pItem) throws VersionException {
    // This method does not push a development line itself. The revert methods call it with this
    // workspace already pushed.
    try {
      Collection returnSet = new HashSet();
      List itemList = atg.adapter.util.RepositoryUtils.getItemsWithRequiredReference(pItem);
      // The HashSet drops duplicate referrers.
      HashSet itemSet = new HashSet();
      if(itemList!= null) itemSet.addAll(itemList);
      Iterator iter = itemSet.iterator();
      while (iter.hasNext()) {
        RepositoryItem item = (RepositoryItem) iter.next();
        Asset asset = m_versionManager.getAsset(item);
        // We need to get the Asset in the context of this branch/workspace
        WorkingVersion workingVersion = getWorkingVersion(asset);
        if (workingVersion != null) {
          returnSet.add(workingVersion);
        }
      }
      return returnSet;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /**
   * Find the working versions that have non-null references 
   * to this AssetVersion. Checks all items with working versions.
   * @param pItem  a RepositoryItem in this workspace
   * @return A Collection of WorkingVersions of items that reference this asset.
   */
  public Collection findWorkingVersionsWithReferencesToItem(RepositoryItem pItem)
    throws VersionException {
    try {
  	  // A null item gives an immutable empty list.
  	  if (pItem == null) return Collections.EMPTY_LIST;
  	  
      Collection returnSet = new HashSet();

      HashSet itemSet = new HashSet();
    
      try {
        // The reference lookup runs with this workspace as the current development line, which is
        // popped in finally.
        WorkingContext.pushDevelopmentLine(this);
        
        List itemList = atg.adapter.util.RepositoryUtils.getItemsWithReference(pItem);
        if (itemList != null) {
          itemSet.addAll(itemList);
        }
    
        Iterator iter = itemSet.iterator();
        while (iter.hasNext()) {
          RepositoryItem item = (RepositoryItem) iter.next();
          Asset asset = m_versionManager.getAsset(item);
          // We need to get the Asset in the context of this branch/workspace
          WorkingVersion workingVersion = getWorkingVersion(asset);
          if (workingVersion != null) {
            returnSet.add(workingVersion);
          }
        }
      }
      finally {
        WorkingContext.popDevelopmentLine();
      }
      
      return returnSet;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }


  //----------------------
  // Private Methods
  //----------------------


  /**
   * Convert a collection of AssetVersions to a collection of strings
   * with the item display names.
   */
  private Collection displayNames(Collection pItemsRequiringUs)
    throws RepositoryException, VersionException {
    List returnList = new ArrayList();

    Iterator iter = pItemsRequiringUs.iterator();
    while (iter.hasNext()) {
      // AssetVersion or WorkingVersion
      AssetVersion element = (AssetVersion) iter.next();
      // Each element must be an AssetVersion, which includes WorkingVersions. Names keep the
      // iteration order of the input.
      returnList.add(element.getRepositoryItem().getItemDisplayName());
    }
    return returnList;
  }

  public String toString() {
    return m_item.toString();
  }


  // Compares working versions by repository ID only.
  protected class WorkingVersionComparator implements Comparator < WorkingVersion > {
    /**
     * Repository IDs are compared as strings, so "10" sorts before "9". Items from different
     * repositories with the same ID compare equal.
     */
    public int compare(WorkingVersion o1, WorkingVersion o2) {
      String id1 = o1.getURI().getRepositoryID();
      String id2 = o2.getURI().getRepositoryID();
      return id1.compareTo(id2);
    }
  }


}
