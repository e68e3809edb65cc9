package atg.eai.framework.toolkit;

import atg.repository.RepositoryItem;

/**
 * Carries the items an RQL query found from an {@link RQLLookup} map to
 * the next part of the route.
 */
public class ResultWrapper {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ResultWrapper.java#1 $";

  RepositoryItem[] mItems;

  public ResultWrapper(RepositoryItem[] pItems) {
    mItems = pItems;
  }

  /** The items found; null if the query found none */
  public RepositoryItem[] getItems() {
    return mItems;
  }
}
