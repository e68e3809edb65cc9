package atg.adapter.gsa;

import java.io.Serializable;

/**
 * The key under which the lock manager locks an item in locked cache mode: the repository's
 * invalidation name, the base item descriptor and the item id.
 */
public class LockKey
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LockKey.java#2 $$Change: 651448 $";

  String invalidationAbsoluteName;
  String itemDescriptorName;
  String repositoryId;

  public LockKey(String pInvalidationAbsoluteName, String pItemDescriptorName, String pRepositoryId) {
    invalidationAbsoluteName = pInvalidationAbsoluteName;
    itemDescriptorName = pItemDescriptorName;
    repositoryId = pRepositoryId;
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof LockKey))
      return false;
    LockKey k = (LockKey)pOther;
    return repositoryId.equals(k.repositoryId) && itemDescriptorName.equals(k.itemDescriptorName)
      && (invalidationAbsoluteName == null ? k.invalidationAbsoluteName == null
          : invalidationAbsoluteName.equals(k.invalidationAbsoluteName));
  }

  public int hashCode() {
    return repositoryId.hashCode() ^ itemDescriptorName.hashCode();
  }

  public String toString() {
    return invalidationAbsoluteName + ":" + itemDescriptorName + ":" + repositoryId;
  }
}
