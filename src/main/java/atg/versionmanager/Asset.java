package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

import java.util.List;

/**
 * The interface describing the Asset object of the VersionManager.
 * An asset is a file system thing, either a file, folder, or a repository item.
 */
public interface Asset extends ManagedElement{
  /**
   * Interface fields are implicitly public static final, so every implementing class inherits this
   * string under the name CLASS_VERSION unless it declares its own field of that name, which hides
   * this one.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/Asset.java#2 $$Change: 651448 $";
  
  /**
   * Gets the version of this asset on a specific development line.
   * @param line the line that we want the version of the asset for.
   * @return the version of the asset on that line.
   */
  public AssetVersion getVersion (DevelopmentLine line)
    throws VersionException;
  
  /**
   * Gets the current version of the asset on the main branch.
   * @throws VersionException if an error occurs in accessing the asset or branch.
   */
  public AssetVersion getMainVersion ()
    throws VersionException;
  
  /**
   * Gets the version of this asset in a specific workspace.
   * @param ws the workspace that we want the version for.
   * @return the current workspace version of the asset in that workspace.
   */
  public WorkingVersion getWorkingVersion (Workspace ws)
    throws VersionException;
  
  /**
   * Gets the version of this asset in the workspace indicated by the URI.
   * @param uri VersionManagerURI referencing the asset
   * @return the current workspace version of the asset in that workspace.
   */
  public WorkingVersion getWorkingVersion (VersionManagerURI uri)
    throws VersionException;
  
  /**
   * Returns a list of all version objects 
   * for this asset.
   * @return a list of all version objects.
   * @throws VersionException if an error occurs in accessing the asset.
   */
  public List getAllVersions ()
    throws VersionException;
  
  /**
   * Returns a count of the number of versions this
   * asset has.
   * @return a count of the asset's versions.
   */
  public int getVersionCount ();
  
  /**
   * Returns the asset version object for the asset representing the
   * given version number.
   * @param version the version we want the asset version object for
   * @return the version object for the asset.
   * @throws VersionException if an error occurs in accessing the asset or branch.
   */
  public AssetVersion getVersion (String version)
    throws VersionException;
  
  /**
   * Returns the initial AssetVersion object for the asset.
   * @return the asset version representing the version the asset
   * had when it was first encountered.
   * @throws VersionException if an error occurs accessing the asset.
   * */
  public AssetVersion getInitialVersion ()
    throws VersionException;
  
  /**
   * Returns the initial AssetVersion object for the asset
   * within the specified branch.
   * 
   * @param branch the branch to get the initial version on
   * 
   * @return the asset version representing the initial version
   * of the asset on the branch
   * 
   * @throws VersionException if an error occurs accessing the asset.
   */
  public AssetVersion getInitialVersion (Branch branch)
    throws VersionException;
  
  /**
   * Returns true if the asset is live on the supplied line.
   * Note that an asset might be live on one line but not on
   * another.
   * @param line the development line to test the liveness of the
   * asset on.
   * @return true if the asset is live on the line, or false if it's not.
   * @throws VersionException if an error occurs in testing liveness.
   */
  public boolean isLive (DevelopmentLine line)
    throws VersionException;
  
  /**
   * Returns true for an asset that is deleted on the line.
   * This is the counterpart of isLive
   * @param line the development line to test
   * @return true if version is deleted
   * @throws VersionException - if an error occurs accessing the asset version
   */
  public boolean isDeleted (DevelopmentLine line)
    throws VersionException;

  /**
   * Checks if the asset is being edited by a workspace.
   * 
   */
  public boolean isLocked () throws VersionException;
  
  /**
   * Returns the workspace that holds the asset, as the counterpart of isLocked. This interface
   * does not fix what comes back when isLocked is false, so callers should check isLocked first
   * rather than rely on a particular result.
   */
  public Workspace lockedBy () throws VersionException;
  
}

// Local Variables: ***
// mode: java ***
// End: ***
