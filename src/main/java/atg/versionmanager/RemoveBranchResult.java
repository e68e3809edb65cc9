package atg.versionmanager;

/**
 * The outcome of the removal of a branch.
 *
 * @see VersionManager#removeBranch
 */
public interface RemoveBranchResult
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/RemoveBranchResult.java#2 $$Change: 651448 $";

  /** the id of the removed branch */
  public String getBranchId();

  /** the name of the removed branch */
  public String getBranchName();

  /** true if nothing was removed, only counted */
  public boolean wasDryRun();

  /** the number of items removed across all types and version containers */
  public int getRemoveBranchCount();
}
