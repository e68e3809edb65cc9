package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

/**
 * This class converts RepositoryItems into typed RepositoryItem objects
 */
public interface RepositoryItemObjectFactory
{

  /** Class Version string */
  public static String 
    CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RepositoryItemObjectFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Wrap a RepositoryItem with a typed RepositoryItem of the proper class.
   * The parameter {@code pWrap} determines if the argument is to be
   * wrapped in a wrapper or not.
   */
  public Object
  wrap (RepositoryItem pItem, boolean pWrap);
  //-------------------------------------

}
