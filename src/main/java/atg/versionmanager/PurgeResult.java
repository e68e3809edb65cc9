package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * The outcome of a purge of a branch: how many snapshots, workspaces and asset versions were
 * removed (or would be, for a dry run).
 *
 * @see VersionManager#purge
 */
public interface PurgeResult
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/PurgeResult.java#2 $$Change: 651448 $";

  /** the number of snapshots removed */
  public int getCountOfSnapshotsRemoved();

  /** the number of workspaces removed */
  public int getCountOfWorkspacesRemoved();

  /** the number of items purged across all types and version containers */
  public int getPurgeCount();

  /** the number of items purged in one version container */
  public int getPurgeCount(RepositoryVersionContainer pRepositoryVersionContainer);

  /** the number of items of one type purged in one version container */
  public int getPurgeCount(RepositoryVersionContainer pRepositoryVersionContainer, String pType);

  /** the cut-off date of the purge */
  public long getPurgeCutOff();
}
