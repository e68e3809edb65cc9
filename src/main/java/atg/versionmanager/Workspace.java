package atg.versionmanager;

import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A <code>Workspace</code> represents a single development line. Workspaces can
 * be checked-in or in-progress. A set of <code>Asset</code> and <code>AssetVersion</code>
 * pairs represent the changing versions for the checked out assets.
 *
 *
 * @see DevelopmentLine
 */
public interface Workspace
  extends DevelopmentLine
{
  /**
   * Interface fields are implicitly public static final, so this cannot be reassigned. The sort
   * codes below are the values getWorkingVersions(int) takes.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/Workspace.java#2 $$Change: 651448 $";

  /**
   * Sort by this type code
   */
  public static final int TYPE_SORT_CODE = 10;

  /**
   * Sort by this status code
   */
  public static final int STATUS_SORT_CODE = 20;

  /**
   * Sort by this identifier code
   */
  public static final int ID_SORT_CODE = 30;

  /**
   * Sort by this conflict status code
   */
  public static final int CONFLICT_SORT_CODE = 40;

  /**
   * Returns the set of working versions. The working versions
   * are the assets and asset versions that have been retrieved/changed for
   * this workspace.
   *
   * @return a <code>Set</code> of <code>WorkingVersion</code>'s
   */
  public Set getWorkingVersions();

  /**
   * Returns the set of working versions for the given lists of
   * versions and assets. The working versions
   * are the assets and asset versions that have been retrieved/changed for
   * this workspace.
   *
   * @param assets list of assets
   * @param assetVersions list of asset versions
   * @return a <code>Set</code> of <code>WorkingVersion</code>'s
   */
  public Set getWorkingVersions(Collection assets, Collection assetVersions);

  /**
   * Get the changed versions for a workspace which are filtered by the
   * supplied option.
   *
   * @param filterCode filter to use
   * @return <code>List</code> results
   */
  public List<WorkingVersion> getFilteredWorkingVersions(int filterCode);

  /**
   * Get the changed versions for a workspace, sorted or grouped by the
   * supplied option.
   *
   * <p>Values for sorting include:
   *
   * <ul>
   *   <li><code>TYPE_SORT_CODE</code> - items grouped by type
   *   <li><code>ID_SORT_CODE</code> - item sorted by identifier
   *   <li><code>STATUS_SORT_CODE</code> - items grouped by status
   *   <li><code>CONFLICT_SORT_CODE</code> - items grouped by conflict status
   * </ul>
   *
   * @param sortCode how the resulting assets are sorted or grouped
   * @return <code>List</code> results
   */
  public List<WorkingVersion> getWorkingVersions(int sortCode);

  /**
   * Returns the working version instance for the given asset and
   * its parent version.
   *
   * @param asset the asset
   * @return the working version instance
   */
  public WorkingVersion getWorkingVersion(Asset asset);

  /**
   * Returns the working version instance for the given versioned asset
   * and its parent version.
   *
   * @param assetVersion the asset version
   * @return the working version instance
   */
  public WorkingVersion getWorkingVersion(AssetVersion assetVersion);

  /**
   * Returns the working version instance for the given uri.
   *
   * @param itemUri the uri for the working version
   * @return the working version instance
   */
  public WorkingVersion getWorkingVersion(VersionManagerURI itemUri);

  /**
   * Check-out the asset for this workspace.
   *
   * @param asset the asset instance
   */
  public WorkingVersion checkOut(Asset asset)
    throws RepositoryException, VersionException;

  /**
   * Check-out the asset version for this workspace. The given <code>AssetVersion</code>
   * is used as the base version for this workspace.
   *
   * @param assetVersion the asset version to check-out
   */
  public WorkingVersion checkOut(AssetVersion assetVersion)
    throws RepositoryException, VersionException;

  /**
   * Check-out the working version for the given uri in this workspace.
   *
   * @param uri the asset version uri to check-out
   */
  public WorkingVersion checkOut(VersionManagerURI uri)
    throws RepositoryException, VersionException;

  /**
   * This method reverts all the changes that are part of this workspace.
   */
  public void revertAll()
    throws VersionException;

  /**
   * This method reverts the changes that are part of this workspace for the
   * given versions.
   */
  public void revert(Collection changes)
    throws VersionException;

  /**
   * This method will reset the parent version for every working version.
   */
  public void resetParentVersionForAll()
    throws VersionException;

  /**
   * This method checks-in all the changes that are part of this workspace.
   *
   * @param comment check-in comment for this workspace
   * @param label to label checked-in assets
   */
  public void checkInAll(String comment, String label)
    throws VersionException;

  /**
   * This method removes the workspace from the repository.
   */
  public void delete()
    throws VersionException;

  /**
   * @return true if development line is checked in
   */
  public boolean isCheckedIn();

  /**
   * Returns the comment for this workspace.
   *
   * @return the check-in comment
   */
  public String getComment();

  /**
   * Set the workspace comment.
   */
  public void setComment(String comment);

  /**
   * Returns the user who created this workspace.
   *
   * @return the user who created the workspace
   */
  public String getUser();

  /**
   * If workspace is checked in, return the time that the check in was processed
   *
   * @return the time that the check in was processed or zero
   */
  public long getCheckInTime();

  /**
   * This attribute returns all the assets that have been changed in this workspace.
   *
   * @exception VersionException could not retrieve the changed assets
   */
  public Set getAssetsChanged()
    throws VersionException;

  /**
   * This attribute returns all the assets that have been changed in this workspace.
   * This will only include assets with the given type.
   *
   * @exception VersionException could not retrieve the changed assets
   */
  public Set getAssetsChanged(int type)
    throws VersionException;

  /**
   * This attribute returns all the assets that have been changed in this workspace.
   * Your include checker allows you to filter the return set.
   *
   * @exception VersionException could not retrieve the changed assets
   */
  public Set getAssetsChanged(VersionContainerIncludeChecker checker)
    throws VersionException;

  /**
   * This attribute returns all the assets that have been changed in this workspace.
   * This will only include assets with the given type, preloaded with their
   * content.
   *
   * @exception VersionException could not retrieve the changed assets
   */
  public Set getPreloadedAssetsChanged(int type, boolean includeWorkingChanges,
                                       boolean includeNew)
    throws VersionException;

  /**
   * Reverts the given working version in this workspace.
   *
   * @exception VersionException if the version cannot be reverted
   */
  public void revert(WorkingVersion version)
    throws VersionException;

  /**
   * Locks the assets belonging to this workspace.
   * Will return false if it fails to lock all the assets.
   */
  public boolean lockAllAssets()
    throws VersionException;

  /**
   * Unlocks all the assets belonging to this workspace
   */
  public void unlockAllAssets()
    throws VersionException;

  /**
   * Returns true if the assets of this workspace are locked.
   */
  public boolean isLocked()
    throws VersionException;

  /** 
   * @return true if development line is editable
   */
  public boolean isEditable();

  /** 
   * Sets the editable state of this development line to true for
   * for editable, false for non-editable
   *
   * @param isEditable boolean is supplied from the caller
   * @exception VersionException if the editable state cannot be changed
   */
  public void setEditable(boolean isEditable)
    throws VersionException;

  /**
   * Returns true if this workspace is reference the latest versions
   * of it's working versions. Otherwise, returns false.
   *
   * @return true if this workspace references the latest version.
   */
  public boolean isUpToDate()
    throws VersionException;

  /**
   * Finds all the references to the given asset from any of the asset
   * changes that are part of this workspace.
   *
   * @exception VersionException if cannot find references
   */
  public Collection findWorkingReferencesToAsset(AssetVersion asset)
    throws VersionException;

  /**
   * Adds new working version entry for the given item.
   *
   * @param pType the type of the working version to add
   *
   * @throws VersionException if the working version cannot be added
   */
  public void addNewAsset(int pType, RepositoryWorkingVersionItem item,
                          String workspaceID, String repoID, Integer newVersion)
    throws VersionException;

  /**
   * Determines if the given asset is checked-out in this workspace.
   *
   * @param asset the asset to check
   * @return true is the asset is checked-out
   */
  public boolean isCheckedOut(Asset asset)
    throws VersionException;

  /**
   * Determines if the given asset is checked-out in this workspace.
   * If the checkChildren boolean is true, any
   * checked-out child assets will also result in a true being returned.
   *
   * @param asset the asset to check
   * @param checkChildren checked-out children will also result in a true being returned
   * @return true is the asset is checked-out
   */
  public boolean isCheckedOut(Asset asset, boolean checkChildren)
    throws VersionException;

  /**
   * Determines if the given asset is checked-out in this workspace.
   *
   * @param uri the asset uri to check
   * @return true is the asset is checked-out
   */
  public boolean isCheckedOut(VersionManagerURI uri)
    throws VersionException;

  /**
   * Determines if the given asset is checked-out in this workspace.
   * If the checkChildren boolean is true, any
   * checked-out child assets will also result in a true being returned.
   *
   * @param uri the asset uri to check
   * @param checkChildren checked-out children will also result in a true being returned
   * @return true is the asset is checked-out
   */
  public boolean isCheckedOut(VersionManagerURI uri, boolean checkChildren)
    throws VersionException;

} // end of Workspace
