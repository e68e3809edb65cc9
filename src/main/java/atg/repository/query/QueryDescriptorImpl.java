package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryDescriptor;

/**
 * An implementation of a query definition
 */

public class QueryDescriptorImpl implements QueryDescriptor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryDescriptorImpl.java#2 $$Change: 651448 $";

/**
 * retrieve the query for this query definition
 * @return a query expression
 * @see QueryDescriptor#getQuery
 */
  public Query getQuery() {
    return mQuery;
  };

  /**
   * set the query for this query definition
   * @param pQuery query expression
   * @see QueryDescriptor#setQuery
   */
  public void setQuery(Query pQuery) {
    mQuery = pQuery;
  };

  /**
   * returns the name of this query definition
   * @return the name of this query definition
   * @see QueryDescriptor#getQueryName
   */
  public String getQueryName() {
    return mQueryName;
  };

  /**
   * sets the name for this query definition
   * @param pQueryName the name for this query definition
   * @see QueryDescriptor#setQueryName
   */
  public void setQueryName(String pQueryName) {
    mQueryName = pQueryName;
  };

  Query mQuery;
  String mQueryName;

  /** 
   * create a query definition for the query expression
   * @param pQuery a query expression
   * <p>
   * The name of this query definition is empty
   */
  public QueryDescriptorImpl(Query pQuery) {
    // With this constructor the query name stays null.
    mQuery = pQuery;
  }
  /**
   * create a query definition
   * @param pQueryName the name of this query definition
   * @param pQuery the query expression for this query definition
   */
  public QueryDescriptorImpl(String pQueryName, Query pQuery) {
    mQueryName = pQueryName;
    mQuery = pQuery;
  }

  /** 
   * test this QueryDescriptorImpl for equality with another QueryDescriptorImpl
   * @param pObject another QueryDescriptorImpl
   * @return return boolean value to indicate if this QueryDescriptorImpl 
   * is equal to the parameter QueryDescriptorImpl.
   */
  public boolean equals(Object pObject) {
    if (pObject == null) return false;
    if (pObject == this) return true;
    if (!(pObject instanceof QueryDescriptorImpl)) return false;
    QueryDescriptorImpl other = (QueryDescriptorImpl) pObject;
    
    // Equal when both the names and the queries match, with null matching only null.
    return
      ((other.getQueryName() == null ? getQueryName() == null :
        other.getQueryName().equals(getQueryName())) &&
        (other.getQuery() == null ? getQuery() == null :
         other.getQuery().equals(getQuery())));
  }

  /**
   * calculates an integer for this QueryDescriptorImpl. The value will
   * be equal for two identical QueryDescriptorImpl but may be equal for 
   * two non identical ones. The hash code for this QueryDescriptorImpl 
   * will change when modifying the query
   */
  public int hashCode() {
    // Sum of the name and query hashes, with a missing field adding 0, so equal descriptors hash
    // alike. Changing the name or query changes the hash, so neither may change while the
    // descriptor is a key in a hash collection.
    int hash = 0;
    if (getQueryName() != null) {
      hash += getQueryName().hashCode();
    }
    if (getQuery() != null) {
      hash += getQuery().hashCode();
    }

    return hash;
  }
}
