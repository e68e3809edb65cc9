/*
 * Derives a property's value from the first of the derivation's expressions whose value is not
 * empty by DerivedPropertyDescriptor.isEmpty, and turns queries on the derived property into
 * queries on those expressions. The item overloads of derivePropertyValue and getPropertyOrigin
 * pass straight to the Object versions, which walk getDerivation().getExpressionList() in order.
 * createQuery puts the override property ahead of the expressions and gives each candidate the
 * condition that every candidate before it is null, so a query follows the same order the
 * derivation reads in.
 */
package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.PropertyQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * The default derivation method ("firstNonNull"): the value of the first
 * expression that is not empty. Setting the value sets the property of
 * that expression (or of the first one if all are empty).
 */
public class FirstNonNull extends DerivationMethodImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/FirstNonNull.java#2 $$Change: 651448 $";

  static {
    // Runs once when the class is loaded, so the registration under DEFAULT_METHOD_NAME happens
    // only after something loads FirstNonNull.
    Derivation.registerDerivationMethod(DEFAULT_METHOD_NAME, FirstNonNull.class);
  }

  //-------------------------------------
  public FirstNonNull() {
    setName(DEFAULT_METHOD_NAME);
    setDisplayName("First non-null value");
    setShortDescription("The value of the first expression that is not null.");
  }

  //-------------------------------------
  public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException {
    return derivePropertyValue((Object) pItem);
  }

  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    // Expressions are tried in list order and evaluation stops at the first non-empty value, so
    // later expressions are never evaluated; an exception from an evaluated expression propagates.
    for (Object o : getDerivation().getExpressionList()) {
      Object value = ((Expression) o).evaluate(pBean);
      if (!DerivedPropertyDescriptor.isEmpty(value))
        return wrap(pBean, value);
    }
    // Reached when the list is empty or every value is empty; null still goes through wrap.
    return wrap(pBean, null);
  }

  //-------------------------------------
  /** The expression whose value is used, or the first one. */
  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    List exps = getDerivation().getExpressionList();
    for (Object o : exps)
      if (!DerivedPropertyDescriptor.isEmpty(((Expression) o).evaluate(pBean)))
        return (Expression) o;
    // With every value empty the first expression is the origin, so that is where a write lands;
    // an empty list gives null.
    return exps.isEmpty() ? null : (Expression) exps.get(0);
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    return getPropertyOrigin((Object) pItem, pConsiderOverrideProperty);
  }

  public boolean isWritable() { return true; }

  public boolean isQueryable() { return true; }

  //-------------------------------------
  /**
   * The query on the i-th expression holds when the expressions before it
   * are all null: (e1 op x) OR (e1 IS NULL AND e2 op x) OR ...
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft, boolean pCount,
                              QueryExpression pOther, int pOperator, boolean pIgnoreCase,
                              QueryExpression pMinScore, QueryExpression pSearchStringFormat,
                              Query pOtherQuery, QueryBuilder pBuilder,
                              PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException
  {
    // The override property goes first, so a stored override is tested before any derived
    // expression.
    List<QueryExpression> exps = new ArrayList<QueryExpression>();
    // the override property, when it holds a value, comes before the expressions
    RepositoryPropertyDescriptor override = getDerivation().getOverrideProperty();
    if (override != null)
      exps.add(new PropertyQueryExpression(override.getName()));
    for (Object o : getDerivation().getExpressionList())
      exps.add(((PropertyExpression) o).toQueryExpression(pBuilder));
    List<Query> alternatives = new ArrayList<Query>();
    List<Query> nullsBefore = new ArrayList<Query>();
    for (QueryExpression o : exps) {
      // Each candidate goes through rebuildExpression with the parent property and child list
      // before its query is built.
      QueryExpression qe = rebuildExpression(pBuilder, o, pParentProperty, pChildPropertyList);
      Query q;
      switch (pQueryType) {
        case COMPARISON_QUERY:
          // pDerivedPropertyOnLeft keeps the operands in order, which matters for operators such
          // as less-than, where x < 5 and 5 < x are different queries.
          q = pDerivedPropertyOnLeft ? pBuilder.createComparisonQuery(qe, pOther, pOperator)
                                     : pBuilder.createComparisonQuery(pOther, qe, pOperator);
          break;
        case PATTERN_MATCH_QUERY:
          q = pBuilder.createPatternMatchQuery(qe, pOther, pOperator, pIgnoreCase);
          break;
        case INCLUDES_QUERY:
          q = pBuilder.createIncludesQuery(qe, pOther);
          break;
        case INCLUDES_ANY_QUERY:
          q = pBuilder.createIncludesAnyQuery(qe, pOther);
          break;
        case INCLUDES_ALL_QUERY:
          q = pBuilder.createIncludesAllQuery(qe, pOther);
          break;
        case INCLUDES_ITEM_QUERY:
          q = pBuilder.createIncludesItemQuery(qe, pOtherQuery);
          break;
        case IS_NULL_QUERY:
          q = pBuilder.createIsNullQuery(qe);
          break;
        default:
          // An unknown query type gives null for the whole query, not a partial one.
          return null;
      }
      // The derived value is null only when every candidate is null, so for IS_NULL_QUERY the null
      // tests are collected here and ANDed after the loop.
      if (pQueryType == IS_NULL_QUERY) {
        nullsBefore.add(q);
        continue;
      }
      // Example with candidates o, a, b compared with 5: the alternatives are (o = 5), (o IS NULL
      // AND a = 5) and (o IS NULL AND a IS NULL AND b = 5), ORed together at the end.
      List<Query> parts = new ArrayList<Query>(nullsBefore);
      parts.add(q);
      alternatives.add(parts.size() == 1 ? q : pBuilder.createAndQuery(parts.toArray(new Query[parts.size()])));
      // Added only after this candidate's alternative is built, so a candidate's own null test
      // appears only in the alternatives that follow it.
      nullsBefore.add(pBuilder.createIsNullQuery(qe));
    }
    if (pQueryType == IS_NULL_QUERY)
      return nullsBefore.size() == 1 ? nullsBefore.get(0) :
        pBuilder.createAndQuery(nullsBefore.toArray(new Query[nullsBefore.size()]));
    // A single candidate is returned as it is rather than inside a one-element OR.
    return alternatives.size() == 1 ? alternatives.get(0) :
      pBuilder.createOrQuery(alternatives.toArray(new Query[alternatives.size()]));
  }
}
