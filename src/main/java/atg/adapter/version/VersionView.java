package atg.adapter.version;

import atg.adapter.gsa.GSAView;

/**
 * The view of a versioned item descriptor: a GSA view whose query results depend on the
 * current development line of the version repository.
 */
public class VersionView
  extends GSAView
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionView.java#2 $$Change: 651448 $";

  public VersionView(VersionItemDescriptor pItemDescriptor) {
    super(pItemDescriptor);
  }

  /** the version repository of this view */
  public VersionRepository getVersionRepository() {
    return (VersionRepository)getRepository();
  }
}
