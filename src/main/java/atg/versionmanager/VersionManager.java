/*
 * Fronts a set of pluggable factories for assets, asset versions, branches, development lines,
 * snapshots and workspaces, as a Nucleus service. Most lookups go straight to those factories,
 * while branch creation and removal run inside a transaction that holds a read lock on the global
 * asset edit lock. It also keeps the configured versioned repositories and versioned virtual file
 * systems as name-to-Nucleus-path maps, and builds resolved sets and reverse maps from them lazily
 * on first use, caching the results. doStartService hands each factory a reference back to this
 * manager, creates the "main" branch when it is absent, and re-keys the repository map by each
 * repository's own name. Version events go to registered listeners and, when enabled, out as
 * checkin or checkout messages; locks come from a client lock manager and are tied to the current
 * transaction so they are released when it ends.
 */
package atg.versionmanager;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.content.ContentRepository;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.LockReleaser;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionEventSource;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.exceptions.VersionRuntimeException;
import atg.versionmanager.factories.AssetFactory;
import atg.versionmanager.factories.AssetVersionFactory;
import atg.versionmanager.factories.BranchFactory;
import atg.versionmanager.factories.DevelopmentLineFactory;
import atg.versionmanager.factories.SnapshotFactory;
import atg.versionmanager.factories.WorkspaceFactory;
import atg.versionmanager.impl.RemoveBranchResultImpl;
import atg.versionmanager.messaging.CheckinMessage;
import atg.versionmanager.messaging.CheckoutMessage;
import atg.versionmanager.messaging.MessageSender;
import atg.versionmanager.messaging.VMMessage;
import atg.versionmanager.util.Messages;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

