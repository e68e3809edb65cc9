package atg.versionmanager;

import java.util.Set;

/**
 * The differences between two snapshots: the asset versions added, deleted and changed.
 *
 * @see Snapshot#createSnapshotDiff
 */
public interface SnapshotDiff
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/SnapshotDiff.java#2 $$Change: 651448 $";

  /** the asset versions added since the baseline */
  public Set getAdded();

  /** the asset versions deleted since the baseline */
  public Set getDeleted();

  /** the asset versions changed since the baseline */
  public Set getChanged();
}
