/*
 * Key for a development line, a versioned item descriptor and a repository id. Two keys are equal
 * only when all three parts are equal. The hash leaves out the line, so keys that differ only by
 * line fall in the same bucket and equals tells them apart.
 */
package atg.adapter.gsa;

import atg.adapter.version.VersionItemDescriptor;
import atg.versionmanager.DevelopmentLine;

/**
 * The key of the head version of an item in a development line, kept by a GSATransaction.
 */
public class LineHeadMapKey
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LineHeadMapKey.java#2 $$Change: 651448 $";

  DevelopmentLine mLine;
  VersionItemDescriptor mDescriptor;
  String mRepositoryId;

  public LineHeadMapKey(DevelopmentLine pLine, VersionItemDescriptor pDescriptor, String pRepositoryId) {
    mLine = pLine;
    mDescriptor = pDescriptor;
    mRepositoryId = pRepositoryId;
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof LineHeadMapKey))
      return false;
    LineHeadMapKey k = (LineHeadMapKey)pOther;
    return mLine.equals(k.mLine) && mDescriptor.equals(k.mDescriptor) && mRepositoryId.equals(k.mRepositoryId);
  }

  public int hashCode() {
    return mRepositoryId.hashCode() ^ mDescriptor.hashCode();
  }
}
