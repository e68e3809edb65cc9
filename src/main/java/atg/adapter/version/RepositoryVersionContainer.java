package atg.adapter.version;

import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The interface for a versioned repository.  VC-enabled repositories
 * have implementations of this interface as their top-level object.
 * Subsequent standard repository methods may return version items and
 * additional interface methods are provided by <code>RepositoryVersionItem</code>.
 *
 * */

public interface RepositoryVersionContainer extends MutableRepository {
  //--------------------------------------------------------
  //
  //  CLASS FIELDS AND CONSTANTS
  //
  //--------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryVersionContainer.java#2 $$Change: 651448 $";

  /** Phase 0 of an unoptimized merge */
  public static final int UNOPTIMIZED_MERGE_PHASE_ONE = 0;

  /** Phase 1 of an unoptimized merge */
  public static final int UNOPTIMIZED_MERGE_PHASE_TWO = 1;

  //--------------------------------------------------------
  //
  //  PUBLIC METHODS
  //
  //--------------------------------------------------------

  //--------------------------------------
  /**
   * Returns a version asset in a snapshot or branch, or working area.
   *
   * @param pRepositoryId The raw repository id of requested asset
   * @param pItemDescriptorName The item name of the requested asset
   * @param pLine The development line this version will reside in
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if requested asset does not exist in specified
   *   development line.
   *
   **/

  public RepositoryVersionItem getVersionItem(String pRepositoryId,
                                              String pItemDescriptorName, 
                                              DevelopmentLine pLine)
       throws RepositoryException;

  /**
   * Returns a version asset from the main line, identified by version numbers
   * NOTE: main line should be Branch that does not have Branch point
   *
   * @param pRepositoryId The raw repository id of requested asset
   * @param pItemDescriptorName The item name of the requested asset
   * @param pVersion The version number of the requested asset
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if requested asset does not exist in specified
   *   main line.
   *
   **/

  public RepositoryVersionItem getVersionItem(String pRepositoryId,
                                              String pItemDescriptorName, 
                                              int pVersion)
       throws RepositoryException;

  /**
   * Returns a working version asset within a workspace.
   *
   * @param pRepositoryId The raw repository id of the requested asset
   * @param pItemDescriptorName The item name of the requested asset
   * @param pWorkspace The development workspace
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if requested asset does not exist in specified
   *   workspace
   *
   **/

  public RepositoryWorkingVersionItem getWorkingVersionItem(String pRepositoryId, 
                                                            String pItemDescriptorName, 
                                                            Workspace pWorkspace)
       throws RepositoryException;

  //--------------------------------------
  /**
   * Checks out the version asset corresponding to a repository item in
   * a given workspace for development.
   *
   * @param pRepositoryId The raw repository id of the item to check out
   * @param pItemDescriptorName The item name of the item to check out
   * @param pWorkspace The development workspace
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if repository item does not exist in specified
   *   workspace, already checked out and wasn't reverted
   *
   **/

  public RepositoryWorkingVersionItem checkOut(String pRepositoryId, 
                                               String pItemDescriptorName, 
                                               Workspace pWorkspace)
       throws RepositoryException;

