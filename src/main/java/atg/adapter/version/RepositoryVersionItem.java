package atg.adapter.version;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * This interface represents a version asset within a VC-enabled
 * GSA. It allows determining all of the information about a version
 * asset.
 *
 **/

public interface RepositoryVersionItem extends RepositoryItem {

//--------------------------------------------------------
//
//  CLASS FIELDS AND CONSTANTS 
//
//--------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryVersionItem.java#2 $$Change: 651448 $";

//--------------------------------------------------------
//
//  PUBLIC METHODS 
//
//--------------------------------------------------------

  //--------------------------------------
  /**
   * Returns whether this repository item is currently editable. 
   **/

  public boolean isEditable() throws RepositoryException;

  //--------------------------------------
  /**
   * Returns <code>true</code> if version is deleted.
   * @return based on the repository item property
   * 
   * @throws RepositoryException on error.
   **/

  public boolean isDeleted() throws RepositoryException;

  //--------------------------------------
  /**
   * Gets the version of this asset. This should be unique
   * per asset per development line, if the item has differences
   * in two development lines then it will have different versions
   * in each of them
   *
   * @return the version
   *
   * @throws RepositoryException
   *
   */
  public Integer getVersion() throws RepositoryException;

  //--------------------------------------
  /**
   * Gets the version of this version asset which it was branched on
   *
   * @return the version
   *
   * @throws RepositoryException
   *
   */
  public Integer getPredecessorVersion() throws RepositoryException;

  //--------------------------------------
  /**
   * Get the predecessor version item of this item
   *
   * @return the predecessor object
   *
   * @throws RepositoryException
   */
  public RepositoryVersionItem getPredecessorVersionItem() throws RepositoryException;

  //--------------------------------------
  /**
   * Gets the workspace that this item was "checked out" on.
   *
   * @return the Workspace
   *
   * @throws VersionException if the item was not checked out
   */
  public Workspace getWorkspace() throws RepositoryException, VersionException;

  //--------------------------------------
  /**
   * Gets the development line this version item is in.
   *
   * @return the development line
   *
   * @throws VersionException
   *
   */
  public Branch getBranch() throws RepositoryException, VersionException;

  //--------------------------------------
  /**
   * Determines whether this version is the head of its branch.
   *
   * @return true if it is, false otherwise
   *
   * */
  public boolean isBranchHead() throws RepositoryException;

  /**
   * @return the time that this version was checked-in
   *
   * @throws RepositoryException on error.
   *
   */
  public long getCheckInTime() throws RepositoryException;

  //---------------------------------------
  /**
   * @return the assets repository container
   **/

  public RepositoryVersionContainer getContainer();
}   // end of interface
