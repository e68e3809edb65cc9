/*
 * Combines clauses with AND or OR, or negates the first one with NOT. Phases other than 2 are
 * passed to every element, and phase 2 writes the condition in parentheses with the operator
 * between elements. Negation, parameter counting, property collection and rebuild all recurse over
 * the elements.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.List;

/**
 * The AND or OR of queries, or the NOT of one.
 */
public class CompoundQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/CompoundQuery.java#2 $$Change: 651448 $";

  Clause[] mElements;
  Logical mLogicalOperator;

  public CompoundQuery(Builder pBuilder, Clause[] pElements, Logical pLogicalOperator) {
    super(pBuilder);
    mElements = pElements;
    mLogicalOperator = pLogicalOperator;
  }

  public Clause[] getElements() { return mElements; }

  public Logical getLogicalOperator() { return mLogicalOperator; }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    // Other phases are passed on so each element can do its own work for them; only phase 2 writes
    // text here.
    if (pPhase != 2) {
      for (int i = 0; i < mElements.length; i++)
        mElements[i].generate(pSQLQuery, pPhase);
      return;
    }
    // NOT uses only the first element; operators are compared by identity, which the shared
    // instances of Logical allow.
    if (mLogicalOperator == Logical.NOT()) {
      pSQLQuery.append("NOT (");
      mElements[0].generate(pSQLQuery, pPhase);
      pSQLQuery.append(')');
      return;
    }
    pSQLQuery.append('(');
    // E.g. three elements with AND give (e0 AND e1 AND e2); a single element gives (e0).
    for (int i = 0; i < mElements.length; i++) {
      if (i > 0)
        pSQLQuery.append(' ').append(mLogicalOperator.toString()).append(' ');
      mElements[i].generate(pSQLQuery, pPhase);
    }
    pSQLQuery.append(')');
  }

  public Query negate() {
    // The NOT of a NOT gives back its inner clause instead of nesting another NOT.
    if (mLogicalOperator == Logical.NOT())
      return mElements[0];
    return super.negate();
  }

  void collectPropertyExpressions(List pList) {
    for (int i = 0; i < mElements.length; i++)
      mElements[i].collectPropertyExpressions(pList);
  }

  int countParameters() {
    int n = 0;
    for (int i = 0; i < mElements.length; i++)
      n += mElements[i].countParameters();
    return n;
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder qb = getBuilder(pContext);
    Query[] q = new Query[mElements.length];
    // Elements are rebuilt first, so the compound is made from rebuilt parts; an operator that is
    // neither NOT nor AND makes an OR.
    for (int i = 0; i < q.length; i++)
      q[i] = (Query)mElements[i].rebuild(pContext);
    if (mLogicalOperator == Logical.NOT())
      return qb.createNotQuery(q[0]);
    return (mLogicalOperator == Logical.AND()) ? qb.createAndQuery(q) : qb.createOrQuery(q);
  }

  public String computeStringValue() {
    if (mLogicalOperator == Logical.NOT())
      return "NOT(" + mElements[0].computeStringValue() + ")";
    StringBuffer sb = new StringBuffer("(");
    for (int i = 0; i < mElements.length; i++) {
      if (i > 0)
        sb.append(' ').append(mLogicalOperator).append(' ');
      sb.append(mElements[i].computeStringValue());
    }
    return sb.append(')').toString();
  }
}
