package atg.repository;

/** Interface of repository views that support named queries. */

public interface NamedQueryView extends RepositoryView {
  /**
   * getQueryName is the reverse lookup of getNamedQuery: it maps a query back to the name it was
   * registered under by createNamedQuery.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/NamedQueryView.java#2 $$Change: 651448 $";

  /**  Create a new query and associate it with the indicated name.
       @param pName  the query name
       @param pQuery  the query to associate with pName
       */

  public void createNamedQuery(String pName, Query pQuery);

  /**  Find a query in this view's names.  Returns null if there is no query for the name
        specified by pName. */
  public Query getNamedQuery(String pName);

  /**  Returns an array of available query names in this view. */
  public String[] getNamedQueryNames();

  /**  Returns the name associated with the query.  If no name is found, null is returned */
  public  String getQueryName(Query pQuery);

  /** Returns the queryDescriptor associated with the query name;  null if not found. */
  public QueryDescriptor getQueryDescriptor(String pQueryName);
}
