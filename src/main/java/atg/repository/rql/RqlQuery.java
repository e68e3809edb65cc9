/*
 * Holds the parsed tree of an RQL query and turns it into a repository Query on demand.
 * createQuery wraps the builder, view and parameter values in a Context and asks the root node for
 * its query; each node builds its part by calling the builder and recursing into its children. A
 * node plays one of three roles, query, expression or value, and the base class makes any role a
 * node lacks fail with a RepositoryException. Parameters are looked up in the Context only while
 * building, so one tree can be built again with other values.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The query part of a parsed RQL statement: a tree of RQL nodes that is
 * turned into a repository Query by the QueryBuilder of a view, with the
 * values of the ?N parameters.
 */
public class RqlQuery implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/rql/RqlQuery.java#2 $$Change: 651448 $";

  Node mRoot;
  /**
   * Defaults to true; it is only stored and reported here, for callers that cache built queries.
   */
  boolean mCacheable = true;

  //-------------------------------------
  RqlQuery(Node pRoot) {
    mRoot = pRoot;
  }

  //-------------------------------------
  /**
   * Whether the built query may be kept in a query cache. Set it false
   * where the parameter values change between runs.
   */
  public void setCacheable(boolean pCacheable) { mCacheable = pCacheable; }
  public boolean isCacheable() { return mCacheable; }

  //-------------------------------------
  /**
   * Builds the repository query with the builder of the view.
   * @param pParameters the values of ?0, ?1, ...
   */
  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters)
    throws RepositoryException
  {
    // A fresh Context per call keeps each build's parameter values separate.
    return mRoot.query(new Context(pBuilder, pView, pParameters));
  }

  //-------------------------------------
  public String toString() { return mRoot.toString(); }

  //-------------------------------------
  // The RQL tree
  //-------------------------------------

  static class Context {
    QueryBuilder mBuilder;
    RepositoryView mView;
    Object[] mParameters;
    Context(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters) {
      mBuilder = pBuilder;
      mView = pView;
      mParameters = pParameters;
    }
    Object parameter(int pIndex) throws RepositoryException {
      // A missing parameter array or an index at or past its length fails, e.g. ?2 when two values
      // are given.
      if (mParameters == null || pIndex >= mParameters.length)
        throw new RepositoryException("RQL parameter ?" + pIndex + " has no value");
      return mParameters[pIndex];
    }
  }

  /** a node of the RQL tree */
  abstract static class Node implements Serializable {
    /**
     * The default for nodes that are not conditions, such as a property or a constant, so they
     * cannot be used where a query is required.
     */
    Query query(Context pContext) throws RepositoryException {
      throw new RepositoryException("not a query: " + this);
    }
    QueryExpression expression(Context pContext) throws RepositoryException {
      throw new RepositoryException("not an expression: " + this);
    }
    /** the value of a constant or parameter, or null if none */
    Object value(Context pContext) throws RepositoryException {
      // Nodes that are not constants, lists or parameters have no value; IdIn turns that into an
      // empty id list.
      return null;
    }
  }

  /** AND / OR of queries */
  static class Logical extends Node {
    boolean mAnd;
    List<Node> mElements = new ArrayList<Node>();
    Logical(boolean pAnd) { mAnd = pAnd; }
    Query query(Context c) throws RepositoryException {
      // Children are built in order, and any failing child aborts the whole build.
      Query[] qs = new Query[mElements.size()];
      for (int i = 0; i < qs.length; i++)
        qs[i] = mElements.get(i).query(c);
      return mAnd ? c.mBuilder.createAndQuery(qs) : c.mBuilder.createOrQuery(qs);
    }
    public String toString() {
      StringBuilder sb = new StringBuilder("(");
      for (int i = 0; i < mElements.size(); i++)
        sb.append(i == 0 ? "" : mAnd ? " AND " : " OR ").append(mElements.get(i));
      return sb.append(")").toString();
    }
  }

  /** NOT query */
  static class Not extends Node {
    Node mElement;
    Not(Node pElement) { mElement = pElement; }
    Query query(Context c) throws RepositoryException {
      return c.mBuilder.createNotQuery(mElement.query(c));
    }
    public String toString() { return "NOT " + mElement; }
  }

  /** ALL */
  static class All extends Node {
    Query query(Context c) throws RepositoryException {
      return c.mBuilder.createUnconstrainedQuery();
    }
    public String toString() { return "ALL"; }
  }

  /** ID IN { ... } */
  static class IdIn extends Node {
    Node mIds;
    IdIn(Node pIds) { mIds = pIds; }
    Query query(Context c) throws RepositoryException {
      // The value is flattened to strings: {1, 2} gives ids 1 and 2, a single value gives one id,
      // and null gives none.
      Object v = mIds.value(c);
      List<String> ids = new ArrayList<String>();
      if (v instanceof Object[]) {
        for (Object o : (Object[]) v)
          ids.add(String.valueOf(o));
      }
      else if (v instanceof java.util.Collection) {
        for (Object o : (java.util.Collection) v)
          ids.add(String.valueOf(o));
      }
      else if (v != null)
        ids.add(String.valueOf(v));
      return c.mBuilder.createIdMatchingQuery(ids.toArray(new String[ids.size()]));
    }
    public String toString() { return "ID IN " + mIds; }
  }

  /** a comparison: = != < <= > >= */
  static class Comparison extends Node {
    Node mLeft, mRight;
    int mOperator;
    Comparison(Node pLeft, int pOperator, Node pRight) {
      mLeft = pLeft;
      mOperator = pOperator;
      mRight = pRight;
    }
    Query query(Context c) throws RepositoryException {
      // The operator code is passed straight to the builder, so it must be one of the builder's
      // comparison codes.
      return c.mBuilder.createComparisonQuery(mLeft.expression(c), mRight.expression(c), mOperator);
    }
    public String toString() { return mLeft + " op" + mOperator + " " + mRight; }
  }

  /** STARTS WITH / ENDS WITH / CONTAINS [IGNORECASE] */
  static class PatternMatch extends Node {
    Node mLeft, mRight;
    int mOperator;
    boolean mIgnoreCase;
    PatternMatch(Node pLeft, int pOperator, boolean pIgnoreCase, Node pRight) {
      mLeft = pLeft;
      mOperator = pOperator;
      mIgnoreCase = pIgnoreCase;
      mRight = pRight;
    }
    Query query(Context c) throws RepositoryException {
      return c.mBuilder.createPatternMatchQuery(mLeft.expression(c), mRight.expression(c),
                                                mOperator, mIgnoreCase);
    }
    public String toString() { return mLeft + " match" + mOperator + " " + mRight; }
  }

  /** INCLUDES / INCLUDES ANY / INCLUDES ALL / INCLUDES ITEM */
  static class Includes extends Node {
    /**
     * ONE is the default case: any kind other than ANY, ALL and ITEM builds a plain includes
     * query.
     */
    static final int ONE = 0, ANY = 1, ALL = 2, ITEM = 3;
    Node mCollection, mOther;
    int mKind;
    Includes(Node pCollection, int pKind, Node pOther) {
      mCollection = pCollection;
      mKind = pKind;
      mOther = pOther;
    }
    Query query(Context c) throws RepositoryException {
      QueryExpression coll = mCollection.expression(c);
      switch (mKind) {
        case ANY: return c.mBuilder.createIncludesAnyQuery(coll, mOther.expression(c));
        case ALL: return c.mBuilder.createIncludesAllQuery(coll, mOther.expression(c));
        // For ITEM the other side is built as a query, not as an expression.
        case ITEM: return c.mBuilder.createIncludesItemQuery(coll, mOther.query(c));
        default: return c.mBuilder.createIncludesQuery(coll, mOther.expression(c));
      }
    }
    public String toString() { return mCollection + " INCLUDES" + mKind + " " + mOther; }
  }

  /** IS NULL */
  static class IsNull extends Node {
    Node mExpression;
    IsNull(Node pExpression) { mExpression = pExpression; }
    Query query(Context c) throws RepositoryException {
      return c.mBuilder.createIsNullQuery(mExpression.expression(c));
    }
    public String toString() { return mExpression + " IS NULL"; }
  }

  /** MATCHES: text search */
  static class TextSearch extends Node {
    Node mExpression, mText, mFormat;
    TextSearch(Node pExpression, Node pText, Node pFormat) {
      mExpression = pExpression;
      mText = pText;
      mFormat = pFormat;
    }
    Query query(Context c) throws RepositoryException {
      // The format is optional and passed as null when absent.
      return c.mBuilder.createTextSearchQuery(mExpression.expression(c), mText.expression(c),
        mFormat == null ? null : mFormat.expression(c));
    }
    public String toString() { return mExpression + " MATCHES " + mText; }
  }

  /** a property path */
  static class Property extends Node {
    List<String> mPath = new ArrayList<String>();
    QueryExpression expression(Context c) throws RepositoryException {
      // The first name is a property of the view's items and each later name a property of the
      // previous expression, so address.city gives city applied to address. The path needs at
      // least one name.
      QueryExpression qe = c.mBuilder.createPropertyQueryExpression(mPath.get(0));
      for (int i = 1; i < mPath.size(); i++)
        qe = c.mBuilder.createPropertyQueryExpression(qe, mPath.get(i));
      return qe;
    }
    public String toString() {
      StringBuilder sb = new StringBuilder();
      for (String s : mPath)
        sb.append(sb.length() == 0 ? "" : ".").append(s);
      return sb.toString();
    }
  }

  /** COUNT(collection) */
  static class Count extends Node {
    Node mCollection;
    Count(Node pCollection) { mCollection = pCollection; }
    QueryExpression expression(Context c) throws RepositoryException {
      return c.mBuilder.createCountQueryExpression(mCollection.expression(c));
    }
    public String toString() { return "COUNT(" + mCollection + ")"; }
  }

  /** a literal value */
  static class Constant extends Node {
    Object mValue;
    Constant(Object pValue) { mValue = pValue; }
    QueryExpression expression(Context c) throws RepositoryException {
      return c.mBuilder.createConstantQueryExpression(value(c));
    }
    Object value(Context c) { return mValue; }
    public String toString() {
      // Strings are shown quoted, other values as they are.
      return mValue instanceof String ? "\"" + mValue + "\"" : String.valueOf(mValue);
    }
  }

  /** { a, b, ... } */
  static class ConstantList extends Node {
    List<Node> mElements = new ArrayList<Node>();
    QueryExpression expression(Context c) throws RepositoryException {
      return c.mBuilder.createConstantQueryExpression(value(c));
    }
    Object value(Context c) throws RepositoryException {
      // Each element contributes its value; an element that is not a constant, list or parameter
      // contributes null.
      Object[] values = new Object[mElements.size()];
      for (int i = 0; i < values.length; i++)
        values[i] = mElements.get(i).value(c);
      return values;
    }
    public String toString() { return mElements.toString(); }
  }

  /** ?N */
  static class Parameter extends Node {
    int mIndex;
    Parameter(int pIndex) { mIndex = pIndex; }
    QueryExpression expression(Context c) throws RepositoryException {
      return c.mBuilder.createConstantQueryExpression(value(c));
    }
    /**
     * Resolved at build time from the Context, not when the tree is made.
     */
    Object value(Context c) throws RepositoryException { return c.parameter(mIndex); }
    public String toString() { return "?" + mIndex; }
  }
}