  //--------------------------------------
  /**
   * Checks out a working version asset from any development line for development.
   *
   * @param pVersionItem The asset to check out
   * @param pWorkspace The development line to add asset
   *
   * @throws IllegalArgumentException pVersionItem is <code>null</code>.
   * @throws RepositoryException if asset is already checked out in any
   *   development workspace, was just checked in
   *
   */
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem,
                                               Workspace pWorkspace)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Checks out a working version asset from an Asset.
   *
   * @param pRepositoryId The raw repository id of the requested working
   *   version asset
   * @param pItemDescriptorName The item name of the requested working
   *   version asset
   * @param pVersion The version number of the asset to retrieve from
   * @param pWorkspace The development line to add asset
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if asset is already checked out in any
   *   development workspace, was just checked in
   *
   */
  public RepositoryWorkingVersionItem checkOut(String pRepositoryId, 
                                               String pItemDescriptorName, 
                                               int pVersion, 
                                               Workspace pWorkspace)
       throws RepositoryException;

  //--------------------------------------
  /**
   * Determines if a repository item is checked out in an active
   * workspace.  
   *
   * @param pRepositoryId The raw repository id of the item to check
   * @param pItemDescriptorName The item name of the item to check
   * @param pWorkspace The workspace for the request
   * @param pCheckDescendants Determines if children of a checked out
   *   item should be checked.
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public boolean isCheckedOut(String pRepositoryId, 
                              String pItemDescriptorName, 
                              Workspace pWorkspace,
                              boolean pCheckDescendants)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Checks in all version items checked out by the workspace.
   *
   * @param pWorkspace The workspace for the request
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public void checkIn(Workspace pWorkspace)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Checks in all version items checked out by the workspace using the given mode.
   *
   * @param pWorkspace The workspace for the request
   * @param mode the mode of operation to perform
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>.
   * @throws IllegalArgumentException mode is invalid
   * @throws RepositoryException if repository error occurs
   *
   */
  public void checkIn(Workspace pWorkspace, int mode)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Finds an item in a workspace that has moved or been deleted
   * elsewhere in the workspace hierarchy.
   *
   * @param pRepositoryId The raw repository id of the item to check
   * @param pItemDescriptorName The item name of the item to check
   * @param pWorkspace The development workspace
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public RepositoryWorkingVersionItem resolve(String pRepositoryId, 
                                              String pItemDescriptorName, 
                                              Workspace pWorkspace)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Reverts a checked out item to its state in the parent workspace.
   *
   * @param pWorkspace The development workspace
   * @param pRepositoryId The raw repository id of asset to revert
   * @param pItemDescriptorName The item name of the asset to revert
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public boolean revert(Workspace pWorkspace, 
                     String pRepositoryId, 
                     String pItemDescriptorName)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Revert the state of a working area 
   *
   * @param pWorkspace Workspace to revert
   * @param pRevertToWorkspace Workspace whose state is reverted to
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>.
   * @throws IllegalArgumentException pRevertToWorkspace is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public void revertToWorkspace(Workspace pWorkspace, 
                                Workspace pRevertToWorkspace)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Creates a new snapshot named pSnapshot with it's parent
   * branch defined by the pOnBranch param. 
   * @param pSnapshot The snapshot to create in the repository
   * @param pOnBranch The parent branch
   * @throws RepositoryException
   */
  void createSnapshot(Snapshot pSnapshot, Branch pOnBranch) 
    throws RepositoryException;
  
  //--------------------------------------
  /**
   * Creates a new branch named pNewBranch on this repository
   * using the line defined by pFromBranch.
   * @param pNewBranch  The new branch that will be created in the repository
   * @param pFromBranch The branch that pNewBranch will be created from.
   * @throws RepositoryException
   */
  void createBranch(Branch pNewBranch, Branch pFromBranch)
    throws RepositoryException; 

  //--------------------------------------
  /**
   * Gets the difference bewteen two snapshots. Returns an array of collections.
   * @param pFrom The first snapshot
   * @param pTo The second snapshot
   * @return An array of collections
   * @throws RepositoryException
   */
  Collection[] getSnapshotDiff(Snapshot pFrom, Snapshot pTo) 
    throws RepositoryException;
  
  //--------------------------------------
  /**
   * Returns list of asset versions.
   *
   * @param pRepositoryId The raw repository id of the asset
   * @param pItemDescriptorName The item name of the asset
   *
   * @throws IllegalArgumentException pRepositoryId is <code>null</code>.
   * @throws IllegalArgumentException pItemDescriptorName is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public List getVersionHistory(String pRepositoryId, 
                                String pItemDescriptorName)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Removes a snapshot from the repository.
   *
   * @param pSnapshot The snapshot to remove
   *
   * @throws IllegalArgumentException pSnapshot is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public void removeSnapshot(Snapshot pSnapshot)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Removes a user branch from repository.
   *
   * @param pBranch The branch to remove
   * @param pActiveOnly whether to only remove active versions
   *
   * @return map of removed versions
   * @throws IllegalArgumentException pBranch is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public Map removeBranch(Branch pBranch, boolean pActiveOnly)
      throws RepositoryException;

  
  //--------------------------------------
  /**
   * Gets an iterator of all working versions in a workspace.
   * @param pWorkspace the workspace for the request
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>.
   * @throws RepositoryException if it fails to create the iterator
   *
   */
  public Iterator getWorkingVersions(Workspace pWorkspace) throws RepositoryException;

  //--------------------------------------
  /**
   * Gets a list of working versions in a workspace.
   *
   * @param pWorkspace the workspace for the request
   * @param pFilterOption the status of the working versions to return
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>
   * @throws RepositoryException if repository error occurs
   *
   */
  public List getWorkingVersions(Workspace pWorkspace, int pFilterOption)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Gets the total count of version items checked in for the
   * given development line
   *
   * @param pLine the develop line
   *
   * @throws IllegalArgumentException pLine is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public int getVersionItemCountInLine(DevelopmentLine pLine)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Get the iterator of version items checked into the given development
   * line
   *
   * @param pLine the develop line
   *
   * @throws IllegalArgumentException pLine is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public Iterator getVersionItemsInLine(DevelopmentLine pLine)
      throws RepositoryException;

  //--------------------------------------
  /**
   * Get the iterator of version items checked into the given development
   * line,in addtion filter the result- include deleted items or dont, and
   * return only latest items or all
   *
   * @param pLine the develop line
   * @param pIncludeDeleted boolean to indicate if items marked deleted are
   * included in the result set
   * @param pLatestOnly boolean to indicate if only latest available versions
   * of items are returned
   *
   * @throws IllegalArgumentException pLine is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public Iterator getVersionItemsInLine(DevelopmentLine pLine, 
				        boolean pIncludeDeleted, boolean pLatestOnly)
      throws RepositoryException;


  //--------------------------------------
  /**
   * Get the iterator of current version items for the given development
   * line
   *
   * @param pLine the develop line
   *
   * @throws IllegalArgumentException pLine is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine)
       throws RepositoryException;

  //--------------------------------------
  /**
   * Merges the given item from the source workspace in the given phase.
   *
   * @param pItem the item to merge
   * @param pSourceWorkspace the workspace the given item is merged from
   * @param pPhase the merge phase
   *
   * @throws RepositoryException if repository error occurs
   *
   * */
  public void merge(RepositoryVersionItem pItem,
  			Workspace pSourceWorkspace, 
	    		int pPhase) throws RepositoryException;

  //--------------------------------------
  /**
   * Finalizes the merge.
   *
   * @param pFinalWorkspace the workspace receiving the merge
   * @param pJunkWorkspace the development workspace that was merged
   *
   * @throws IllegalArgumentException pFinalWorkspace is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   * */
  public void merge(Workspace pFinalWorkspace,
			Workspace pJunkWorkspace) throws RepositoryException;

  //--------------------------------------
  /** Return the version item type names **/
  public List getVersionTypeNames();

  //--------------------------------------
  /** Return the deployable types **/
  public List getDeployableTypeNames();

  //--------------------------------------
  
  /**
   * Returns whether given workspace is up to date (i.e. has not diverged
   * from another branch--workspace's parent).
   *
   * @param pWorkspace The workspace in question
   *
   * @throws IllegalArgumentException pWorkspace is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   *
   */
  
  public boolean isUpToDate(Workspace pWorkspace) throws RepositoryException;


  //--------------------------------------

  /**
   * Purges versioned assets on the given line.
   *
   * @param pLine - the target line whose versions will purged
   * @param pCutoff - the time before which versions are removed
   * @param pPurgeAll - a boolean to indicate if all versions should be removed 
   * or just those on the given line
   * @param pExempt - a collection of assets which will not be discarded
   *
   * @throws IllegalArgumentException pLine is <code>null</code>.
   * @throws RepositoryException if repository error occurs
   * @return a map of the purgeable items
   *
   */
  
  public Map purge(Branch pLine, long pCutoff, 
		  boolean pPurgeAll, Collection pExempt) throws RepositoryException;

  /**
   * Return whether this implentation supports optimized 
   * replication for versioned repositories.
   *
   * @throws RepositoryException, if repository can't be determined to decide 
   * if replication is supported or not. 
   * @return true if optimized repository is supported
   */
  public boolean supportsOptimizedAssetReplication() throws RepositoryException;
 
  /**
   * Return whether purge is supported.
   */
  public boolean isPurgeSupported();
 
  /**
   * Return the count of all asset versions
   * @return count
   */
  public int getCountOfAllAssetVersions() throws RepositoryException;
  
  /**
   * Return the count of all assets.
   * @return count
   */
  public int getCountOfAllAssets() throws RepositoryException;
}   // end of interface
