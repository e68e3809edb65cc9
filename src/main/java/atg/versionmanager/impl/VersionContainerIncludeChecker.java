/*
 * Per-container filter that createSnapshotDiff consults to decide whether a repository version
 * container takes part in a snapshot diff.
 */
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.versionmanager.exceptions.VersionException;

public interface VersionContainerIncludeChecker {

  public static String CLASS_VERSION =
    "$Id121$$Change: 651448 $";
  
  public boolean shouldInclude(RepositoryVersionContainer container) throws VersionException;

}
