package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

/**
 * A <code>Snapshot</code> is a read-only development line: the state of its parent branch at the
 * time it was created.
 *
 * @see DevelopmentLine
 */
public interface Snapshot
  extends DevelopmentLine
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/Snapshot.java#2 $$Change: 651448 $";

  /**
   * The differences between this snapshot and the given earlier one of the same branch.
   */
  public SnapshotDiff createSnapshotDiff(Snapshot baseline) throws VersionException;

  /**
   * The differences between this snapshot and the given one, for the version containers the
   * checker includes.
   */
  public SnapshotDiff createSnapshotDiff(Snapshot baseline, VersionContainerIncludeChecker containerIncludeChecker)
    throws VersionException;

  /**
   * The version in this snapshot of a renamed asset of which pVersion is an older version.
   */
  public AssetVersion getVersionRenamed(AssetVersion pVersion) throws VersionException;
}
