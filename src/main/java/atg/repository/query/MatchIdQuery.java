package atg.repository.query;

import atg.repository.RepositoryItem;

/**
 * Matches an item whose repository id equals one of the given ids.
 */
public class MatchIdQuery
  extends QueryImpl
  implements MatchId
{
  //-------------------------------------
  /*
   * This class implements the MatchId function. It encapsulates an 
   * array of strings.
   */
  //-------------------------------------

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/MatchIdQuery.java#2 $$Change: 651448 $";

  /*** Array of ids to match for the MATCHID query. **/
  String[] mIds;

  /*** Get the ids of the matchid. **/
  public String[] getIds()
  {
    return mIds;
  }

  /*** Create a query expression for the MATCHID query.
   * @param pIds array of ids
   */
  public MatchIdQuery(String[] pIds)
  {
    // The array is kept, not copied, so later changes to it change matching, equality and the
    // hash.
    mIds = pIds;
  }

  /*** Create a query expression for the MATCHID query.
   * @param pBuilder builder that creates this query
   * @param pIds array of ids
   */
  public MatchIdQuery(QueryBuilderImpl pBuilder, String[] pIds)
  {
    this.mBuilder = pBuilder;
    mIds = pIds;
  }

  /*** Represent this query expression as text. **/
  public String toString()
  {
    return getQueryRepresentation();
  }


  //-------------------------------------
  public String getQueryOperation() {
    return "MATCHID";
  }

  //-------------------------------------
  public String getQueryRepresentation()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getQueryOperation()).append("[");
    // A null array prints as "MATCHID[]", the same as an empty one. The ids {"x","y"} print as
    // "MATCHID[x,y]".
    if (getIds() != null)
    {
      int len = getIds().length;
      for (int c = 0; c < len; c++)
      {
        sb.append(getIds()[c]);
        if (c < len -1)
          sb.append(",");
      }
    }
    sb.append("]");
    return sb.toString();
  }
 

 /***
  * Equal comparison for matchid queries.
  * @param pObject Comparison object 
**/
  public boolean equals(Object pObject) 
  {
    if (pObject != null && pObject instanceof MatchIdQuery)
    {
      MatchIdQuery query = (MatchIdQuery)pObject;
      if (   QueryUtils.nullSafeEquals(getQueryOperation(),
                                     query.getQueryOperation())
          && QueryUtils.equalArrays(getIds(), query.getIds()))
      {
        return true;
      }
      else
        return false;
    }
    else
      return false;
  }

  /*** Create a hashcode. **/
  public int hashCode() 
  {
    // The ids are mixed in before the operation. Only agreement with equals, which compares the
    // arrays, matters here.
    int hashcode = QueryUtils.getHashCodeForArray(getIds());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getQueryOperation());
    return hashcode;
  }

  /*** Do the query on the item provided and return true if matched. **/
  public boolean doTest(RepositoryItem pItem)
  {
    String id = pItem.getRepositoryId();
    // Requires mIds and each of its ids to be non-null. An empty array never matches, and
    // duplicate ids make no difference.
    for (int i = 0; i < mIds.length; i++) {
      if (mIds[i].equals(id)) {
        return true;
      }
    }
    return false;
  }   
}
