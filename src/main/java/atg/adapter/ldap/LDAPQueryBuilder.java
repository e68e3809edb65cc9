package atg.adapter.ldap;

import atg.adapter.ldap.query.LDAPConstantQueryExpression;
import atg.adapter.ldap.query.LDAPIdMatchingQuery;
import atg.adapter.ldap.query.LDAPNotQuery;
import atg.adapter.ldap.query.LDAPPropertyQueryExpression;
import atg.adapter.ldap.query.LDAPQuery;
import atg.adapter.ldap.query.LDAPQueryExpression;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.UnsupportedFeatureException;
import atg.repository.groups.GroupProperties;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * The Dynamo repository exposes a method to create query objects using
 * the <code>QueryBuilder</code> interface.
 *
 * LDAPQueryBuilder is an implementation of this interface
 * that is used by the LDAP adapter.
 * <p>
 *
 */

public class LDAPQueryBuilder
  implements QueryBuilder
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPQueryBuilder.java#2 $$Change: 651448 $";

  /**
   * The default LDAP filter string.  May be overridden through
   * setUnconstrainedFilter.
   */
  static final String DEFAULT_UNCONSTRAINED_FILTER = "(objectclass=*)";



  //--------------------------------------------------------------------------
  //-----------------  LDAP query types -------------------------

  // Operation codes for Query objects returned by the LDAPQueryBuilder.
  // See the LDAPQuery class for a description of theses operations

  /** AND operation */
  static final String OP_AND = "AND";
  /** OR operation */
  static final String OP_OR = "OR";
  /** Equal operation */
  static final String OP_EQ = "EQ";
  /** Not equal operation */
  static final String OP_NEQ = "NEQ";
  /** Less than operation */
  static final String OP_LT = "LT";
  /** Greater than operation */
  static final String OP_GT = "GT";
  /** Less than or equal operation */
  static final String OP_LTEQ = "LTEQ";
  /** Greater than or equal operation */
  static final String OP_GTEQ = "GTEQ";
  /** Unconstrained query which returns all objects */
  static final String OP_UNCONSTRAINED = "ALL";

  // OP_INCLUDES is not produced by this builder.
  // The pattern operations are used by createPatternMatchQuery.
  static final String OP_INCLUDES = "INCLUDES";
  static final String OP_STARTSWITH = "STARTSWITH";
  static final String OP_CONTAINS = "CONTAINS";
  static final String OP_ENDSWITH = "ENDSWITH";

  // Used internally to support property existence checking.
  static final String OP_ISNOTNULL = "ISDEFINED";

  //--------------------------------------------------------------------------
  //---------------------------  end of LDAP query types        ---------------

  //--------------------------------------------------------------------------
  //----------------------------  member variables  ----------------------
  LDAPItemDescriptor mItemDescriptor;
  /**
   * May be null. In that case generateGroupQuery returns null, and equality comparisons always
   * produce a plain attribute filter.
   */
  GroupProperties mGroupProperties = null;
  /**
   * Returned unchanged by createUnconstrainedQuery. A later setUnconstrainedFilter affects only
   * queries built after the change.
   */
  String mUnconstrainedFilter = DEFAULT_UNCONSTRAINED_FILTER;

  //--------------------------------------------------------------------------
  //---------------------------- public methods  -----------------------------

  /**
   * Creates a new LDAPQueryBuilder.
   */
  public LDAPQueryBuilder (LDAPItemDescriptor pItemDescriptor,
                           GroupProperties pGroupProperties)
  {
    // The item descriptor must not be null. The view lookup, group checks, ID handling and
    // attribute-name mapping all dereference it.
    mItemDescriptor = pItemDescriptor;
    mGroupProperties = pGroupProperties;
  }

  /**
   * Returns the RepositoryView of the item descriptor this builder
   * creates queries for.
   */
  public RepositoryView getRepositoryView ()
  {
    return mItemDescriptor.getRepositoryView();
  }

  /**
   * Returns the optional unconstrained filter string that is used
   * to query all objects from the directory.  The default filter
   * is (objectclass=*)
   */
  public String getUnconstrainedFilter () { return mUnconstrainedFilter; }


  /**
   * Sets the optional unconstrained filter string that is used
   * to query all objects from the directory.  The default filter
   * is (objectclass=*)
   */
  public void setUnconstrainedFilter (String pUnconstrainedFilter)
  {
    // Stored without any check. Combined queries concatenate each element's filter string, so this
    // value should be a complete parenthesized filter such as the default.
    mUnconstrainedFilter = pUnconstrainedFilter;
  }

  /**
   * Flips a comparison relation - EQ returns EQ, LT and GT are
   * flipped, LTEQ and GTEQ are flipped.
   * This is needed because where converting the pExpression1 OP pExpression2
   * expression into pExpression2 OP pExpression1, and the sense of the relation
   * must be flipped accordingly.
   * <br>For example
   * <center>Employee.Age <b>LT</b> Number(31)</center>
   * <br>becomes
   * <center>Number(31) <b>GT</b> Employee.Age</center>
   */
  static int flipComparisonRelation (int pRelation)
  {
    // 6 and 7 are the strict comparisons, 8 and 9 the inclusive ones
    switch (pRelation) {
    // Worked case: "31 < age" arrives as relation 6 with the constant first and becomes 7, "age >
    // 31". Codes 4 and 5, and any unknown code, come back unchanged, so rejecting bad codes is
    // left to the caller.
    case LESS_THAN:
      return GREATER_THAN;
    case GREATER_THAN:
      return LESS_THAN;
    case LESS_THAN_OR_EQUALS:
      return GREATER_THAN_OR_EQUALS;
    case GREATER_THAN_OR_EQUALS:
      return LESS_THAN_OR_EQUALS;
    default: return pRelation;
    }
  }

  /**
   * Manufactures a group query.
   * @param pPropertyExpression the property expression upon which the query is
   *        based.
   * @param pConstantExpression the boolean constant expression upon which
   *        the query is based.
   * @return a boolean query representing the generated group query, or null
   *         if it could not be generated.
   * @exception RepositoryException if, for example, the constant expression does not
   *                           represent a boolean constant
   */
  Query generateGroupQuery (LDAPPropertyQueryExpression pPropertyExpression,
                            LDAPConstantQueryExpression pConstantExpression)
       throws RepositoryException
  {
    // Every null return here means "not a group comparison". The caller then builds an ordinary
    // equality filter instead.
    if (mGroupProperties == null) return null;
    String propertyName = pPropertyExpression.getPropertyName();

    // Only generate a group query if the property is a group property.
    DynamicPropertyDescriptor propertyDescriptor =
      mItemDescriptor.getPropertyDescriptor(propertyName);
    if (propertyDescriptor == null) return null;
    // A property belongs to a group when its descriptor carries a "GroupName" value. A non-String
    // value there would throw ClassCastException.
    String groupName = (String) propertyDescriptor.getValue("GroupName");
    if (groupName == null) return null;

    // Get the named group.
    RepositoryItemGroup itemGroup = mGroupProperties.getGroup(groupName);
    if (itemGroup == null) return null;

    // The pConstantExpression is used by some property editors to specify that
    // a boolean query should be generated.  Verify that it is boolean.
    Object value = pConstantExpression.getValue();
    // The constant must be readable as a boolean. A false value selects the group's
    // non-members.
    Object converted;
    try {
      converted = LDAPItemDescriptor.CONVERTER.convertValue
        (LDAPItemDescriptor.BOOLEAN_PROPERTY_DESCRIPTOR, value);
    } catch (IllegalArgumentException e) {
      // Once the property is known to be a group property, a non-boolean constant is an error. It
      // does not fall back to an attribute filter.
      throw new RepositoryException(Utils.formatResourceString
                                    ("invalidGroupQueryConstant",
                                     propertyName, value), e);
    }

    // The group's own query replaces the whole comparison, so no filter on the property's
    // attribute is produced.
    if (Boolean.FALSE.equals(converted))
      return createNotQuery(itemGroup.getGroupQuery());
    return itemGroup.getGroupQuery();
  }


  /**
   * Verifies that the query array contains query elements
   * in the array.
   * @exception RepositoryException if the array is null or empty
   */
  void verifyNonNullQueries (Query[] pQueries, String pOperation)
    throws RepositoryException
  {
    // An empty array would otherwise yield a bare "(&)" or "(|)" filter.
    if (pQueries == null || pQueries.length == 0) {
      throw new RepositoryException
        (Utils.formatResourceString("nullQueryElements", pOperation));
    }
  }

  /**
   * Verifies that the query is not null
   * @exception RepositoryException if the Query is null
   */
  void verifyNonNullLDAPQuery (Query pQuery) throws RepositoryException
  {
    if (pQuery == null)
      throw new RepositoryException
        (Utils.formatResourceString("nullQuery"));
    // Only LDAPQuery carries the filter string that the combining methods concatenate. Rejecting
    // other Query types keeps the later casts from failing.
    if (!(pQuery instanceof LDAPQuery))
      throw new RepositoryException
        (Utils.formatResourceString("invalidQuery", pQuery.toString()));
  }

  /**
   * Verifies that the query expression is not null.
   * @exception RepositoryException if the query expression is null
   */
  void verifyNonNullLDAPQueryExpression (QueryExpression pQueryExpression)
    throws RepositoryException
  {
    if (pQueryExpression == null)
      throw new RepositoryException
        (Utils.formatResourceString("nullQueryExpression"));
    // Same rule for expressions: the casts to LDAPQueryExpression in the builders depend on this
    // check.
    if (!(pQueryExpression instanceof LDAPQueryExpression))
      throw new RepositoryException
        (Utils.formatResourceString
         ("invalidQueryExpression", pQueryExpression.toString()));
  }


  /**
   * If this item descriptor does not have an ID attribute,
   * verify that the specified query expression is not an LDAPIdMatchingQuery.
   * An id matching query can only be at the top level of a query (that is,
   * appear by itself in the query expression, and to the entire query).
   * @exception UnsupportedFeatureException if the query is an id matching
   * query and the item descriptor does not have an ID attribute.
   */
  void verifyNonIdMatchingQuery (QueryExpression pQueryExpression)
    throws UnsupportedFeatureException
  {
    // With an ID attribute, createIdMatchingQuery never returns an LDAPIdMatchingQuery; it builds
    // an OR of equality filters instead. So this check matters only when there is no ID attribute.
    // In that case an id matching query may only be the whole query, never an operand.
    if (mItemDescriptor.hasIdAttribute())
      return;
    if (pQueryExpression instanceof LDAPIdMatchingQuery)
      throw new UnsupportedFeatureException
        (Utils.formatResourceString("nonTopLevelIdMatchingQuery",
                                      pQueryExpression.toString()));
  }


  /**
   * Creates an AND query which is an aggregate of all the Query elements in
   * the array.  It is valid for all elements to be unconstrained.
   * @return a Query that is aggregate of all the Query elements in the array
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createAndQuery
   */
  public Query createAndQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    // Example: elements "(cn=a)" and "(sn=b)" give "(&(cn=a)(sn=b))". A single element is still
    // wrapped, as "(&(cn=a))".
    verifyNonNullQueries(pQueryElements, OP_AND);
    StringBuffer buf = new StringBuffer();
    buf.append("(&");
    for (int i = 0; i < pQueryElements.length; i++) {
      // Elements are checked one at a time while appending. An invalid later element throws, and
      // the partly built buffer is simply dropped.
      verifyNonNullLDAPQuery(pQueryElements[i]);
      verifyNonIdMatchingQuery(pQueryElements[i]);
      LDAPQuery query = (LDAPQuery)pQueryElements[i];
      buf.append(query.getFilterString());
    }
    buf.append(")");
    return new LDAPQuery (OP_AND, buf.toString());
  }

  /**
   * Create an OR query which is an aggregate of all the Query elements in
   * the array.  It is valid for all elements to be unconstrained.
   * @return a Query that is aggregate of all the Query elements in the array
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createOrQuery
   */
  public Query createOrQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    // Example: "(uid=john)" and "(uid=jane)" give "(|(uid=john)(uid=jane))".
    verifyNonNullQueries(pQueryElements, OP_OR);
    StringBuffer buf = new StringBuffer();
    buf.append("(|");
    for (int i = 0; i < pQueryElements.length; i++) {
      verifyNonNullLDAPQuery(pQueryElements[i]);
      verifyNonIdMatchingQuery(pQueryElements[i]);
      LDAPQuery query = (LDAPQuery)pQueryElements[i];
      buf.append(query.getFilterString());
    }
    buf.append(")");
    return new LDAPQuery (OP_OR, buf.toString());
  }

  /**
   * Creates a NOT query.
   * @return a Query that negates the input query.
   *         If the input query is a NotQuery, returns the child query.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createNotQuery
   */
  public Query createNotQuery(Query pQueryElement)
    throws RepositoryException
  {
    // The id matching check runs before the double negation shortcut. A negated
    // LDAPIdMatchingQuery is therefore rejected even without nesting.
    verifyNonNullLDAPQuery(pQueryElement);
    verifyNonIdMatchingQuery(pQueryElement);

    // If the input query is an LDAPNotQuery, return
    // the child query instead.
    if (pQueryElement instanceof LDAPNotQuery)
      return ((LDAPNotQuery)pQueryElement).getChildQuery();

    return new LDAPNotQuery ((LDAPQuery)pQueryElement);
  }

  /**
   * This creates a query which returns all objects in the repository of the
   * specified RepositoryItemDescriptor. This is useful to rank or
   * display the entire Repository.
   * @return a Query which returns all objects of the RepositoryItemDescriptor.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createUnconstrainedQuery
   */
  public Query createUnconstrainedQuery()
    throws RepositoryException
  {
    // Goes through the getter, so a subclass overriding getUnconstrainedFilter changes this query
    // too.
    return new LDAPQuery(OP_UNCONSTRAINED, getUnconstrainedFilter());
  }

  /**
   * This creates a Query that returns true if the ID of a RepositoryItem
   * is specified in the pIds parameter. This is useful for optimization in
   * extracting a specific RepositoryItem or set of RepositoryItems.
   * NOTE: It is discouraged to use createIdMatchingQuery() in nested/aggregate
   *       queries (e.g. in AndQuery, NotQuery, ComparisonQuery, PatternMatchQuery, etc.) 
   * @return a Query that is true if the RepositoryItemId is in pIds.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createIdMatchingQuery
   */
  public Query createIdMatchingQuery (String[] pIds)
    throws RepositoryException
  {
    // An empty ID list is an error rather than a query that matches nothing.
    if (pIds == null || pIds.length == 0)
      throw new RepositoryException
        (Utils.formatResourceString("nullIds"));

    // If the item descriptor has an ID attribute, return a boolean
    //query.  For example, if the ID attribute
    // is "uid", this may return the query:
    //  (|(uid=john)(uid=jane)...(uid=josh))
    if (mItemDescriptor.hasIdAttribute()) {
      // Each ID becomes an equality (relation 4) comparison on the ID property. A null entry makes
      // createConstantQueryExpression throw.
      Query[] queries = new LDAPQuery[pIds.length];
      QueryExpression idProperty = 
        createPropertyQueryExpression(mItemDescriptor.getIdPropertyName());
      for (int i = 0; i < pIds.length; i++) {
        queries[i] = createComparisonQuery(idProperty,
                                           createConstantQueryExpression(pIds[i]),
                                           EQUALS);
      }
      return createOrQuery (queries);
    }
    else {
      // If the LDAPItemDescriptor does not have an ID attribute, simply
      // return the LDAPIdMatchingQuery instance
      
      return new LDAPIdMatchingQuery(pIds);
    }
  }

  /**
   * This creates a comparison Query that can test any comparison operators
   *
   * @return a Query that compares pExpression1 with pExpression2 using
   *     comparison operator pComparisonRelation
   *
   *
   * @see QueryBuilder.createComparisonQuery
   */
  public Query createComparisonQuery
    (QueryExpression pExpression1,
     QueryExpression pExpression2,
     int pComparisonRelation )
    throws RepositoryException
  {
    // LDAP filters have no "not equal" and no strict comparisons,
    // so these are built from equality (4) and the inclusive
    // comparisons (8 is <=, 9 is >=).
    switch (pComparisonRelation) {
    // LDAP filters have no "not equal", so relation 5 becomes NOT of the equality query.
    case NOT_EQUALS:
      return createNotQuery
        (createComparisonQuery(pExpression1, pExpression2, EQUALS));

    // a < b is built as (a <= b) AND NOT (a = b). Operand order is handled inside each recursive
    // call. Example: "31 < age" becomes (age >= 31) AND NOT (age = 31).
    case LESS_THAN: {
      // (<=) and not equal
      Query[] queries = new Query[2];
      queries[0] =
        createComparisonQuery(pExpression1, pExpression2, LESS_THAN_OR_EQUALS);
      queries[1] =
        createNotQuery
        (createComparisonQuery(pExpression1, pExpression2, EQUALS));
      return createAndQuery(queries);
    }

    // a > b is built as (a >= b) AND NOT (a = b). A constant on the left flips 9 to 8 in the
    // recursive call.
    case GREATER_THAN: {
      // (>=) and not equal
      Query[] queries = new Query[2];
      queries[0] =
        createComparisonQuery(pExpression1, pExpression2, GREATER_THAN_OR_EQUALS);
      queries[1] =
        createNotQuery
        (createComparisonQuery(pExpression1, pExpression2, EQUALS));
      return createAndQuery(queries);
    }
    default: break;
    }

    // Relations 5 to 7 returned above without reaching these checks. Their operands are verified
    // by the recursive calls, which land here.
    verifyNonNullLDAPQueryExpression(pExpression1);
    verifyNonNullLDAPQueryExpression(pExpression2);
    verifyNonIdMatchingQuery(pExpression1);
    verifyNonIdMatchingQuery(pExpression2);

    LDAPQueryExpression qe1 = (LDAPQueryExpression)pExpression1;
    LDAPQueryExpression qe2 = (LDAPQueryExpression)pExpression2;
    LDAPPropertyQueryExpression pqe = null;
    LDAPConstantQueryExpression cqe = null;
    // Holds the relation as read from the property's side, after any flip.
    int lookCompare = 0;

    // Figure out which is the property expression and the constant expression.
    // The property and constant are inverted in the filter string because
    // in LDAP filters, the constant comes after the comparison operator.
    if (qe1 instanceof LDAPPropertyQueryExpression) {
      pqe = (LDAPPropertyQueryExpression)qe1;
      if (qe2 instanceof LDAPConstantQueryExpression) {
        cqe = (LDAPConstantQueryExpression)qe2;
        lookCompare = pComparisonRelation;
      } else {
        throw new RepositoryException
          (Utils.formatResourceString("invalidComparisonConstant"));
      }
    } else if (qe2 instanceof LDAPPropertyQueryExpression) {
      pqe = (LDAPPropertyQueryExpression)qe2;
      if (qe1 instanceof LDAPConstantQueryExpression) {
        cqe = (LDAPConstantQueryExpression)qe1;
        // The constant is on the left, so the relation is mirrored. For example, 8 (<=) becomes 9
        // (>=) and the filter reads "(property>=constant)".
        lookCompare = flipComparisonRelation(pComparisonRelation);
      } else {
        throw new RepositoryException
          (Utils.formatResourceString("invalidComparisonConstant"));
      }
    } else {
      throw new RepositoryException
        (Utils.formatResourceString("invalidComparisonProperty"));
    }

    // If this is an equality fliter, first check to see if it is
    // testing the property against a boolean group property
    if (lookCompare == EQUALS) {
      // Only equality is tested against group properties. A group property compared with 8 or 9
      // gets a plain attribute filter.
      Query groupQuery = generateGroupQuery(pqe, cqe);
      if (groupQuery != null) return groupQuery;
    }

    // Example: property "age", constant "31" and relation 9 give "(age>=31)".
    String property = pqe.getFilterString();
    String constant = cqe.getFilterString();
    switch (lookCompare) {
    case EQUALS:
      return new LDAPQuery (OP_EQ, "(" + property + "=" + constant + ")");
    case LESS_THAN_OR_EQUALS:
      return new LDAPQuery (OP_LTEQ, "(" + property + "<=" + constant + ")");
    case GREATER_THAN_OR_EQUALS:
      return new LDAPQuery (OP_GTEQ, "(" + property + ">=" + constant + ")");
    default:
      // Only codes 4, 8 and 9 can produce a filter here. A pattern-match code or any other unknown
      // code ends up in this branch.
      throw new RepositoryException
        (Utils.formatResourceString
         ("invalidComparisonOperator", new Integer(lookCompare)));
    }
  }
  
  /**
   * Creates a query that is true if a collection includes an item.
   * If pCollection is a property, pItem must be a constant and an equality
   * query is returned.  If pItem is a property, pCollection must be a
   * constant array or Vector, and an OR of equality queries, one per
   * element, is returned.
   */
  public Query createIncludesQuery (QueryExpression pCollection, QueryExpression pItem)
    throws RepositoryException
  {
    // pCollection is checked before pItem, so when both are invalid the error names the
    // collection.
    verifyNonNullLDAPQueryExpression(pCollection);
    verifyNonNullLDAPQueryExpression(pItem);
    verifyNonIdMatchingQuery(pCollection);
    verifyNonIdMatchingQuery(pItem);

    // One of the QueryExpression parameters must be a property, and the
    // other must be a constant.  If pCollection (the first param) is a property,
    // return a normal ComparisonQuery.
    if (pCollection instanceof LDAPPropertyQueryExpression) {
      if (! (pItem instanceof LDAPConstantQueryExpression))
        throw new RepositoryException
          (Utils.formatResourceString("invalidIncludesConstant"));
      // On a multi-valued LDAP attribute, an equality filter matches when any value equals the
      // constant. That is why a plain equality serves as "includes".
      return createComparisonQuery(pCollection, pItem, EQUALS);
    }
    else if (pItem instanceof LDAPPropertyQueryExpression) {
      if (! (pCollection instanceof LDAPConstantQueryExpression))
        throw new RepositoryException
          (Utils.formatResourceString("invalidIncludesConstant"));
      // The constant must hold a Java array or a Vector. For example, {"a","b"} becomes an OR of
      // two equality queries on the property.
      Object value = ((LDAPConstantQueryExpression)pCollection).getValue();

      // If the Object is a Java array, generate an boolean query
      // for each element in the array
      Query[] queries;
      if (value.getClass().isArray()) {
        // Primitive arrays work too, because java.lang.reflect.Array boxes each element. An empty
        // array gives a zero-length list, which createOrQuery rejects.
        queries = new Query[Array.getLength(value)];
        for (int i = 0; i < queries.length; i++) {
          // A null element makes createConstantQueryExpression throw, failing the whole query.
          QueryExpression constant = createConstantQueryExpression(Array.get(value, i));
          queries[i] = createComparisonQuery(pItem, constant, EQUALS);
        }
      }
      else if (value instanceof Vector) {
        // If is a Vector, generate a boolean query for each element
        // of the vector
        Vector vec = (Vector)value;
        // Only Vector is accepted. Other Collection types such as ArrayList fall through to the
        // error below.
        queries = new Query[vec.size()];
        for (int i = 0; i < queries.length; i++) {
          QueryExpression constant = createConstantQueryExpression(vec.elementAt(i));
          queries[i] = createComparisonQuery(pItem, constant, EQUALS);
        }
      }
      else {
        // Otherwise, assume that the Object is not a Collection
        throw new RepositoryException (Utils.formatResourceString
                                       ("invalidIncludesConstantCollection",
                                        value.toString()));
      }
      // A one-element collection still yields an OR wrapping a single filter.
      return createOrQuery (queries);
    }

    // At this point, neither QueryExpression is a property expression,
    // so this query is not valid.
    throw new RepositoryException
      (Utils.formatResourceString("invalidIncludesProperty"));
  }


  /**
   *
   * <ul>
   * <li><b>IMPORTANT:</b>pCollection1 or pCollection2 must be a property and the
   *                      other a constant. Please refer to
   *                      {@link atg.adapter.ldap.LDAPQueryBuilder#createIncludesQuery}
   *                      for semantics regarding query-expressions
   * <li>The constant collection is passed to createIncludesQuery
   *     as the collection and the property as the item.
   * </ul> 
   */
  public Query createIncludesAnyQuery
    (QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException
  {
    verifyNonNullLDAPQueryExpression(pCollection1);
    verifyNonNullLDAPQueryExpression(pCollection2);
    verifyNonIdMatchingQuery(pCollection1);
    verifyNonIdMatchingQuery(pCollection2);

    // Whatever order the arguments come in, the constant is passed as the collection and the
    // property as the item. The constant must therefore be an array or Vector; a scalar constant
    // is rejected by createIncludesQuery.
    if (pCollection1 instanceof LDAPPropertyQueryExpression) {
      if (pCollection2 instanceof LDAPConstantQueryExpression)
        return createIncludesQuery (pCollection2, pCollection1);
      else
        throw new RepositoryException
          (Utils.formatResourceString("invalidIncludesAnyConstant"));
    }
    else if (pCollection2 instanceof LDAPPropertyQueryExpression) {
      if (pCollection1 instanceof LDAPConstantQueryExpression)
        return createIncludesQuery (pCollection1, pCollection2);
      else
        throw new RepositoryException
          (Utils.formatResourceString("invalidIncludesAnyConstant"));
    }
    // Reached only when neither argument is a property expression.
    throw new RepositoryException
      (Utils.formatResourceString("invalidIncludesAnyProperty"));
  }

  /**
   * This creates a query for the bulk data type which checks if the first
   * collection contains all the elements of a second collection.
   * @return a Query that is true if pCollection1 includes all the elements of pCollection2
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createIncludesAllQuery
   */
  public Query createIncludesAllQuery(QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }


  /**
   * This creates a query for the repository type that checks if the
   * specified query is true for any element of the specified collection.
   * @return a Query that is true if the specified query is true for any elements of pCollection.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createIncludesItemQuery
   */
  public Query createIncludesItemQuery(QueryExpression pCollection, Query pQuery)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

  /**
   * This creates a query that checks if the specified pProperty contains an ID of an element
   * of the specified Query.
   * @return a Query that is true if the pProperty is an ID of an element in pQuery.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createReferencedByQuery
   */
  public Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pQuery)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }


  /**
   * <ul>
   * <li><b>IMPORTANT:</b>pValueString (on which to perform pattern-match) must be
   *                      ProperyQueryExpression(like Person.name) while pPatternString
   *                      must be ConstantQueryExpression(like "PQ").
   * </ul> 
   */
  public Query createPatternMatchQuery
    (QueryExpression pValueString,
     QueryExpression pPatternString,
     int pMatchingOperation)
    throws RepositoryException
  {
    // Case-sensitive matching is the only mode supported. The four-argument form throws when
    // ignore-case is requested.
    return createPatternMatchQuery(pValueString,
                                   pPatternString,
                                   pMatchingOperation,
                                   false);
  }

  /**
   * This creates a pattern match query with optional ignoring of case.
   * Ignoring case is not supported.
   * @return a Query that returns the results of the specified pattern matching operation.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   */
  public Query createPatternMatchQuery
    (QueryExpression pValueString,
     QueryExpression pPatternString,
     int pMatchingOperation,
     boolean pIgnoreCase)
    throws RepositoryException
  {

    // pIgnoreCase not supported
    if (pIgnoreCase)
      throw new UnsupportedFeatureException();

    // These checks come after the ignore-case test, so a request with ignore-case set fails as
    // unsupported even when its operands are also invalid.
    verifyNonNullLDAPQueryExpression(pValueString);
    verifyNonNullLDAPQueryExpression(pPatternString);
    verifyNonIdMatchingQuery(pValueString);
    verifyNonIdMatchingQuery(pPatternString);

    // pValueString (on which to perform pattern-match) must be
    // property (like Person.name) while pPatternString must be
    // contant(like "PQ")
    if (! (pValueString instanceof LDAPPropertyQueryExpression))
      throw new RepositoryException
        (Utils.formatResourceString
         ("invalidPatternMatchValue", pValueString.toString()));
    if (! (pPatternString instanceof LDAPConstantQueryExpression))
      throw new RepositoryException
        (Utils.formatResourceString
         ("invalidPatternMatchPattern", pPatternString.toString()));

    // Example with property "cn" and constant "jo": 10 gives "(cn=*jo*)", 11 gives "(cn=jo*)" and
    // 12 gives "(cn=*jo)".
    String property = ((LDAPQueryExpression)pValueString).getFilterString();
    String constant = ((LDAPQueryExpression)pPatternString).getFilterString();

    // 10 = contains, 11 = starts with, 12 = ends with
    switch (pMatchingOperation) {
    case CONTAINS:
      return new LDAPQuery (OP_CONTAINS, "(" + property + "=*" + constant + "*)");
    case STARTS_WITH:
      return new LDAPQuery (OP_STARTSWITH, "(" + property + "=" + constant + "*)");
    case ENDS_WITH:
      return new LDAPQuery (OP_ENDSWITH, "(" + property + "=*" + constant + ")");
    default:
      throw new RepositoryException
        (Utils.formatResourceString
         ("invalidPatternMatchOperator", new Integer(pMatchingOperation)));
    }

  }


  /**
   * This creates a simple text-search query which searches the
   * specified pProperty for a string (pSearchString) using parameters.
   * @return a Query that searches the pProperty for the string pSearchString
   * using parameters pSearchStringFormat and pMinScore.  A query using this form is usually
   * database-dependant - the parameters pSearchStringFormat and pMinScore are
   * ignored for non-text-searchable databases.
   * @param pProperty a ProperyQueryExpression specifying the param to search
   * @param pSearchString a ConstantQueryExpression specifying the String to search for
   * @param pSearchStringFormat specifies the compatible repository native language string format
   *  of pSearchString
   * @param pMinScore the minimum score for a row to be returned.
   *
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createTextSearchQuery
   */
  public Query createTextSearchQuery
    (QueryExpression pProperty,
     QueryExpression pSearchString,
     QueryExpression pSearchStringFormat,
     QueryExpression pMinScore)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

  /**
   * This creates a simple text-search query on all properties in the item-descriptor which
   * are marked as 'searchable-text'.
   * @return a Query that searches the pProperty for the string pSearchString
   * using parameters pSearchStringFormat and pMinScore.  A query using this form is usually
   * database-dependant - the parameters pSearchStringFormat and pMinScore are
   * ignored for non-text-searchable databases.
   * @param pSearchString a ConstantQueryExpression specifying the String to search for
   * @param pSearchStringFormat specifies the compatible repository native language string format
   *  of pSearchString
   * @param pMinScore the minimum score for a row to be returned.
   *
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createTextSearchQuery
   */
  public Query createTextSearchQuery(QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat,
                                     QueryExpression pMinScore)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

  
  /**
    * Creates a query that is true if the property has no value.
    * The generated filter is the negation of (attribute=*).
    * @return atg.repository.Query 
    * @param pProperty a property query expression
    * @exception RepositoryException if pProperty is not a property expression
    */    
  public Query createIsNullQuery(QueryExpression pProperty)
    throws RepositoryException
  {
    verifyNonNullLDAPQueryExpression(pProperty);
    verifyNonIdMatchingQuery(pProperty);

    // Only a property can be tested. A constant operand is rejected here, after the generic null
    // and type checks.
    if (! (pProperty instanceof LDAPPropertyQueryExpression))
      throw new RepositoryException
        (Utils.formatResourceString("invalidIsNullProperty",
                                    pProperty.toString()));

    StringBuffer buf = new StringBuffer();
    // create an 'IsDefined' query and negate it, because
    // we're testing for !IsDefined.
    buf.append("(");
    buf.append(((LDAPQueryExpression)pProperty).getFilterString());
    // "(attr=*)" is the LDAP presence filter, which matches entries that have any value for the
    // attribute.
    buf.append("=*)");
    // The inner query is always a new LDAPQuery, never an LDAPNotQuery, so it is always wrapped
    // and never collapsed.
    return createNotQuery(new LDAPQuery(OP_ISNOTNULL, buf.toString()));
  }
  
  
  /**
   * Creates a Query Expression which represents a specified property.
   * Properties that are LDAP properties, or unknown to the item descriptor,
   * are mapped to their LDAP attribute name.
   * @param pPropertyName Property name
   * @return an LDAPPropertyQueryExpression
   * @exception atg.repository.RepositoryException if pPropertyName is null
   */
  public QueryExpression createPropertyQueryExpression(String pPropertyName)
    throws RepositoryException
  {
    if (pPropertyName == null)
      throw new RepositoryException (Utils.formatResourceString("nullPropertyName"));

    // Get the attribute name that corresponds to the property name
    DynamicPropertyDescriptor descriptor =
      mItemDescriptor.getPropertyDescriptor(pPropertyName);
    // Names the item descriptor does not know are still accepted and mapped to an attribute name.
    // Properties with a non-LDAP descriptor keep the one-argument form.
    if ((descriptor == null) ||
        (descriptor instanceof LDAPPropertyDescriptor)) {
      String attributeName = mItemDescriptor.getAttributeName(pPropertyName);
      return new LDAPPropertyQueryExpression(pPropertyName, attributeName);
    } else {
      return new LDAPPropertyQueryExpression(pPropertyName);
    }
  }

  
  /**
   * Creates a query expression for a property nested in a parent property.
   *
   * @param pParentProperty Parent property.
   * @param pPropertyName Property name.
   * @exception UnsupportedFeatureException always; nested properties
   *  are not supported by this implementation.
   * @see atg.repository.QueryBuilder#createPropertyQueryExpression(String)
   */
  public QueryExpression createPropertyQueryExpression(QueryExpression pParentProperty,
                                                       String pPropertyName)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }
  
  
  /**
   * Creates a query expression for the specified value. Use of this method is
   * optional and is only necessary if an application implements their own query
   * language.
   * @param pValue the constant value
   * @return an LDAPConstantQueryExpression
   * @exception RepositoryException if pValue is null
   * @see QueryBuilder.createConstantQueryExpression
   */
  public QueryExpression createConstantQueryExpression(Object pValue)
    throws RepositoryException
  {
    // Null is rejected. This makes the ID and includes loops fail on any null element.
    if (pValue == null)
      throw new RepositoryException (Utils.formatResourceString("nullConstantValue"));
    return new LDAPConstantQueryExpression(pValue);
  }

  
  /**
   * This creates a query for the repository type representing the value
   * of the element at the specified index in the collection.
   *
   * @return a QueryExpression representing the value of the element at the specified index
   * of the collection.  This may be used with the relational QueryBuilder methods to determine
   * the value of the object at an arbitrary index in an ordered collection.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createElementAtQueryExpression
   */
  public QueryExpression createElementAtQueryExpression(QueryExpression pIndex, QueryExpression pCollection)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

  
  /**
   * Creates a query for the repository type representing the index of an element
   * in the collection.
   *
   * @return a QueryExpression representing the index of an element in the collection.  This may
   * be used with the relational QueryBuilder methods to determine if an item is in a specified
   * range of the collection.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createIndexOfQueryExpression
   */
  public QueryExpression createIndexOfQueryExpression(QueryExpression pItem, QueryExpression pCollection)
    throws RepositoryException 
  {
    throw new UnsupportedFeatureException();
  }

  
  /**
   * Creates a query for the repository type representing the number of items in a collection
   * expression.
   *
   * @return a QueryExpression representing the number of items in a collection.
   * This may be used with the relational QueryBuilder methods to determine if the
   * size of a collection is within specified ranges.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.createCountQueryExpression
   */
  public QueryExpression createCountQueryExpression(QueryExpression pCollection)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

  /**
   * This creates a subquery filter that is used to add membership
   * to a particular context to the specified query.
   * @return a Query that adds context membership filters to a specified
   *  query.
   * @exception UnsupportedFeatureException if the specified repository query
   *  type is not supported by this implementation. 
   * @exception RepositoryException if the resulting query could not be
   *  created.
   * @see QueryBuilder.addContextMembershipFilters
   */
  public Query addContextMembershipFilters(Query pQuery,
                                           ContextFilteringRules pRules)
    throws RepositoryException
  {
    throw new UnsupportedFeatureException();
  }

}
