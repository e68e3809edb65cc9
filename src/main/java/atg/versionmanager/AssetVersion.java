package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.Set;

/**
 * The interface for an asset version object.
 * An asset version object is a representation of the specific
 * version of an asset. It contains information about
 * the asset and provides ways to interact with version
 * control on that specific version of the asset.
 */
public interface AssetVersion
  extends ManagedElement
{
  /**
   * This field is inherited by every implementation. A class that implements both AssetVersion and
   * Constants gets two CLASS_VERSION fields and must qualify the name, or the unqualified
   * reference will not compile.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/AssetVersion.java#2 $$Change: 651448 $";
    /**
     * An asset version that has been modified.
     */
    public static final int STATUS_MODIFIED_CODE = 0x0014;

    /**
     * An asset version that has been deleted on the system.
     */
    public static final int STATUS_DELETED_CODE = 0x001E;

    /**
     * This value is not among the codes getStatusCode documents. The codes are plain values to
     * compare with ==, not bit flags: 0x14 | 0x1E gives 0x1E, which is the deleted code itself,
     * and 0x3C (60) is neither 0x14 (20) nor 0x1E (30). An equality test against a returned code
     * therefore never matches this one.
     */
    public static final int STATUS_ALL_CODE = 0x003C;
    
    /**
     * This is the string getStatus documents for the state that getStatusCode reports as
     * STATUS_MODIFIED_CODE. Changing one without the other makes the two accessors disagree.
     */
    public static final String STATUS_MODIFIED = "modified";
    
    /**
     * This is the string getStatus documents for the state reported as STATUS_DELETED_CODE, and it
     * is paired with that code in the same way.
     */
    public static final String STATUS_DELETED = "deleted";
  
  /**
   * Get the Asset object for this AssetVersion
   * @throws VersionException
   *            if an error occurs in accessing the asset
   */
  public Asset getAsset ()
    throws VersionException;
  
  
  /**
   * Returns the VersionID object for the version that this 
   * object represents.
   * @return the VersionID object for this version.
   * @throws VersionException if an error occurs in accessing 
   * the asset version
   */
  public VersionID getVersion ()
    throws VersionException;
  
  
  /**
   * Gets the repository item for this version of the asset.
   * @return the repository item for this version.
   * @throws VersionException if an error occurs in accessing the asset
   * version.
   * @throws RepositoryException if an error occurs in retrieving the
   * repository item.
   */
  public RepositoryItem getRepositoryItem ()
    throws VersionException, RepositoryException;
  
  
  /**
   * Returns the virtual file for the asset version.
   * @return the virtual file for the asset.
   * @throws VersionException if an error occurs in accessing the object.
   */
  public RepositoryVirtualFile getVirtualFile ()
    throws VersionException;
  
  
  /**
   * Gets the virtual file system appropriate to the asset object.
   * @return the virtual file system appropriate to the asset object.
   * @throws VersionException if an error occurs in accessing the asset
   */
  public VirtualFileSystem getVirtualFileSystem ()
    throws VersionException;
  
  
  /**
   * Returns the class type of the asset.
   * @return the class object for the asset's resource type.
   * @throws VersionException if an error occurs in accessing the asset.
   */
  public Class getResourceType ()
    throws VersionException;
  
  
  /**
   * Returns the line this asset version is in.
   * @return the development line that contains the asset version.
   * @throws VersionException if an error occurs in accessing the asset version.
   */
  public DevelopmentLine getDevelopmentLine ()
  	throws VersionException;
  
  /**
   * Returns the workspace that created this
   * asset version.
   * @return the workspace that created the asset version.
   * @throws VersionException if an error occurs in accessing the asset version
   */
  public Workspace getCreatedInWorkspace ()
  	throws VersionException;
  
  /**
   * Returns true for an asset that is deleted
   * @return true if version is deleted
   * @throws VersionException - if an error occurs accessing the asset version
   */
  public boolean isDeleted ()
    throws VersionException;
  
  /**
   * Returns true for an asset that is currently checked out
   * in some workspace.
   * @return true if the asset version is checked out
   * @throws VersionException if an error occurs accessing the asset version
   */
  public boolean isCheckedOut ()
    throws VersionException;
  
  /**
   * Returns the workspace working version that the asset
   * version is currently edited in.
   * @return the working version, if any.
   */
  public WorkingVersion getWorkingVersion();
  
  
  /**
   * Returns the workspace working versions that this asset
   * version is currently edited in.
   * @return the set of working versions
   */
  public Set getWorkingVersions() throws VersionException;
  
  /**
   * Returns the parent AssetVersion object for this asset
   * version.
   * @return the parent AssetVersion for this AssetVersion.
   * @throws VersionException if an error occurs in getting
   * the parent.
   */
  public AssetVersion getParentVersion ()
    throws VersionException;
  
  
  /**
   * Returns ALL parent AssetVersions for this version.
   * @return a Set of AssetVersion objects representing the parents
   * of this version.
   * @throws VersionException if an error occurs getting the object.
   */
  public Set getAllParentVersions ()
    throws VersionException;
  
  
  /**
   * Returns true if the target AssetVersion is one of the parent
   * AssetVersion objects of this AssetVersion.
   * @param target the target asset version object
   * @return true if the target asset version is one of the parent
   * versions for this AssetVersion, false if it isn't.
   * @throws VersionException if an error occurs in getting either
   * of the AssetVersion objects.
   */
  public boolean hasParentVersion (AssetVersion target)
    throws VersionException;
  
  
  /**
   * Returns a set of all AssetVersion objects that have this
   * version as a parent.
   * @return a Set of AssetVersion objects that are the children
   * of this one.
   * @throws VersionException if an error occurs accessing the asset version.
   */
  public Set getLaterVersions ()
    throws VersionException;
  
  
  /**
   * Returns true if the target AssetVersion is one of the later
   * AssetVersion objects of this AssetVersion.
   * @param target the target asset version object
   * @return true if the target asset version is one of the later
   * versions for this AssetVersion, false if it isn't.
   * @throws VersionException if an error occurs in getting either
   * of the AssetVersion objects.
   */
  public boolean hasLaterVersion (AssetVersion target)
    throws VersionException;
  
  
  /**
   * Tests whether the asset version is on the head of the
   * target line.
   * @param target the target line to test this asset version against.
   * @return true if the version given is the head of the line, false
   * if not.
   * @throws VersionException if an error occurs in accessing the asset version.
   */
  public boolean isHeadOfLine (DevelopmentLine target)
    throws VersionException;
  
  /**
   * Gets the integer code representing the status of
   * the asset version on its line.
   * @return
   *    Returns one of:
   *    <BR>STATUS_MODIFIED_CODE
   *    <BR>STATUS_DELETED_CODE
   * @throws VersionException if an error occurs in getting the AssetVersion status.
   */
  public int getStatusCode () 
    throws VersionException;
  
  /**
   * Gets the string representation of the status of the
   * asset version on its line.
   * @return
   *    One of:
   *    <BR>STATUS_MODIFIED
   *    <BR>STATUS_DELETED
   * @throws VersionException if an error occurs in accessing the asset version.
   */
  public String getStatus () 
    throws VersionException;
}


// Local Variables: ***
// mode: java ***
// End: ***
