/*
 * Compares two atoms with an operator and writes the comparison as the condition of phase 2. When
 * one side is a multi-valued property, the comparison is wrapped in an EXISTS sub-select over that
 * property's rows, so an item matches if any of its elements compares. The property side is looked
 * for first on the left, then on the right, and its descriptor is handed to both operands and the
 * operator for the conversion of values. Rebuilding first tries to turn a derived property into
 * the query of its derivation, as the left and then as the right operand, before making a generic
 * comparison.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryExpressionImpl;

import java.util.List;

/**
 * The comparison of two operands. A multi-valued property compares any of its elements.
 */
public class ComparisonQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/ComparisonQuery.java#2 $$Change: 651448 $";

  protected Atom mLeft;
  protected Atom mRight;
  protected Operator mOperator;

  protected ComparisonQuery() {
  }

  public ComparisonQuery(Builder pBuilder, Atom pLeft, Atom pRight, Operator pOperator) {
    super(pBuilder);
    mLeft = pLeft;
    mRight = pRight;
    mOperator = pOperator;
    // The flag is set only for a constant on the left facing a property; a constant facing a
    // constant or a parameter keeps it unset.
    if (pRight instanceof PropertyExpression && pLeft instanceof Constant)
      ((Constant)pLeft).setReversed(true);
  }

  public Atom getLeft() { return mLeft; }
  public Atom getRight() { return mRight; }
  public Operator getOperator() { return mOperator; }

  /** the property compared */
  public GSAPropertyDescriptor getPropertyDescriptor() {
    // The left side wins when both sides are properties, so a comparison of two properties
    // converts values by the left one's descriptor.
    if (mLeft instanceof PropertyExpression)
      return ((PropertyExpression)mLeft).getPropertyDescriptor();
    if (mRight instanceof PropertyExpression)
      return ((PropertyExpression)mRight).getPropertyDescriptor();
    return null;
  }

  PropertyExpression property() {
    if (mLeft instanceof PropertyExpression) return (PropertyExpression)mLeft;
    if (mRight instanceof PropertyExpression) return (PropertyExpression)mRight;
    return null;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    GSAPropertyDescriptor pd = getPropertyDescriptor();
    PropertyExpression pe = property();
    // E.g. a multi-valued property on the left compared with = to a constant x gives EXISTS
    // (SELECT 1 <rows of the property under alias a> AND a.<element column> = x).
    if (pe != null && pe.isMultiValued()) {
      // any element compares
      String a = pSQLQuery.nextAlias();
      pSQLQuery.append("EXISTS (SELECT 1 ").append(pe.multiRowsSQL(pSQLQuery, a)).append(" AND ");
      // The element column stays on the side the property was given on, so operand order, and with
      // it the meaning of operators such as < or >, is kept.
      if (mLeft == pe) {
        pSQLQuery.append(a).append('.').append(pe.getElementColumn()).space();
        mOperator.generate(pSQLQuery, pPhase, pd);
        pSQLQuery.space();
        mRight.generate(pSQLQuery, pPhase, pd);
      }
      else {
        mLeft.generate(pSQLQuery, pPhase, pd);
        pSQLQuery.space();
        mOperator.generate(pSQLQuery, pPhase, pd);
        pSQLQuery.space().append(a).append('.').append(pe.getElementColumn());
      }
      pSQLQuery.append(')');
      return;
    }
    // A single-valued comparison is parenthesised, e.g. (left = right), so it keeps its grouping
    // inside a compound.
    pSQLQuery.append('(');
    mLeft.generate(pSQLQuery, pPhase, pd);
    pSQLQuery.space();
    mOperator.generate(pSQLQuery, pPhase, pd);
    pSQLQuery.space();
    mRight.generate(pSQLQuery, pPhase, pd);
    pSQLQuery.append(')');
  }

  public Query negate() {
    // Only the operator is negated; the operands are shared with the new query, not copied.
    return new ComparisonQuery(mBuilder, mLeft, mRight, mOperator.negate());
  }

  void collectPropertyExpressions(List pList) {
    mLeft.collectPropertyExpressions(pList);
    mRight.collectPropertyExpressions(pList);
  }

  int countParameters() {
    return mLeft.countParameters() + mRight.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder qb = getBuilder(pContext);
    // The derived property is tried on the left first; the boolean tells the derivation method
    // which side it was on.
    Query derived = translateDerived(qb, mLeft, mRight, true);
    if (derived == null)
      derived = translateDerived(qb, mRight, mLeft, false);
    if (derived != null)
      return derived;
    QueryExpression l = mLeft.rebuild(pContext);
    QueryExpression r = mRight.rebuild(pContext);
    // IS and IS NOT become null tests on the property side; the other operand is not used, and IS
    // NOT is the NOT of the null test.
    if (mOperator == Operator.IS)
      return qb.createIsNullQuery(mLeft instanceof PropertyExpression ? l : r);
    if (mOperator == Operator.IS_NOT)
      return qb.createNotQuery(qb.createIsNullQuery(mLeft instanceof PropertyExpression ? l : r));
    return qb.createComparisonQuery(l, r, mOperator.getCode());
  }

  /**
   * A comparison of a derived property (of this item) with a constant or another property
   * becomes the query its derivation method makes over the properties it derives from.
   * @return null if pDerived is no derived property or pOther is neither
   */
  Query translateDerived(QueryBuilder pBuilder, Atom pDerived, Atom pOther, boolean pLeft)
    throws RepositoryException
  {
    // Only a top-level property (no parent) that needs translation qualifies, and null tests are
    // left to the rest of rebuild.
    if (!(pDerived instanceof PropertyExpression) || !((PropertyExpression)pDerived).getNeedTranslation()
        || ((PropertyExpression)pDerived).getParent() != null || mOperator == Operator.IS || mOperator == Operator.IS_NOT)
      return null;
    // The descriptor is looked up by the property's name in the builder's item descriptor; a
    // property that is not derived ends the translation with null.
    Object pd = mBuilder.getItemDescriptor().getPropertyDescriptor(((PropertyExpression)pDerived).getString());
    if (!(pd instanceof DerivedPropertyDescriptor))
      return null;
    QueryBuilderImpl generic = new QueryBuilderImpl(mBuilder.getRepositoryView());
    QueryExpression other;
    // The other side is remade with a generic builder over the same view: a constant becomes a
    // constant expression, a top-level property a property expression; anything else, such as a
    // parameter, ends the translation with null.
    if (pOther instanceof Value)
      other = generic.createConstantQueryExpression(((Value)pOther).getValue());
    else if (pOther instanceof PropertyExpression && ((PropertyExpression)pOther).getParent() == null)
      other = generic.createPropertyQueryExpression(((PropertyExpression)pOther).getString());
    else
      return null;
    return ((DerivedPropertyDescriptor)pd).getDerivation().getDerivationMethod()
      .createComparisonQuery((QueryExpressionImpl)other, mOperator.getCode(), pLeft, false, pBuilder, null,
                             java.util.Collections.EMPTY_LIST);
  }

  /**
   * The text has no parentheses, and since Clause's equals and hashCode use it, two comparisons
   * with the same operands and operator text are equal.
   */
  public String computeStringValue() {
    return mLeft.computeStringValue() + " " + mOperator + " " + mRight.computeStringValue();
  }
}
