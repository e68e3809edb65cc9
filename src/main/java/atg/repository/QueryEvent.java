package atg.repository;

import java.util.EventObject;

/**
 * This class represents executed Query event on repository
 * 
 */
public class QueryEvent extends EventObject 
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryEvent.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // property: View
  RepositoryView mView;

  /**
   * Set the repository view.
   * @param pView the repository view
   */
  public void setView(RepositoryView pView) {
    mView = pView;
  }

  /**
   * Get the repository view.
   * @return the repository view
   */
  public RepositoryView getView() { return mView; }

  //-------------------------------------
  // property: QueryString
  String mQueryString;

  /**
   * Set query string
   * @param pQueryString query string
   */
  public void setQueryString(String pQueryString) {
    mQueryString = pQueryString;
  }

  /**
   * Get query string
   * @return query string
   */
  public String getQueryString() { return mQueryString; }

  //-------------------------------------
  // property: NamedQuery
  boolean mNamedQuery;
  /**
   * set method for named query invocation flag property.
   * @param pNamedQuery named query invocation flag
   */
  public void setNamedQuery(boolean pNamedQuery) {
    mNamedQuery = pNamedQuery;
  }
  /**
   * Is it invoked using named query method?
   * @return named query invocation method flag
   */
  public boolean isNamedQuery() { return mNamedQuery; }

  //-------------------------------------
  // property: StartingIndex
  int mStartingIndex;

  /**
   * set method for starting index property.
   * @param pStartingIndex the starting index of query result
   */
  public void setStartingIndex(int pStartingIndex) {
    mStartingIndex = pStartingIndex;
  }

  /**
   * Starting index of query result
   * @return the starting index of query result
   */
  public int getStartingIndex() { return mStartingIndex; }

  //-------------------------------------
  // property: EndingIndex
  int mEndingIndex;
  /**
   * set method for ending index property.
   * @param pEndingIndex the ending index of query result
   */
  public void setEndingIndex(int pEndingIndex) {
    mEndingIndex = pEndingIndex;
  }

  /**
   * Ending index of query result
   * @return the ending index of query result
   */
  public int getEndingIndex() { return mEndingIndex; }


  //-------------------------------------
  // property: ResultIds
  String[] mResultIds;

  /**
   * set method for result id array property.
   * @param pResultIds repository item ids matched the specified query expression
   */
  public void setResultIds(String[] pResultIds) {
    mResultIds = pResultIds;
  }

  /**
   * Repository item ids matched the specified query expression
   * @return repository item ids matched the specified query expression
   */
  public String[] getResultIds() { return mResultIds; }

  /**
   * Creates a QueryEvent.
   * @param pSource event source
   * @param pView repository view
   * @param pQueryString query string
   * @param pStartingIndex starting index of the query
   * @param pEndingIndex the ending index
   * @param pResultIds a list of repository item ids matched by the query
   * @param pNamedQuery is this query is a named query?
   */
  public QueryEvent(Object pSource, RepositoryView pView, String pQueryString,
                    int pStartingIndex, int pEndingIndex, String[] pResultIds,
                    boolean pNamedQuery) {
    // EventObject rejects a null source with IllegalArgumentException, so every QueryEvent needs a
    // non-null source.
    super(pSource);
    mView = pView;
    mQueryString = pQueryString;
    // Both indices are stored as given, with no check against each other or against the result
    // size.
    mStartingIndex = pStartingIndex;
    mEndingIndex = pEndingIndex;
    // Stored by reference, so later changes the caller makes to the array show through
    // getResultIds.
    mResultIds = pResultIds;
    mNamedQuery = pNamedQuery;
  }

  /**
   * Returns the string representation of QueryEvent.
   * @return the string representation of QueryEvent
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("QueryEvent(view=");
    // Needs a non-null view; a QueryEvent built without one throws NullPointerException here.
    sb.append(getView().getViewName());
    sb.append(", query=");
    sb.append(getQueryString());
    sb.append(", starting, ending index=");
    sb.append(getStartingIndex());
    sb.append(";");
    sb.append(getEndingIndex());
    sb.append("result ids :");
    sb.append(getResultIds());
    sb.append(")");
    return sb.toString();
  }
}
