package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

/**
 * <code>WorkingVersion</code> is an <code>AssetVersion</code> which can be 
 * accessed from within a development line (i.e can have different content
 * with respect to the same version of some other development line).
 */
public interface WorkingVersion extends AssetVersion
{
  /**
   * Interface fields are implicitly public static final, so this cannot be reassigned.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/WorkingVersion.java#2 $$Change: 651448 $";

  /**
   * the user status is "added"
   */
  public static final int STATUS_ADDED_CODE = 10;

  /**
   * Conflict status code 
   */
  public static final int STATUS_CONFLICT_CODE = 40;

  /**
   * Non-conflict status code 
   */
  public static final int STATUS_NON_CONFLICT_CODE = 50;

  /**
   * String forms matching, by name, the status codes above.
   */
  public static final String STATUS_ADDED = "added";
  public static final String STATUS_CONFLICT = "conflict";
  public static final String STATUS_NON_CONFLICT = "notConflict";

  /**
   * Returns the <code>Workspace</code> that this asset version
   * was found through.
   *
   * @return workspace
   */
  public Workspace getWorkspace();

  /**
   * Will revert this asset to its parent's latest change.
   */
  public void revert()
    throws VersionException;

  /**
   * Will delete any changes to this asset from the current workspace.
   * The this asset's parent version property will be reset to the most
   * current parent version.
   */
  public void resetParentVersion()
    throws VersionException;
  
  /**
   * Mark/Unmark this asset to be deleted.
   */
  public void setDeleted(boolean deleted)
    throws VersionException;
  
  /**
   * Returns true if this asset is reference the latest version of it's parent
   * . Otherwise, returns false.
   */
  public boolean isUpToDate();

  /**
   * Returns true if this <code>WorkingVersion</code> represents an asset
   * that was added in the current workspace. Otherwise, returns false.
   */
  public boolean isAdded() throws VersionException;

  /**
   * Returns true if this <code>WorkingVersion</code> represents an asset
   * that was reverted or checked in. Otherwise, returns false.
   */
  public boolean isRevertedOrCheckedIn();

  /**
   * Moves this working version to be a part of a different workspace.
   */
  public void move(Workspace workspace)
    throws VersionException;

}
