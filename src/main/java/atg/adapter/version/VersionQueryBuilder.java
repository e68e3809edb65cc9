package atg.adapter.version;

import atg.adapter.gsa.query.Builder;

/**
 * The query builder of a versioned item type: a GSA builder over the version item descriptor.
 */
public class VersionQueryBuilder
  extends Builder
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionQueryBuilder.java#2 $$Change: 651448 $";

  public VersionQueryBuilder(VersionItemDescriptor pItemDescriptor) {
    super(pItemDescriptor);
  }

  /** the item descriptor the builder queries */
  public VersionItemDescriptor getVersionItemDescriptor() {
    return (VersionItemDescriptor)getItemDescriptor();
  }
}
