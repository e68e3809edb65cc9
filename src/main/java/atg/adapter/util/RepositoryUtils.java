package atg.adapter.util;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * Reference helpers for the adapters: the items that refer to an item,
 * and removing those references. The work is done by
 * atg.repository.RepositoryUtils.
 */
public class RepositoryUtils
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/util/RepositoryUtils.java#2 $$Change: 651448 $";

  /** The items that refer to the item through some property. */
  public static List getItemsWithReference(RepositoryItem pItem) throws RepositoryException {
    return atg.repository.RepositoryUtils.getItemsWithReference(pItem);
  }

  /** The items that refer to the item through a required property. */
  public static List getItemsWithRequiredReference(RepositoryItem pItem) throws RepositoryException {
    return atg.repository.RepositoryUtils.getItemsWithRequiredReference(pItem);
  }

  /** Takes the item out of every property that refers to it. */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    atg.repository.RepositoryUtils.removeReferencesToItem(pItem);
  }
}
