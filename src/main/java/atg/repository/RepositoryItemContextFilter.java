package atg.repository;

/**
 * This class provides a method to filter the 
 * results of repository when querying.
 **/

public class RepositoryItemContextFilter {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemContextFilter.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * This method filters the given array of items according to the filtering
   * rules. If pFilteringRules is null, or the array is null or empty, the
   * original array is returned unchanged.
   * @param pItems array of repository items
   * @return array of items that contains the filtered out results based on the 
   * filtering rules.
   * @param pFilteringRules the ContextFilteringRules object 
   * @exception RepositoryException Thrown if the filtering fails.
   */
  public static RepositoryItem[] filter(RepositoryItem[] pItems,
    ContextFilteringRules pFilteringRules)
    throws RepositoryException
  {
    // With null rules, or a null or empty item array, the same array reference is returned, not a
    // copy. The rules are only consulted for a non-empty array.
    if (pFilteringRules != null) {
      if ((pItems != null) && (pItems.length != 0)) {
        return pFilteringRules.filter(pItems);
      }
      else {
        return pItems;
      }
    }
    else {
      return pItems;
    }
  }
}
