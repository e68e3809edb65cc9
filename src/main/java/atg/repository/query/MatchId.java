package atg.repository.query;

/***
 * Interface to identify a match on id.  This is used to
 * extract match-on-id queries from more complex queries
 * for dispatch.
**/
public interface MatchId
{
  /**
   * MatchIdQuery returns its stored array itself, so changes made by callers alter the query.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/MatchId.java#2 $$Change: 651448 $";

  /***
   * Returns array of matched ids.
  **/
  public String[] getIds();
}
