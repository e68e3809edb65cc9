package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;

/**
 * Version manager branch object. This object is a
 * development line which can be reverted, merged into and purged.
 * 
 * @see VersionManager
 */

public interface Branch
  extends DevelopmentLine
{
  /**
   * Branch extends DevelopmentLine, which declares its own CLASS_VERSION. This field hides that
   * one, so Branch.CLASS_VERSION resolves here. Without it, the name would resolve to the
   * DevelopmentLine string.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/Branch.java#2 $$Change: 651448 $";

  /**
   * Reverts the assets of this branch using the given workspace.
   *
   * @param destinationWS the workspace used for the revert.
   * @return the workspace that was reverted.
   * @throws VersionException if an error occurs in the revert.
   */
  public Workspace revertToWorkspace (Workspace destinationWS)
    throws VersionException;

  /**
   * This method merges changes from the development line represented by
   * workspace into the development line for this branch.
   * 
   * @param ws the workspace who's development line you want to merge
   * into this development line.
   * @return the workspace that was used in processing the merge.
   * @throws VersionException if an error occurs in the merge.
   */
  public Workspace merge (Workspace ws)
    throws VersionException;

  /**
   * Purges this branch.
   * 
   * @param minDate the minimum date threshold for the purge
   * @param traceOnly whether to only trace the purge
   * @param constrainingIDs the IDs constraining the purge
   * @return the result of the purge
   * @throws VersionException if an error occurs in the purge
   */
  PurgeResult purge(long minDate, boolean traceOnly, Collection constrainingIDs)
      throws VersionException;
  
}
