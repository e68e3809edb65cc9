/*
 * Identifies a query cache entry by its query, sort directives, parameter values and development
 * line. Starting and ending indexes take no part in equals or hashCode, so requests for different
 * windows of the same query map to the same key. hashCode is recomputed on every call from the
 * same fields that equals compares.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.SortDirectives;
import atg.versionmanager.DevelopmentLine;

public final class QueryCacheEntryKey
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryCacheEntryKey.java#2 $$Change: 651448 $";

  int mHashCode = 0;
  DevelopmentLine mLine;

  //---------------------------------------------------------------------------
  // method: getQuery
  //---------------------------------------------------------------------------
  public Query
  getQuery ()
  {
    return mQuery;
  }

  //---------------------------------------------------------------------------
  // method: getQueryOptions
  //---------------------------------------------------------------------------
  public QueryOptions
  getQueryOptions ()
  {
    return mQueryOptions;
  }

  Query mQuery;
  QueryOptions mQueryOptions;
  Object [] mParameterValues;

  //---------------------------------------------------------------------------
  // method: getParameterValues
  //---------------------------------------------------------------------------

  public Object []
  getParameterValues (){
    return mParameterValues;
  }

  public
  QueryCacheEntryKey (Query pQuery,
    QueryOptions pQueryOptions, Object [] pParameterValues,
    DevelopmentLine pLine)
  {
    mQuery = pQuery;
    mQueryOptions = pQueryOptions;
    mParameterValues = pParameterValues;
    mLine = pLine;
  }

  private int
  calculateHashCode ()
  {
    // The query must be non-null. Parameter values are folded in order, so swapping two values
    // usually changes the hash; null values and a null array add nothing. This keeps the hash
    // consistent with equalArrays, which treats null and empty arrays as equal.
    int hash = mQuery.hashCode ();
    if (mQueryOptions != null) {
      SortDirectives sd = mQueryOptions.getSortDirectives ();
      if (sd != null)
        hash += (31 * sd.hashCode ());
    }
    if (mParameterValues != null) {
      for (int x = 0; x < mParameterValues.length; x++) {
        if (mParameterValues [x] != null)
          hash = (31 * hash) + mParameterValues [x].hashCode ();
      }
    }
    if (mLine != null) {
      hash += (31 * mLine.hashCode ());
    }
    return hash;
  }

  public int
  hashCode ()
  {
    return calculateHashCode ();
  }

  public boolean
  equals (Object pOther)
  {
    boolean equalVars;
    boolean equalSort;
    boolean equalLine;

    if (pOther != null &&
        (pOther instanceof QueryCacheEntryKey)) {
      QueryCacheEntryKey other = (QueryCacheEntryKey)pOther;
      // Other options, such as the range, are not compared, only the sort directives taken from
      // them; null options and null directives count as equal.
      if (! other.getQuery ().equals (this.getQuery ()))
        return false;
      // Check the sort directives.
      SortDirectives a; SortDirectives b;
      a = (this.getQueryOptions () == null) ? null
          : this.getQueryOptions ().getSortDirectives ();
      b = (other.getQueryOptions () == null) ? null
          : other.getQueryOptions ().getSortDirectives ();
      equalSort = (a == null) ? (b == null) : a.equals (b);
      // Check parameter values.
      equalVars = QueryUtils.equalArrays (mParameterValues,
          other.mParameterValues);
      // Check development line.
      equalLine = (mLine == null) ? (other.mLine == null) :
          mLine.equals (other.mLine);
      return equalSort && equalVars && equalLine;
    } else
      return false;
  }

  public String
  toString ()
  {
    StringBuffer b = new StringBuffer ();
    b.append ("q=" + getQuery () + ", opts=" + getQueryOptions ());
    if (mParameterValues != null) {
      b.append (", vars=[");
      boolean needComma = false;
      for (int x = 0; x < mParameterValues.length; x++) {
        if (needComma)
          b.append (", ");
        b.append (mParameterValues [x]);
        needComma = true;
      }
      b.append ("]");
    }
    if (mLine != null) {
      b.append (", line=[");
      // Only the line's name is printed, not its full string form.
      b.append (mLine.getName ());
      b.append ("]");
    }
    return b.toString ();
  }
}