public class VersionManager extends GenericService implements AssetFactory, AssetVersionFactory,
                                                             BranchFactory, 
                                                             DevelopmentLineFactory, 
                                                             SnapshotFactory,
                                                             WorkspaceFactory,
                                                             VersionEventSource,
                                                             Serializable,
                                                             Constants {

    /**
     * Configuration flag exposed as the enableProtectivePurge property; it is on by default.
     */
    boolean mEnableProtectivePurge=true;
    public boolean isEnableProtectivePurge() {
        return mEnableProtectivePurge;
    }
    public void setEnableProtectivePurge(boolean pEnableProtectivePurge) {
        mEnableProtectivePurge = pEnableProtectivePurge;
    }
  
  /**
   * CVS file header information.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/VersionManager.java#2 $$Change: 651448 $";

    // Subcomponents which do the bulk of the work of the Version Manager
    private AssetFactory m_assetFactory;
    /**
     * Each factory field can be replaced only before the service starts, because the setters below
     * ignore calls once m_initialized is true.
     */
    private BranchFactory m_branchFactory;
    private DevelopmentLineFactory m_developmentLineFactory;
    private SnapshotFactory m_snapshotFactory;
    private AssetVersionFactory m_assetVersionFactory;
    private WorkspaceFactory m_workspaceFactory;

    // Messaging 
    private MessageSender m_sender;

    /**
     * These flags decide whether fireVersionEvent builds and sends checkout and checkin messages;
     * both default to false, and nothing is sent without a message sender.
     */
    private boolean m_sendCheckoutEvents;
    private boolean m_sendCheckinEvents;

    // Version Manager's repository
    private MutableRepository m_versionManagerRepository;

    // Map of repository names to Nucleus paths
    private Map m_versionedRepositories = new HashMap(11);
    // Map of wrapped repository names to wrapped repository Nucleus paths
    private Map m_wrappedVersionedRepositories = new HashMap(11);
    // Map of wrapped repository Nucleus paths to secured repository Nucleus paths
    private Map m_wrappedToSecuredRepositoryMapping = new HashMap(11);

    /**
     * These are resolved service sets built lazily from the name-to-path maps. They are transient
     * and every getter tests for null, so an instance that has lost them rebuilds them on first
     * access.
     */
    private transient Set m_versionedRepositoriesSet;
    /**
     * Holds the versioned repositories minus those backing a versioned virtual file system;
     * getVersionedRepositoriesOnlySet builds it.
     */
    private transient Set m_versionedRepositoriesOnlySet;
    /**
     * Holds the content repositories of the versioned virtual file systems, built by
     * getVVFSVersionedRepositories.
     */
    private transient Set m_VVFSVersionedRepositoriesSet;

    /**
     * Maps virtual file system names to Nucleus paths; it may be null, and unlike the repository
     * map its setter is not blocked after start.
     */
    private Map m_versionedVirtualFileSystems;
    private transient Set m_versionedVirtualFileSystemsSet;

    // Lazily built lookup maps
    private transient Map m_reverseRepositoryMap;
    /**
     * Maps a virtual file system's Nucleus path back to its configured name; setUpReverseMaps
     * builds it together with m_reverseRepositoryMap.
     */
    private transient Map m_reverseVirtualFileSystemMap;
    /**
     * Keys have the form "repositoryPath:itemDescriptorName" and values are VFS Nucleus paths; the
     * map is built on the first call to getVFSNameByItemDescriptor.
     */
    private transient Map mRepositoryToVFSMap;

    /**
     * doStartService sets this and doStopService clears it; while it is true, the factory and
     * repository-map setters do nothing.
     */
    private boolean m_initialized = false;

    /**
     * Caches the URI built by getURI.
     */
    private VersionManagerURI m_uri;

    /**
     * Holds the listeners notified by fireVersionEvent, wrapped so that each add, remove and
     * isEmpty call is synchronized.
     */
    private transient List m_listeners = Collections.synchronizedList(new LinkedList());

  //---------
  // constants
  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";
  /**
   * A single formatter shared by all instances turns resource keys into the exception and log
   * messages used throughout.
   */
  private static Messages m_formatter = new Messages(RESOURCE_BUNDLE_NAME);

  //-------------------------------------
  //-------------------------------------
  //-------------------------------------
  public VersionManager() {
  }

  //-------------------------------------
  // Implementation of VersionManager interface
  //-------------------------------------

  //---- AssetFactory
  public VersionManagerURI getURI() {
    if (m_uri == null) {
      m_uri = VersionManagerURI.getURI(-1, "atgvm://" + getName());
    }

    return m_uri;
  }

  /**
   * The asset lookups below forward straight to the asset factory installed before start and add
   * no transaction or locking of their own.
   */
  public Workspace lockedBy(VersionManagerURI assetURI) throws VersionException {
    return m_assetFactory.lockedBy(assetURI);
  }

  public Set lockedBy(Set assets) throws VersionException {
    return m_assetFactory.lockedBy(assets);
  }

  public Asset getAsset(VersionManagerURI id) {
    return m_assetFactory.getAsset(id);
  }

  public Asset getAsset(RepositoryItem item) throws VersionException {
    return m_assetFactory.getAsset(item);
  }

  public Asset getAsset(RepositoryVirtualFile file) throws VersionException {
    return m_assetFactory.getAsset(file);
  }

  public Set getAssets(VersionManagerURI prefix) throws VersionException {
    return m_assetFactory.getAssets(prefix);
  }

  public Set getAssets(VersionManagerURI prefix, int whichOnes) throws VersionException {
    return m_assetFactory.getAssets(prefix, whichOnes);
  }

  //---- AssetVersionFactory
  public AssetVersion getAssetVersion(VersionManagerURI assetuid, VersionManagerURI devlineID) throws VersionException {
    // The asset version lookups forward to m_assetVersionFactory unchanged.
    return m_assetVersionFactory.getAssetVersion(assetuid, devlineID);
  }

  public AssetVersion getAssetVersion(Asset asset, VersionManagerURI devlineID) throws VersionException {
    return m_assetVersionFactory.getAssetVersion(asset, devlineID);
  }

  public AssetVersion getAssetVersion(Asset asset, DevelopmentLine devline) throws VersionException {
    return m_assetVersionFactory.getAssetVersion(asset, devline);
  }

  public AssetVersion getAssetVersion(VersionManagerURI versionuid) throws VersionException {
    return m_assetVersionFactory.getAssetVersion(versionuid);
  }

  public AssetVersion getAssetVersion(Asset asset) throws VersionException {
    return m_assetVersionFactory.getAssetVersion(asset);
  }

  public Set getCurrentAssetVersions(VersionManagerURI devlineuid) throws VersionException {
    return m_assetVersionFactory.getCurrentAssetVersions(devlineuid);
  }

  public Set getCurrentAssetVersions(VersionManagerURI devlineuid, int whichOnes)
    throws VersionException {
    return m_assetVersionFactory.getCurrentAssetVersions(devlineuid, whichOnes);
  }

  //---- BranchFactory
  public Branch createBranch(VersionManagerURI id, Branch parent) throws VersionException {
    // Runs the factory call inside a transaction that also holds a read lock on the global asset
    // edit lock, so creation waits up to the fixed read timeout while a writer holds that lock.
    Branch branch = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
        
    try {
      td.begin(getTransactionManager());
      // The read lock is registered with the transaction through a LockReleaser in acquireLock, so
      // it is let go when td.end runs rather than at an explicit release.
      acquireGlobalAssetEditLock(false);
      branch = m_branchFactory.createBranch(id, parent);
      // success is set only after the factory returns, so any exception, checked or not, reaches
      // td.end(true) and rolls the transaction back.
      success = true;
    } catch (TimeExceededException e) {
      // A lock wait that runs out becomes a VersionException carrying the formatted message only.
      throw new VersionException(m_formatter.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch(TransactionDemarcationException e) {
      if (isLoggingError()) logError("ERR_CREATE_BRANCH", e);
      throw new VersionException(e);
    } finally {
      try {
        // If end itself fails, the failure is only logged, so it does not replace an exception
        // already on its way out of the try block.
        td.end(!success);
      } catch(TransactionDemarcationException e) {
        if (isLoggingError()) logError(e);
      }
    }

    return branch;
  }

  /**
   * Applies the same transaction and edit-lock handling as the URI overload; doStartService uses
   * this form to create the main branch.
   */
  public Branch createBranch(String name, Branch parent) throws VersionException {
    Branch branch = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;

    try {
      td.begin(getTransactionManager());
      acquireGlobalAssetEditLock(false);
      branch = m_branchFactory.createBranch(name, parent);
      success = true;
    } catch (TimeExceededException e) {
      throw new VersionException(m_formatter.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch(TransactionDemarcationException e) {
      if (isLoggingError()) logError("ERR_CREATE_BRANCH", e);
      throw new VersionException(e);
    } finally {
      try {
        td.end(!success);
      } catch(TransactionDemarcationException e) {
        if (isLoggingError()) logError(e);
      }
    }

    return branch;
  }

  /**
   * The branch lookups go straight to the branch factory without a transaction or the edit lock.
   */
  public Branch getMainBranch() throws VersionException {
    return m_branchFactory.getMainBranch();
  }

  public Branch getBranch(VersionManagerURI id) throws VersionException {
    return m_branchFactory.getBranch(id);
  }

  public Branch getBranchByName(String name) throws VersionException {
    return m_branchFactory.getBranchByName(name);
  }

  public Branch getBranchByID(String id) throws VersionException {
    return m_branchFactory.getBranchByID(id);
  }

  public Set getBranches() {
    return m_branchFactory.getBranches();
  }

  public Set getBranchesByParent(Branch parent) throws VersionException
  {
    return m_branchFactory.getBranchesByParent(parent);
  }

  //---- DevelopmentLineFactory
  public Set getAllLines() {
    // The development line lookups forward to m_developmentLineFactory unchanged.
    return m_developmentLineFactory.getAllLines();
  }

  public DevelopmentLine getLine(VersionManagerURI id) throws VersionException {
    return m_developmentLineFactory.getLine(id);
  }

  public DevelopmentLine getLineByName(String name) throws VersionException {
    return m_developmentLineFactory.getLineByName(name);
  }

  public DevelopmentLine getLineByID(String id) throws VersionException {
    return m_developmentLineFactory.getLineByID(id);
  }

  //---- SnapshotFactory
  public Snapshot createSnapshot(VersionManagerURI id) throws VersionException {
    // Unlike createBranch, snapshot creation here adds no transaction or edit lock of its own.
    return m_snapshotFactory.createSnapshot(id);
  }

  public Snapshot createSnapshot(VersionManagerURI id, Branch parent)
    throws VersionException
  {
    return m_snapshotFactory.createSnapshot(id, parent);
  }

  public Snapshot createSnapshot(String name) throws VersionException {
    return m_snapshotFactory.createSnapshot(name);
  }

  public Snapshot createSnapshot(String name, Branch parent, Timestamp time) throws VersionException {
    return m_snapshotFactory.createSnapshot(name, parent, time);
  }

  public Snapshot createSnapshot(String name, Branch parent) throws VersionException {
    return m_snapshotFactory.createSnapshot(name, parent);
  }

  public Set getSnapshots() {
    return m_snapshotFactory.getSnapshots();
  }

  public Snapshot getSnapshot(VersionManagerURI uri) throws VersionException {
    return m_snapshotFactory.getSnapshot(uri);
  }

  public Snapshot getSnapshotByName(String name) throws VersionException {
    return m_snapshotFactory.getSnapshotByName(name);
  }

  public Snapshot getSnapshotByID(String id) throws VersionException {
    return m_snapshotFactory.getSnapshotByID(id);
  }

  public Set getSnapshotsByParent(Branch branch) throws VersionException {
    return m_snapshotFactory.getSnapshotsByParent(branch);
  }

  //---- WorkspaceFactory
  public Workspace createWorkspace(VersionManagerURI id, Branch parent) throws VersionException {
    // The workspace creation and lookups forward to m_workspaceFactory without a transaction or
    // lock of their own.
    return m_workspaceFactory.createWorkspace(id, parent);
  }

  public Workspace createWorkspace(String name, Branch parent) throws VersionException {
    return m_workspaceFactory.createWorkspace(name, parent);
  }

  public Set getWorkspaces() {
    return m_workspaceFactory.getWorkspaces();
  }

  public Workspace getWorkspace(VersionManagerURI id) throws VersionException {
    return m_workspaceFactory.getWorkspace(id);
  }

  public Workspace getWorkspaceByName(String name) throws VersionException {
    return m_workspaceFactory.getWorkspaceByName(name);
  }

  public Set getWorkspacesCheckedInSince(long time) throws VersionException {
    return m_workspaceFactory.getWorkspacesCheckedInSince(time);
  }

  public Workspace getWorkspaceByID(String uniqueid) throws VersionException {
    return m_workspaceFactory.getWorkspaceByID(uniqueid);
  }

  public Set getWorkspacesByParent(Branch parent) throws VersionException {
    return m_workspaceFactory.getWorkspacesByParent(parent);
  }

  public Set getActiveWorkspaces() throws VersionException {
    return m_workspaceFactory.getActiveWorkspaces();
  }

  //-------------------------------------
  // Other Version Manager interface methods
  //-------------------------------------
  public RepositoryVersionContainer findVersionContainer(Repository pRepository)
  {
    // Returns the argument itself when it already implements RepositoryVersionContainer. Otherwise
    // it throws, building the message from the argument's absolute name, so a null argument or one
    // that is not a GenericService fails while that message is being built.
    if (pRepository instanceof RepositoryVersionContainer) {
      return (RepositoryVersionContainer) pRepository;
    } 
    throw new RuntimeException(m_formatter.format("MSG_NEED_SECURE_VERSION_REP", ((GenericService)pRepository).getAbsoluteName()));
  }

  public void removeSnapshot(Snapshot snapshot) throws VersionException
  {
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_REMOVE_SNAPSHOT", snapshot.getName()));
    // Any branch whose parent line equals this snapshot blocks removal; this is checked before a
    // transaction starts, so a refusal changes nothing.
    Collection branches = getBranches();
    Iterator branchIter = branches.iterator();
    while (branchIter.hasNext()) {
      Branch branch = (Branch) branchIter.next();
      if (snapshot.equals(branch.getParentLine())) {
        throw new VersionException(m_formatter.format("ERR_REMOVE_SNAPSHOT_USED_BY_BRANCH", branch.getName()));
      }
    }

    // Delete from each repository
    Set reps = getVersionedRepositoriesSet();

    Iterator iter = reps.iterator();

    // Every versioned repository and the Version Manager repository are changed under one
    // demarcation, so td.end(true) after any failure rolls back the removals made so far.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;

    try {
      td.begin(getTransactionManager());
      while (iter.hasNext()) {
        RepositoryVersionContainer rep = (RepositoryVersionContainer)iter.next();
        if (isLoggingDebug()) logDebug(m_formatter.format("MSG_REMOVE_SNAPSHOT_REP", ((GenericService)rep).getAbsoluteName()));
        // Each repository in the resolved set is cast directly and asked to drop its data for the
        // snapshot before the snapshot item itself is deleted.
        rep.removeSnapshot(snapshot);
      }
        
      // Delete Snapshot in Version Manager repository
      m_versionManagerRepository.removeItem(snapshot.getID(), "snapshot");

      success = true;
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(m_formatter.format("ERR_REMOVE_SNAPSHOT_FAILED"), e);
      success = false;
      throw new VersionException(e);
    } catch(TransactionDemarcationException e) {
      if (isLoggingError()) logError("ERR_REMOVE_SNAPSHOT_FAILED", e);
      success = false;
      throw new VersionException(e);
    } finally {
      try {
        td.end(!success);
      } catch(TransactionDemarcationException e) {
        if (isLoggingError()) logError(e);
      }
    }
  }

  /**
   * This overload is a real removal, not a dry run.
   */
  public RemoveBranchResult removeBranch(Branch branch) throws VersionException {
      return removeBranch(branch, false);
  }

  /*
   * Removes the branch from every versioned repository. On a dry run only the
   * counts are collected; otherwise the branch's workspaces, the branch item and
   * a parent snapshot are removed from the Version Manager repository as well.
   */
  public RemoveBranchResult removeBranch(Branch branch, boolean pDryRun) throws VersionException {

    if (branch == null) {
      throw new VersionException(new IllegalArgumentException(m_formatter.format("ERR_NULL_BRANCH")));
    }
    // The main branch is recognised by its name "main", the same name doStartService creates, and
    // it can never be removed.
    if ("main".equals(branch.getName())) {
        throw new VersionException(m_formatter.format("ERR_REMOVE_BRANCH_IS_MAIN")); 
    }
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_REMOVE_BRANCH", branch.getName()));
    // The result starts with the branch's ID, name and dry-run flag, and per-repository data is
    // added in the loop below.
    RemoveBranchResultImpl result = new RemoveBranchResultImpl(branch.getID(), branch.getName(), pDryRun);
       
    // A child branch or snapshot blocks removal, and this check runs before the transaction, even
    // on a dry run. Workspace children are allowed and are deleted later on a real run.
    Collection children = branch.getChildLines();
    Iterator childIter = children.iterator();
    while (childIter.hasNext()) {
      DevelopmentLine child = (DevelopmentLine) childIter.next();
      if (child instanceof Branch || child instanceof Snapshot) {
        throw new VersionException(m_formatter.format("ERR_REMOVE_BRANCH_CHILDREN", branch.getName()));
      }
    }
        
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;

    try {
      td.begin(getTransactionManager());
      // Takes the same read lock on the global asset edit lock that createBranch uses, held until
      // the transaction ends.
      acquireGlobalAssetEditLock(false);

      // Delete from each repository
      Set reps = getVersionedRepositoriesSet();

      Iterator repIter = reps.iterator();
      while (repIter.hasNext()) {
        // findVersionContainer throws a RuntimeException for an entry that is not a
        // RepositoryVersionContainer; that exception passes through the catches below and still
        // causes a rollback.
        RepositoryVersionContainer rvc = findVersionContainer((Repository)repIter.next());
        // pDryRun is passed through so each repository decides whether to delete, and the returned
        // map is recorded in the result against that repository.
        Map typeToCount = rvc.removeBranch(branch, pDryRun);
        result.addRemoveBranchCount(rvc, typeToCount);
      }

      // Only a real run touches the Version Manager repository; a dry run reaches success = true
      // and ends a transaction in which this method made no changes here.
      if (!pDryRun) {
          // Remove all children (workspaces)
          childIter = children.iterator();
          while (childIter.hasNext()) {
            DevelopmentLine child = (DevelopmentLine) childIter.next();
            if (child instanceof Workspace) {
              if (isLoggingDebug()) logDebug(m_formatter.format("MSG_REMOVE_WORKSPACE", child.getName()));
              // Remove all references from other workspaces
              RepositoryUtils.removeReferencesToItem(m_versionManagerRepository.getItem(child.getID(), "workspace"));
              m_versionManagerRepository.removeItem(child.getID(), "workspace");
            }
          }

          // Delete branch item
          RepositoryUtils.removeReferencesToItem(m_versionManagerRepository.getItem(branch.getID(), "branch"));
          m_versionManagerRepository.removeItem(branch.getID(), "branch");

          // Delete snapshot
          DevelopmentLine parent = branch.getParentLine();
          // A branch created from a snapshot takes that snapshot with it, while a branch whose
          // parent is another branch leaves the parent in place.
          if (parent instanceof Snapshot) {
            if (isLoggingDebug()) logDebug(m_formatter.format("MSG_REMOVE_SNAPSHOT", parent.getName()));
            RepositoryUtils.removeReferencesToItem(m_versionManagerRepository.getItem(parent.getID(), "snapshot"));
            m_versionManagerRepository.removeItem(parent.getID(), "snapshot");
          }
      }
      success = true;
    } catch (RepositoryException e) {
      // Repository errors become a VersionException that keeps the original exception as its
      // cause.
      throw new VersionException(m_formatter.format("ERR_REMOVE_BRANCH"), e);
    } catch (TimeExceededException e) {
      throw new VersionException(m_formatter.format("ERR_CANT_GET_ASSET_EDIT_LOCK"));
    } catch(TransactionDemarcationException e) {
      if (isLoggingError()) logError("ERR_REMOVE_BRANCH", e);
      throw new VersionException(e);
    } finally {
      try {
        td.end(!success);
      } catch(TransactionDemarcationException e) {
        if (isLoggingError()) logError(e);
      }
    }
        
    // The same result object is returned for dry and real runs; only the flag it was built with
    // tells them apart.
    return result;
  }
  
  public PurgeResult purge(Branch branch, long pExpirationTime)
    throws VersionException {
      // The shorter purge overloads default to a real run and to an empty collection of ignorable
      // child branches.
      return purge (branch, pExpirationTime, false );
  }
  public PurgeResult purge(Branch branch, long pExpirationTime, boolean pDryRun)
      throws VersionException {
      return purge (branch, pExpirationTime, pDryRun, Collections.EMPTY_LIST );
  }
  public PurgeResult purge(Branch branch,
                           long pExpirationTime,
                           boolean pDryRun,
                           Collection pIgnorableChildBranches)
      throws VersionException {
    if (branch == null) {
      throw new VersionException(new IllegalArgumentException(m_formatter.format("ERR_NULL_BRANCH")));
    }
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_PURGE_BRANCH", branch.getName()));
    
    // All purge work is done by the branch itself; this method only checks for null and logs, and
    // adds no transaction or lock.
    return branch.purge(pExpirationTime, pDryRun, pIgnorableChildBranches );
  }

  //-------------------------------------
  public int getCountOfAllAssetVersions() throws VersionException
  {
    // Sums per-repository counts over every versioned repository. A secured wrapper is first
    // unwrapped to the repository it guards, which is then cast directly. The total is an int, so
    // a sum above Integer.MAX_VALUE wraps around.
    try {
      Set reps = getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      int count = 0;
      while (repIter.hasNext()) {
        Repository rep = (Repository)repIter.next();
        if (rep instanceof GenericSecuredRepository) { 
          rep = ((GenericSecuredRepository)rep).getRepository();
        }
        RepositoryVersionContainer rvc = (RepositoryVersionContainer)rep;
        count += rvc.getCountOfAllAssetVersions();
      }   

      return count;
    } catch (RepositoryException ex) {
      throw new VersionException(m_formatter.format("ERR_COUNT_ALL_ASSET_VERSIONS"), ex);
    }
  }

  /**
   * Counts assets the same way getCountOfAllAssetVersions counts versions, including the
   * unwrapping of secured wrappers and the int sum.
   */
  public int getCountOfAllAssets() throws VersionException
  {
    try {
      Set reps = getVersionedRepositoriesSet();
      Iterator repIter = reps.iterator();
      int count = 0;
      while (repIter.hasNext()) {
        Repository rep = (Repository)repIter.next();
        if (rep instanceof GenericSecuredRepository) { 
          rep = ((GenericSecuredRepository)rep).getRepository();
        }
        RepositoryVersionContainer rvc = (RepositoryVersionContainer)rep;
        count += rvc.getCountOfAllAssets();
      }   

      return count;
    } catch (RepositoryException ex) {
      throw new VersionException(m_formatter.format("ERR_COUNT_ALL_ASSETS"), ex);
    }
  }

  /**
   * Returns true only for a repository in the full set that is absent from the only-set, that is,
   * one backing a versioned VFS. With A and B where only B backs a VFS, B gives true and A gives
   * false, and a repository outside the set gives false.
   */
  public boolean isVVFSRepository(RepositoryVersionContainer pRepository) {
      return getVersionedRepositoriesSet().contains(pRepository) && 
      !getVersionedRepositoriesOnlySet().contains(pRepository);
  }

  public Set getVersionedRepositoriesSet() {
    // The first call builds the sets via setUpSets, which throws IllegalArgumentException on a
    // misconfiguration; later calls return a read-only view of the cached set.
    if (m_versionedRepositoriesSet == null) {
       setUpSets();
    }
    return Collections.unmodifiableSet(m_versionedRepositoriesSet);
  }
  public Set getVersionedRepositoriesOnlySet() {
      // Copies the full set and removes each VFS's content repository, skipping entries that are
      // not RepositoryVirtualFileSystem. The result is cached, so later changes to the VFS map are
      // not seen here.
      if (m_versionedRepositoriesOnlySet == null) {
           // Only those repositories which are not backing any VFSes.         
          Set tmp = new HashSet(getVersionedRepositoriesSet());
          Set vfses = getVersionedVirtualFileSystemsSet();
          Iterator vfsIter =  vfses.iterator();
          while (vfsIter.hasNext()) {
              Object next = vfsIter.next();
              if (next instanceof RepositoryVirtualFileSystem) {
                  RepositoryVirtualFileSystem rvfs = (RepositoryVirtualFileSystem) next;
                  // findVersionContainer returns its argument unchanged, so the removal matches
                  // when the VFS's content repository is the same object already resolved into the
                  // full set.
                  Repository rep= findVersionContainer(rvfs.getContentRepository());
                  tmp.remove(rep);
              }
          }
          m_versionedRepositoriesOnlySet = tmp;
      }
      return Collections.unmodifiableSet(m_versionedRepositoriesOnlySet);
  }

  // get VersionRepository by name
  public RepositoryVersionContainer getVersionedRepository(String name) {
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_GET_VER_REP", name));

    // Must specify a name.
    if (name == null || name.length() == 0) {
      // A null or empty name is rejected with an unchecked VersionRuntimeException instead of
      // returning null.
      throw new VersionRuntimeException(m_formatter.format("ERR_NAME_NOT_NULL"));
    }

    // Looks up the configured name first. If that fails, it tries the name of a repository wrapped
    // by a secured repository and swaps that path for the wrapper's path, so the caller gets the
    // secured repository.
    String path = (String) m_versionedRepositories.get(name);

    if (path == null) {
      // m_wrappedVersionedRepositories is filled only by setUpSets, so this fallback finds nothing
      // until the versioned sets have been built.
      path = (String) m_wrappedVersionedRepositories.get(name);
      if (path == null) {
      // Not found
        return null;
      }
      if (m_wrappedToSecuredRepositoryMapping.containsKey(path)) { 
        // Path of SecuredRepository that wraps the VersionRepository.
        path = (String) m_wrappedToSecuredRepositoryMapping.get(path);
      } 
    }

    Repository repository = (Repository) resolveName(path);
    return findVersionContainer(repository);
  } // getVersionedRepository

  //-------------
  // Version Virtual File Systems
  public Set getVersionedVirtualFileSystemsSet() {
    // The VFS set is built together with the repository set by setUpSets on first use.
    if (m_versionedVirtualFileSystemsSet == null) {
      setUpSets();
    }
    return Collections.unmodifiableSet(m_versionedVirtualFileSystemsSet);
  }
  public Set getVVFSVersionedRepositories() {
    // Collects the content repository of every versioned VFS. findVersionContainer throws when a
    // content repository is not a RepositoryVersionContainer, so a single such VFS makes this
    // method fail; the result is cached after the first successful build.
    if (m_VVFSVersionedRepositoriesSet == null) {
      Set tmp = new HashSet();
      Set vfses = getVersionedVirtualFileSystemsSet();
      Iterator vfsIter = vfses.iterator();
      while (vfsIter.hasNext()) {
        RepositoryVirtualFileSystem cr = (RepositoryVirtualFileSystem) vfsIter.next();
        Repository rep = findVersionContainer(cr.getContentRepository());
        if (rep != null) {
          tmp.add(rep);
        }
      }
      m_VVFSVersionedRepositoriesSet = tmp;
    }
    return Collections.unmodifiableSet(m_VVFSVersionedRepositoriesSet);
  }

  public RepositoryVirtualFileSystem getVersionedVirtualFileSystem(String name) {
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_GET_VVFS", name));

    // Returns null for an unknown name; otherwise the configured Nucleus path is resolved again on
    // every call.
    String vfsAbsoluteName = (String) m_versionedVirtualFileSystems.get(name);

    if (vfsAbsoluteName == null) {
      return null;
    }

    return (RepositoryVirtualFileSystem)resolveName(vfsAbsoluteName);
  }

  public String getVersionedVirtualFileSystemPath(String name) {
    // Returns the configured path without resolving it, or null for an unknown name.
    return (String) m_versionedVirtualFileSystems.get(name);
  }

  public String getRepositoryNameInVersionManager(String nucleusPath) {
    if (m_reverseRepositoryMap == null) {
      setUpReverseMaps();
    }
    // The reverse map is keyed by configured paths, so the path of a repository wrapped by a
    // secured one is first swapped for the wrapper's path.
    if (m_wrappedToSecuredRepositoryMapping.containsKey(nucleusPath)) { 
      nucleusPath = (String) m_wrappedToSecuredRepositoryMapping.get(nucleusPath);
    } 
    return (String)m_reverseRepositoryMap.get(nucleusPath);
  }

  public String getVFSNameInVersionManager(String nucleusPath) {
    if (m_reverseVirtualFileSystemMap == null) {
      setUpReverseMaps();
    }
    // The reverse map is built on first use from the VFS map as it stands then, and later changes
    // to that map are not reflected.
    return (String)m_reverseVirtualFileSystemMap.get(nucleusPath);
  }
  
  public String getVFSNameByItemDescriptor(String pRepositoryPath, String pDescriptorName) {
    if (isLoggingDebug()) logDebug(m_formatter.format("MSG_VFS_WITH_ITEM_DESC",pRepositoryPath,pDescriptorName));
    // A null repository path or descriptor name returns null before the lookup map is built.
    if (pRepositoryPath==null || pDescriptorName==null) return null;
    // Builds the lookup map once from every versioned VFS, keyed by repository path, a colon and
    // item descriptor name, with the VFS's Nucleus path as the value.
    if (mRepositoryToVFSMap == null) {
      Map tmp = new HashMap();
      Set vfses = getVersionedVirtualFileSystemsSet();
      Iterator vfsIter = vfses.iterator();
      while (vfsIter.hasNext()) {
        RepositoryVirtualFileSystem vfs = (RepositoryVirtualFileSystem) vfsIter.next();
        ContentRepository rep = vfs.getContentRepository();
        // A VFS without a content repository contributes no keys.
        if (rep == null) continue;
        String alternatePath=null;
        String repositoryPath;
        RepositoryItemDescriptor folderDesc;
        // A secured wrapper: both the wrapper path and the wrapped repository's path are keyed, so
        // a lookup by either path finds the VFS.
        if (rep instanceof GenericSecuredRepository) {
          GenericSecuredRepository sr = (GenericSecuredRepository) rep;
          RepositoryVersionContainer rvc =(RepositoryVersionContainer)sr.getRepository();
          repositoryPath = sr.getAbsoluteName();
          alternatePath = ((GenericService)rvc).getAbsoluteName();
          // The folder descriptor comes from the wrapped repository, cast to VersionRepository,
          // because the wrapper itself is not used for that call.
          folderDesc = ((VersionRepository)sr.getRepository()).getFolderItemDescriptor();
        } else {
          RepositoryVersionContainer rvc =  (RepositoryVersionContainer)rep;
          repositoryPath = ((GenericService)rvc).getAbsoluteName();
          folderDesc = ((VersionRepository)rvc).getFolderItemDescriptor();
        }
        String nucleusPath = ((GenericService)vfs).getAbsoluteName();
        // Descriptor names declared on the VFS are used when present; a null or empty list falls
        // back to every descriptor of the content repository.
        String[] types = vfs.getItemDescriptorNames();
        if (types== null || types.length == 0) {
          types = rep.getItemDescriptorNames(); 
        }
        // The folder descriptor is keyed separately, so folder lookups reach the VFS even when its
        // descriptor is not among the listed types.
        if (folderDesc != null) {
          String key = repositoryPath + ":" + folderDesc.getItemDescriptorName(); 
          tmp.put(key, nucleusPath);
          if (isLoggingDebug()) logDebug("vfs " + nucleusPath + " is backed by repository " + repositoryPath +
                          ", type " + folderDesc.getItemDescriptorName());
          // Add the key with wrapped repository path, too.
          if (alternatePath != null) {
            key = alternatePath + ":" + folderDesc.getItemDescriptorName(); 
            tmp.put(key, nucleusPath);
          }
        }
        // When two VFSes share a repository path and type, the later put replaces the earlier one,
        // and HashSet iteration order decides which VFS wins.
        for (int i = 0; i < types.length; i++) {
          String key = repositoryPath + ":" + types[i]; 
          if (isLoggingDebug()) logDebug("vfs " + nucleusPath + " is backed by repository " + repositoryPath +
                            ", type " + types[i]);
          tmp.put(key, nucleusPath);
          // Add the key with wrapped repository path, too.
          if (alternatePath != null) {
            key = alternatePath + ":" + types[i]; 
            tmp.put(key, nucleusPath);
          }
        }
      }
      mRepositoryToVFSMap = tmp;
    }
    // For example, repository path "/x/Repo" and descriptor "page" give the key "/x/Repo:page",
    // which maps to the backing VFS's Nucleus path.
    String key = pRepositoryPath + ":" + pDescriptorName;
    String vfsPath = (String)mRepositoryToVFSMap.get(key);
    if (vfsPath==null && isLoggingDebug()) logDebug(m_formatter.format("MSG_VFS_NOT_FOUND_FOR_TYPE",pRepositoryPath,pDescriptorName));
    // When nothing matched, vfsPath is null and is passed on unchanged to the reverse lookup,
    // which turns a found path into the VFS's configured name.
    return getVFSNameInVersionManager(vfsPath);
  }
  
  //-------------------------------------
  // Methods that override GenericService
  //-------------------------------------
  @Override
  public void doStartService() throws ServiceException
  {
    super.doStartService();

    // The flag is set before anything else, so the factory and repository-map setters are blocked
    // from here on, even if start later fails.
    m_initialized = true;

    // make sure set up properly....
    m_assetFactory.setVersionManager(this);
    // Every factory must have been set before start; each receives this manager so it can call
    // back into it.
    m_branchFactory.setVersionManager(this);
    m_developmentLineFactory.setVersionManager(this);
    m_snapshotFactory.setVersionManager(this);
    m_assetVersionFactory.setVersionManager(this);
    m_workspaceFactory.setVersionManager(this);

    // When the environment avoids database access, main is neither looked up nor created.
    if (!DynamoEnv.isAvoidingDatabaseAccess()) {
      // create main if not there already....
      try {
        Branch main = getBranchByName("main");
        if (main == null) {
          if (isLoggingDebug()) logDebug(m_formatter.format("MSG_INITIALIZING_MAIN"));

          Branch nullbranch = null;
          // The main branch is created with no parent, through the name overload with its own
          // transaction and edit-lock read lock.
          createBranch("main", nullbranch);
        }
      } catch (VersionException e) {
        // Something went wrong with initializing main: stop the whole service
        // coming up
        if (isLoggingError()) logError("ERR_VERMAN_START_FAILURE", e);
        // A failure here stops the service from starting, wrapped in a ServiceException.
        throw new ServiceException(e);
      }
    }

    // Re-key the versioned repositories by their repository names
    if (m_versionedRepositories != null) {
      // Replaces the configured map with one keyed by each repository's getRepositoryName(),
      // keeping the same paths, so the configured keys are dropped. For example, {"cat" →
      // "/a/CatalogRepo"} becomes {name reported by /a/CatalogRepo → "/a/CatalogRepo"}; two paths
      // reporting the same name collapse into one entry, and a path that does not resolve stops
      // the start.
      Collection vals = m_versionedRepositories.values();
      m_versionedRepositories = new HashMap(vals.size()); 
      Iterator iter = vals.iterator();
      while (iter.hasNext()) {
        String path = (String) iter.next();
        Repository repository = (Repository) resolveName(path);
        if (repository == null) {
          throw new ServiceException (m_formatter.format("ERR_INVALID_VR_PROP", path));
        }
        m_versionedRepositories.put(repository.getRepositoryName(), path);
      }
    }
  } // doStartService

  @Override
  public void doStopService() throws ServiceException
  {
    super.doStopService();

    logDebug("Uninitializing the " + getName());

    // Clearing the flag re-enables the setters; the cached sets and maps are kept, so they are
    // reused after a restart.
    m_initialized = false;
  } // doStopService

  //-------------------------------------
  // Implementation methods
  //-------------------------------------

  /**
   * Set up the sets of versioned repositories and versioned virtual filesystems
   * backed by versioned repositories
   * Use the Nucleus port names (e.g. /atg/foo/GSARepository)
   */
  private void setUpSets() {

    try {
      // For each configured repository that is a secured wrapper, the repository it wraps is
      // registered by name and path, and its path is mapped to the wrapper's path for
      // getVersionedRepository and getRepositoryNameInVersionManager.
      Iterator verRepIter = m_versionedRepositories.keySet().iterator();
      while (verRepIter.hasNext()) {
        String name = (String) verRepIter.next();
        String nucleusPath = (String) m_versionedRepositories.get(name);

        Object s = resolveName(nucleusPath);

        if (s == null) {
          // A path that does not resolve, or resolves to something other than a Repository, is
          // reported as an unchecked IllegalArgumentException from the getters that trigger this
          // build.
          throw new IllegalArgumentException(m_formatter.format("ERR_UNABLE_TO_RESOLVE", nucleusPath));
        }
        if (!(s instanceof Repository)) {
          throw new IllegalArgumentException(m_formatter.format("ERR_NOT_REPOSITORY", nucleusPath, name));
        }
        if (s instanceof GenericSecuredRepository) {
          GenericSecuredRepository repository = (GenericSecuredRepository) s;
          Repository wrappedRepository = repository.getRepository();
          m_wrappedVersionedRepositories.put(wrappedRepository.getRepositoryName(),
                                             ((GenericService) wrappedRepository).getAbsoluteName());
          m_wrappedToSecuredRepositoryMapping.put(((GenericService)wrappedRepository).getAbsoluteName(), 
                                                  ((GenericService)repository).getAbsoluteName());
        }
      }

      // Make sure the versioned repository set
      // contains the repositories associated with virtual filesystems.

      if (m_versionedVirtualFileSystems != null && !m_versionedVirtualFileSystems.isEmpty()) {
        // Each VFS whose content repository is versioned adds that repository to the repository
        // map under its own repository name, so the repository set covers it too.
        Iterator iter = m_versionedVirtualFileSystems.values().iterator();
        while (iter.hasNext()) {
          String vfsAbsoluteName = (String) iter.next();
          RepositoryVirtualFileSystem vfs = (RepositoryVirtualFileSystem)resolveName(vfsAbsoluteName);
          if (vfs == null) {
            throw new IllegalArgumentException(m_formatter.format("ERR_UNABLE_TO_RESOLVE", vfsAbsoluteName));
          }
          Repository rep = vfs.getContentRepository();
          if (rep instanceof RepositoryVersionContainer) {
            RepositoryVersionContainer rvc = (RepositoryVersionContainer) rep;
            String path = ((GenericService) rvc).getAbsoluteName();

            // The containsValue check skips a path already configured under another name; a second
            // entry with the same path would resolve to the same object and make
            // setUpSetAndValidate reject the build as a duplicate.
            if (!m_versionedRepositories.containsValue(path)) {
              m_versionedRepositories.put(rvc.getRepositoryName(), path);
            }
            // A secured content repository has its wrapped repository registered the same way as
            // configured wrappers above.
            if (rvc instanceof GenericSecuredRepository) {
              Repository wrappedRepository = ((GenericSecuredRepository)rvc).getRepository();
              m_wrappedVersionedRepositories.put(wrappedRepository.getRepositoryName(), 
                                                 ((GenericService)wrappedRepository).getAbsoluteName());
              m_wrappedToSecuredRepositoryMapping.put(((GenericService)wrappedRepository).getAbsoluteName(), 
                                                      ((GenericService)rvc).getAbsoluteName());
            }
          }
        }
      }

      // Both sets are resolved and checked for duplicates only after the map additions above, so
      // VFS-backed repositories are included.
      m_versionedRepositoriesSet = setUpSetAndValidate(m_versionedRepositories);
      m_versionedVirtualFileSystemsSet = setUpSetAndValidate(m_versionedVirtualFileSystems);
    } catch (ServiceException e) {
      if (isLoggingError()) logError(m_formatter.format("ERR_VM_IS_MISCONFIGURED", getName()), e);
      // The checked ServiceException becomes an unchecked IllegalArgumentException, which escapes
      // from whichever getter first asked for the sets.
      throw new IllegalArgumentException(m_formatter.format("ERR_VM_IS_MISCONFIGURED", getName()), e);
    }
  }

  private void setUpReverseMaps() {
    // The sets are built first so that the repository map already contains the VFS-backed
    // repositories setUpSets adds before it is reversed.
    if (m_versionedRepositoriesSet == null) {
      setUpSets();
    }
    try {
      // Maps keys and values so that they can be looked up by value
      m_reverseRepositoryMap = setUpReverseMap(m_versionedRepositories);
      m_reverseVirtualFileSystemMap = setUpReverseMap(m_versionedVirtualFileSystems);
    } catch (ServiceException e) {
      // A failure here is only logged, with no exception thrown to the caller.
      if (isLoggingError()) logError(m_formatter.format("ERR_VM_IS_MISCONFIGURED", getName()), e);
    }

  }

  /**
   * Prepare a set from a map of Nucleus names (String) to Nucleus paths.
   * @throws ServiceException
   */
  private Set setUpSetAndValidate(Map theMap) throws ServiceException {
    if (theMap == null) {
      // A null map yields an immutable empty set, which is how an unset VFS map ends up as an
      // empty VFS set.
      return Collections.EMPTY_SET;
    }

    Set newSet = new HashSet();
    Collection items = theMap.values();
    Iterator itemIterator = items.iterator();

    boolean foundDuplicate = false;
    while (itemIterator.hasNext()) {
      String serviceName = (String) itemIterator.next();
      Object s = resolveName(serviceName);

      if (s == null) {
        throw new ServiceException(m_formatter.format("ERR_UNABLE_TO_RESOLVE", serviceName));
      }
      if (s != null) {
        // Set.add returns false when an equal object is already present, so two names pointing at
        // one component fail the whole build. For example, {"a" → "/r/R", "b" → "/r/R"} throws on
        // "b".
        foundDuplicate = !newSet.add(s);
      }

      if (foundDuplicate) {
        newSet = null;
        throw new ServiceException(m_formatter.format("ERR_DUPLICATE_REPOSITORY", s.toString()));
      }
    }

    return newSet;
  } // setUpSetAndValidate


  /**
   * Reverses the passed in map.
   */
  private Map setUpReverseMap(Map theMap) throws ServiceException {

    // A null map yields an immutable empty map.
    if (theMap == null) {
      return Collections.EMPTY_MAP;
    }

    Map newMap = new HashMap(theMap.size());
    Iterator iter = theMap.entrySet().iterator();

    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();

      // Values become keys. If two names share a path, the entry iterated last wins, and that
      // order follows HashMap ordering; for example, {"cat" → "/x/Cat"} becomes {"/x/Cat" →
      // "cat"}.
      newMap.put(entry.getValue(), entry.getKey());
    }

    return newMap;
  }

  //-------------------------------------
  // Statics
  //-------------------------------------
  //---- Helper methods
  public static final String getAssetTypeName(int whichOnes) {
    // Maps the asset-type constants to their names, and any other value, such as a negative
    // number, gives "UNKNOWN".
    switch(whichOnes) {
    case ALL: return "ALL";
    case REPOSITORY_ASSETS: return "REPOSITORY_ASSETS";
    case FILE_ASSETS: return "FILE_ASSETS";
    }
    return "UNKNOWN";
  }

  /***** Transaction Manager */
  
  public TransactionManager getTransactionManager() {
    // The Version Manager repository is cast to GSARepository, so it must be one. Every
    // transaction and lock registration in this class uses the manager returned here.
    return ((GSARepository)m_versionManagerRepository).getTransactionManager();
  }

  /***** field setter methods*/
  public void setAssetFactory(AssetFactory factory) {
    // The factory setters take effect only while m_initialized is false; after start the call is
    // silently ignored.
    if (m_initialized == false)
      m_assetFactory = factory;
  }

  public void setAssetVersionFactory(AssetVersionFactory factory) {
    if (m_initialized == false)
      m_assetVersionFactory = factory;
  }
  
  public void setBranchFactory(BranchFactory factory) {
    if (m_initialized == false)
      this.m_branchFactory = factory;
  }

  public void setDevelopmentLineFactory(DevelopmentLineFactory factory) {
    if (m_initialized == false)
      this.m_developmentLineFactory = factory;
  }

  public void setSnapshotFactory(SnapshotFactory factory) {
    if (m_initialized == false)
      this.m_snapshotFactory = factory;
  }

  public void setWorkspaceFactory(WorkspaceFactory factory) {
    if (m_initialized == false)
      this.m_workspaceFactory = factory;
  }

  /**
   * This setter is ignored after start; a map set before start is replaced by the re-keyed copy in
   * doStartService.
   */
  public void setVersionedRepositories(Map map) {
    if (m_initialized == false)
      this.m_versionedRepositories =  map;
  }

  public Map getVersionedRepositories() {
    return m_versionedRepositories;
  }

  public void setVersionedVirtualFileSystems(Map map) {
    // This setter has no start guard, but sets and maps already built from the VFS map are not
    // rebuilt.
    this.m_versionedVirtualFileSystems = map; 
  }

  public Map getVersionedVirtualFileSystems() {
    return m_versionedVirtualFileSystems;
  }

  public MutableRepository getRepository() {
    return this.m_versionManagerRepository;
  }

  public void setRepository(MutableRepository repository) {
    // The repository set here backs getTransactionManager, so it must be a GSARepository.
    this.m_versionManagerRepository = repository;
  }

  public MessageSender getMessageSender() {
    return m_sender;
  }

  public void setMessageSender(MessageSender sender) {
    // A null sender turns off checkin and checkout messages regardless of the send flags.
    m_sender = sender;
  }

  public void setSendCheckinEvents(boolean b) { 
    m_sendCheckinEvents = b; 
  }

  public boolean getSendCheckinEvents() {
    return m_sendCheckinEvents;
  }

  public void setSendCheckoutEvents(boolean b) {
    m_sendCheckoutEvents = b;
  }

  public boolean getSendCheckoutEvents() {
    return m_sendCheckoutEvents;
  }

  /**
   * Defaults to 500 and can be changed through the accessors at any time, with no start guard.
   */
  int m_workspaceOptimizationThresholdAssetCount = 500;
  public int getWorkspaceOptimizationThresholdAssetCount() { return m_workspaceOptimizationThresholdAssetCount; }
  public void setWorkspaceOptimizationThresholdAssetCount(int workspaceOptimizationThresholdAssetCount) {
    this.m_workspaceOptimizationThresholdAssetCount = workspaceOptimizationThresholdAssetCount; 
  }

  int m_unlockAllAssetsOptimizationThresholdCount = 100;
  public int getUnlockAllAssetsOptimizationThresholdCount() { return m_unlockAllAssetsOptimizationThresholdCount; }
  public void setUnlockAllAssetsOptimizationThresholdCount(int unlockAllAssetsOptimizationThresholdCount) {
    this.m_unlockAllAssetsOptimizationThresholdCount = unlockAllAssetsOptimizationThresholdCount; 
  }

  boolean m_useOptimizedReplicationForMerge = true;
  public boolean isUseOptimizedReplicationForMerge() { return m_useOptimizedReplicationForMerge; }
  public void setUseOptimizedReplicationForMerge(boolean useOptimizedReplicationForMerge) {
    this.m_useOptimizedReplicationForMerge = useOptimizedReplicationForMerge; 
  }

  int m_mergeOptimizationThresholdCount = 0;
  public int getMergeOptimizationThresholdCount() { return m_mergeOptimizationThresholdCount; }
  public void setMergeOptimizationThresholdCount(int mergeOptimizationThresholdCount) {
    this.m_mergeOptimizationThresholdCount = mergeOptimizationThresholdCount; 
  }

  boolean m_useOptimizedReplicationForRevert = true;
  public boolean isUseOptimizedReplicationForRevert() { return m_useOptimizedReplicationForRevert; }
  public void setUseOptimizedReplicationForRevert(boolean useOptimizedReplicationForRevert) {
    this.m_useOptimizedReplicationForRevert = useOptimizedReplicationForRevert; 
  }

  int m_revertOptimizationThresholdCount = 0;
  public int getRevertOptimizationThresholdCount() { return m_revertOptimizationThresholdCount; }
  public void setRevertOptimizationThresholdCount(int revertOptimizationThresholdCount) {
    this.m_revertOptimizationThresholdCount = revertOptimizationThresholdCount; 
  }

  boolean m_useOptimizedAssetLocking = false;
  public boolean isUseOptimizedAssetLocking() { return m_useOptimizedAssetLocking; }
  public void setUseOptimizedAssetLocking(boolean useOptimizedAssetLocking) {
    this.m_useOptimizedAssetLocking = useOptimizedAssetLocking; 
  }

  /**
   * Defaults to 2000 and can be changed through the accessors at any time, with no start guard.
   */
  int m_assetLockOptimizationThresholdCount = 2000;
  public int getAssetLockOptimizationThresholdCount() { return m_assetLockOptimizationThresholdCount; }
  public void setAssetLockOptimizationThresholdCount(int assetLockOptimizationThresholdCount) {
    this.m_assetLockOptimizationThresholdCount = assetLockOptimizationThresholdCount; 
  }

  /**
   * Defaults to 2000 and can be changed through the accessors at any time, with no start guard.
   */
  int m_workspaceMergeTransactionBatchSize = 2000;
  public int getWorkspaceMergeTransactionBatchSize() { return m_workspaceMergeTransactionBatchSize; }
  public void setWorkspaceMergeTransactionBatchSize(int workspaceMergeTransactionBatchSize) {
    this.m_workspaceMergeTransactionBatchSize = workspaceMergeTransactionBatchSize;
  }

  /**
   * This is the lock name used by acquireGlobalAssetEditLock, which createBranch and removeBranch
   * request in read mode.
   */
  String mGlobalAssetEditLockName = "GlobalAssetEditLock"; 
  public String getGlobalAssetEditLockName() { return mGlobalAssetEditLockName; }
  public void setGlobalAssetEditLockName(String pGlobalAssetEditLockName) {
      mGlobalAssetEditLockName = pGlobalAssetEditLockName; 
  }
  /**
   * This timeout applies only to write requests for the global asset edit lock; read requests
   * always pass 5000.
   */
  long mGlobalAssetEditLockTimeout = 0;
  public void setGlobalAssetEditLockTimeout(long pGlobalAssetEditLockTimeout) {
      mGlobalAssetEditLockTimeout = pGlobalAssetEditLockTimeout;
  }
  public long getGlobalAssetEditLockTimeout() {
    return mGlobalAssetEditLockTimeout;
  }
  
  /**
   * This is the lock name used by acquireCheckinLock.
   */
  String mCheckinLockName = "VersionManagerCheckinLock"; 
  public String getCheckinLockName() { return mCheckinLockName; }
  public void setCheckinLockName(String pCheckinLockName) {
      mCheckinLockName = pCheckinLockName; 
  }
  /**
   * This timeout applies only to write requests for the checkin lock; read requests always pass
   * 5000.
   */
  long mCheckinLockTimeout = 0;
  public void setCheckinLockTimeout(long pCheckinLockTimeout) {
      mCheckinLockTimeout = pCheckinLockTimeout;
  }
  public long getCheckinLockTimeout() {
    return mCheckinLockTimeout;
  }
  /**
   * This is the lock name used by acquireAssetLockLock.
   */
  String mAssetLockLockName = "VersionManagerAssetLockLock";
  public void setAssetLockLockname (String pAssetLockLockName) {
      mAssetLockLockName = pAssetLockLockName;
  }
  public String getAssetLockLockName() {
    return mAssetLockLockName;
  }
  /**
   * This timeout applies only to write requests for that lock; read requests always pass 5000.
   */
  long mAssetLockLockTimeout = 0;
  public void setAssetLockLockTimeout (long pAssetLockLockTimeout) {
      mAssetLockLockTimeout = pAssetLockLockTimeout;
  }
  public long getAssetLockLockTimeout() {
    return mAssetLockLockTimeout;
  }

  /**
   * This is a lockmanager allowing obtaining/releasing of locks for the Version
   * Manager's sake.
   */
  ClientLockManager mClientLockManager;
  /**
   * The lock manager must be set before any acquire method runs, since acquireLock calls it on
   * every path.
   */
  public void setClientLockManager(ClientLockManager pClientLockManager) {
      mClientLockManager = pClientLockManager;
  }
  public ClientLockManager getClientLockManager() {
    return mClientLockManager;
  }
  
  /**
   * Returns this version manager.
   */
  public VersionManager getVersionManager() {
    // Returns itself, which lets this class satisfy the factory interfaces' getVersionManager.
    return this;
  }

  public void setVersionManager(VersionManager vm) {
    // The manager cannot be reassigned, so this method always throws.
    throw new UnsupportedOperationException("ERR_SET_VM_UNSUPPORTED");
  }

  /***** Version Events*/
  public VersionListener[] getVersionListeners() {
    // Returns a new array copy, so a caller can iterate it while listeners are added or removed.
    return (VersionListener[]) m_listeners.toArray(new VersionListener[0]);
  }

  public void addVersionListener(VersionListener listener) { 
    m_listeners.add(listener);
  }

  public boolean hasVersionListeners() {

    // Returns false when no listener is registered.
    return !m_listeners.isEmpty();
  }

  public void removeVersionListener(VersionListener listener) { 
    m_listeners.remove(listener);
  }

  public void fireVersionEvent(VersionEvent event) {
    // disable the secured version repository check while notifying listeners
    // and sending messages; it is restored afterwards.
    boolean securityEnabled = SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity();
    try {
      if (securityEnabled) {
        SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
      }
      Iterator listeners = m_listeners.iterator();
    
      while (listeners.hasNext()) {
        VersionListener listener = (VersionListener)listeners.next();
        // A listener that throws stops the remaining listeners and the message send, but the
        // finally block still restores the security check.
        listener.managedItemChanged(event);
      }

      // if asked to, send out message
      MessageSender sender = getMessageSender();
    

      // Without a sender, only the listeners are notified.
      if (sender != null) {
        try {
          VMMessage message = null;
        
          // Checkin is tested first, so an event reporting both checkin and checkout sends only a
          // checkin message when checkin sending is on. If checkin sending is off, the checkout
          // branch is then tried.
          if (event.wasCheckin() && m_sendCheckinEvents) {
            message = new CheckinMessage(getURI(), event.getAsset().getURI(), event.getDevelopmentLine().getURI());
          
            sender.sendMessage(message);
          } else if (event.wasCheckout() && m_sendCheckoutEvents) {
            message = new CheckoutMessage(getURI(), event.getAsset().getURI(), event.getDevelopmentLine().getURI());
          
            sender.sendMessage(message);
          }
         } catch (VersionException ve) {
          if (isLoggingError()) logError(m_formatter.format("ERR_FIRE_VER_EVENT_SEND"), ve);        
         } catch (JMSException e) {
          if (isLoggingError()) logError(m_formatter.format("ERR_FIRE_VER_EVENT_SEND"), e);
        }
      }
    } finally {
      if (securityEnabled) {
        SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
      }
    }
  }

  public boolean acquireCheckinLock(boolean pWriteLock) throws VersionException, TimeExceededException {
      // Returns true when a new lock was taken, and false when this thread already held either
      // mode of that lock.
      if (pWriteLock) {
          // Write locks use the configured timeout
          return acquireLock(pWriteLock, getCheckinLockTimeout(), getCheckinLockName());
      } else {
          // Read locks use a fixed 5 second timeout
          return acquireLock(pWriteLock, 5000, getCheckinLockName());
      }
  }

  public boolean acquireGlobalAssetEditLock(boolean pWriteLock) throws VersionException, TimeExceededException {
      // createBranch and removeBranch call this with false, so they wait up to 5000 for a read
      // lock.
      if (pWriteLock) {
      // Write locks use the configured timeout
      return acquireLock(pWriteLock, getGlobalAssetEditLockTimeout(), getGlobalAssetEditLockName());
    } else {
      // Read locks use a fixed 5 second timeout
      return acquireLock(pWriteLock, 5000, getGlobalAssetEditLockName());
    }
  }

  public boolean acquireAssetLockLock(boolean pWriteLock) throws VersionException, TimeExceededException {
      if (pWriteLock) {
      // Write locks use the configured timeout
      return acquireLock(pWriteLock, getAssetLockLockTimeout(), getAssetLockLockName());
    } else {
      // Read locks use a fixed 5 second timeout
      return acquireLock(pWriteLock, 5000, getAssetLockLockName());
    }
  }

  protected boolean acquireLock(boolean pWriteLock, long pLockTimeout, String pLockName) throws VersionException, TimeExceededException {
    // A thread already holding a read or write lock on this name gets false and no new lock, even
    // if it now asks for a write lock while holding only a read lock; callers must not treat false
    // as a failure.
    if (!getClientLockManager().hasWriteLock(pLockName, Thread.currentThread()) &&
      !getClientLockManager().hasReadLock(pLockName, Thread.currentThread())) {
      try {
        // First, we need to acquire the lock
        if (pWriteLock) {
          getClientLockManager().acquireWriteLock(pLockName, Thread.currentThread(), pLockTimeout);
          // Register the lock so it is released when the transaction ends
          try {
            // The LockReleaser ties the lock to the current transaction, so callers are expected
            // to hold an active transaction, as createBranch and removeBranch do.
            LockReleaser lr = new LockReleaser(getClientLockManager(), 
                                                    getTransactionManager().getTransaction());
            lr.addWriteLock(pLockName);
          } catch (LockManagerException e) {
            // Release it now rather than hold on to it
            getClientLockManager().releaseWriteLock(pLockName, Thread.currentThread());
            throw new VersionException(e);
          }
          return true;
        }
        try {
          // Read locks follow the same acquire-then-register pattern, using the timeout the caller
          // passes.
          getClientLockManager().acquireReadLock(pLockName, Thread.currentThread(), pLockTimeout);
          LockReleaser lr = new LockReleaser(getClientLockManager(), 
  																			  getTransactionManager().getTransaction());
          lr.addReadLock(pLockName);
          return true;
        } catch (TimeExceededException e) {
          // The timeout is rethrown unchanged so the caller sees it directly.
          throw e;
        } catch (LockManagerException e) {
          // On any other lock manager error, the read lock is released before being reported as a
          // VersionException.
          getClientLockManager().releaseReadLock(pLockName, Thread.currentThread());
          throw new VersionException(e);
        }
      } catch (DeadlockException e) {
        throw new VersionException(e);
      } catch (SystemException e) {
        // A SystemException can come from getTransaction while the lock is being registered, and
        // it is wrapped like the other lock failures.
        throw new VersionException(e);
      } catch (LockManagerException e) {
        throw new VersionException(e);
      }
    }
      // Else we have already acquired the lock for this client
      return false;
  } // acquireLock

} // VersionManager
