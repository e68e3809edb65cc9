package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A subclass of Query that represents a comparison of type
 * <code>mComparisonRelation</code> between type 
 * <code>mQueryExpression1</code> and <code>mQueryExpression2</code>.
 * Allowable comparison relations include ==, !=, <, >, <=, and >=.
 * Only == and != can be used to
 * compare non-numeric or non-string objects.
 *
 */

public class ComparisonQuery
  extends QueryImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ComparisonQuery.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** When converting to a Query string, use == */
  public static final String EQUALS_STR="==";

  /** When converting to a Query string, use != */
  public static final String NOT_EQUALS_STR="!=";

  /** When converting to a Query string, use < */
  public static final String LESS_THAN_STR="<";

  /** When converting to a Query string, use > */
  public static final String GREATER_THAN_STR=">";

  /** When converting to a Query string, use <= */
  public static final String LESS_THAN_OR_EQUALS_STR="<=";

  /** When converting to a Query string, use >= */
  public static final String GREATER_THAN_OR_EQUALS_STR=">=";

  //-------------------------------------
  /** Resource bundle */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.repository.query.MessageResources",LangLicense.getLicensedDefault());
  
  //-------------------------------------
  // property: ComparisonRelation
  int mComparisonRelation=-1;
  
  /**
   * Returns the comparison relation.
   */

  public int getComparisonRelation() {
    return mComparisonRelation;
  }

  //-------------------------------------
  // property: QueryExpression1
  QueryExpressionImpl mQueryExpression1;
  
  /**
   * Returns the first query expression to compare.
   */

  public QueryExpressionImpl getQueryExpression1() {
    return mQueryExpression1;
  }

  //-------------------------------------
  // property: QueryExpression2
  QueryExpressionImpl mQueryExpression2;
  
  /**
   * Returns the second query expression to compare.
   */

  public QueryExpressionImpl getQueryExpression2() {
    return mQueryExpression2;
  }
  
  /**
   * Returns the comparison relation as a string.
   */

  public String getQueryOperation() {
    // Relation codes 4 through 9 map to the six operator strings. Any other value yields a
    // localized message containing the number, and that message then appears in
    // getQueryRepresentation in place of an operator.
    switch (mComparisonRelation) {
    case QueryBuilder.EQUALS:
      return EQUALS_STR;
    case QueryBuilder.NOT_EQUALS:
      return NOT_EQUALS_STR;
    case QueryBuilder.LESS_THAN:
      return LESS_THAN_STR;
    case QueryBuilder.GREATER_THAN:
      return GREATER_THAN_STR;
    case QueryBuilder.LESS_THAN_OR_EQUALS:
      return LESS_THAN_OR_EQUALS_STR;
    case QueryBuilder.GREATER_THAN_OR_EQUALS:
      return GREATER_THAN_OR_EQUALS_STR;
    }
    
    Object args[] = {new Integer(mComparisonRelation)};
    return MessageFormat.format
      (sResourceBundle.getString("comparisonQueryUnknownComparisonRelation"),
       args);
  }

  //-------------------------------------
  // constructors
  
  public ComparisonQuery(QueryExpression pQueryExpression1, 
                         QueryExpression pQueryExpression2,
                         int pComparisonRelation) {
    super();
    mQueryExpression1 = (QueryExpressionImpl) pQueryExpression1;
    // Both expressions must be QueryExpressionImpl instances, or the cast throws
    // ClassCastException.
    mComparisonRelation = pComparisonRelation;
    mQueryExpression2 = (QueryExpressionImpl) pQueryExpression2;
  }

  public ComparisonQuery(QueryBuilderImpl pBuilder,
                         QueryExpressionImpl pQueryExpression1, 
                         QueryExpressionImpl pQueryExpression2,
                         int pComparisonRelation) {
    super();
    mBuilder = pBuilder;
    mQueryExpression1 = pQueryExpression1;
    mComparisonRelation = pComparisonRelation;
    mQueryExpression2 = pQueryExpression2;
  }

  //-------------------------------------
  // methods
  
  /**
   * Returns 
   * "(QueryExpression1 [comparison relation] QueryExpression2)".
   */

  public String toString() {
    return getQueryRepresentation();
  }
  
  /**
   * Returns 
   * "(QueryExpression1 [comparison relation] QueryExpression2)".
   */

  public String getQueryRepresentation() {
    StringBuffer sb = new StringBuffer("(");

    sb.append(mQueryExpression1);
    sb.append(" ").append(getQueryOperation()).append(" ");
    sb.append(mQueryExpression2);

    sb.append(")");
      
    return sb.toString();
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        pObject instanceof ComparisonQuery == false) 
       return false;
    ComparisonQuery query = (ComparisonQuery) pObject;

    // Relations are compared as raw ints. Two queries are equal only when their codes match and
    // each pair of expressions is equal or both null.
    if (getComparisonRelation() == query.getComparisonRelation() &&
        QueryUtils.nullSafeEquals(mQueryExpression1, query.getQueryExpression1()) &&
        QueryUtils.nullSafeEquals(mQueryExpression2, query.getQueryExpression2()))
    {
      return true;
    }
    return false;
  }

  /**
   * Return the hash code for this and its subqueries.
   */
  public int hashCode () {
    // Starts from the relation code and folds in each expression hash with the same multiplier;
    // int overflow simply wraps.
    int hashcode = getComparisonRelation();
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(mQueryExpression1);
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(mQueryExpression2);
    return hashcode;
  }

  /**
   * Does this query apply to this item?
   */
  public boolean doTest(RepositoryItem pItem) {

    Object v1 = mQueryExpression1.getValue(pItem);
    Object v2 = mQueryExpression2.getValue(pItem);

    // ==
    if (mComparisonRelation == QueryBuilder.EQUALS) {
      // Equality uses equals, not numeric value. Integer 3 and Double 3.0 are unequal here, though
      // they compare equal under <= and >=. Two nulls are equal.
      return (v1 == v2) || (v1 != null && v1.equals(v2));
    }
    // !=
    else if (mComparisonRelation == QueryBuilder.NOT_EQUALS) {
      return !((v1 == v2) || (v1 != null && v1.equals(v2)));
    }

    // Ordering relations are false whenever either side is null.
    if (v1 == null || v2 == null) return false;

    double state;
    // compare strings
    if (v1 instanceof String) {
      String v1s = (String) v1;
      String v2s = v2.toString();
      state = (double) v1s.compareTo(v2s);
    }
    // or compare numbers
    else if (v1 instanceof Number) {
      Number v1n = (Number) v1;
      if (!(v2 instanceof Number)) return false;
      Number v2n = (Number) v2;
      double d1 = v1n.doubleValue();
      double d2 = v2n.doubleValue();
      // Only the sign of the difference is used below. With a NaN operand, every ordering test is
      // false.
      state = d1 - d2;
    } else {
      // A v1 that is neither a String nor a Number cannot be ordered, so the test is false.
      return false;
    }

    // >, >=, <, <=
    if (mComparisonRelation == QueryBuilder.GREATER_THAN) {
      return state > 0.0;
    } else if (mComparisonRelation == QueryBuilder.GREATER_THAN_OR_EQUALS) {
      return state >= 0.0;
    } else if (mComparisonRelation == QueryBuilder.LESS_THAN) {
      return state < 0.0;
    } else if (mComparisonRelation == QueryBuilder.LESS_THAN_OR_EQUALS) {
      return state <= 0.0;
    } 

    // An unknown relation code is also false.
    return false;
  }
  
  /**
   * Update a list of QueryDependencies based on this query
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mQueryExpression1.addQueryDependencies(pDep, pList);
    mQueryExpression2.addQueryDependencies(pDep, pList);
  }
}
