package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.TranslationContext;

import java.util.List;

/**
 * The items whose reference property (single or multi-valued) refers to an item selected by a
 * sub-query. Reversed, it selects the items referred to by the property of the items the
 * sub-query selects.
 */
public class IncludesItemQuery
  extends Clause
  implements SubQueryContainer
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/IncludesItemQuery.java#2 $$Change: 651448 $";

  PropertyExpression mPropertyExpression;
  Clause mSubClause;
  boolean mForward = true;
  boolean mNegated;

  public IncludesItemQuery(Builder pBuilder, PropertyExpression pPropertyExpression, Clause pSubClause) {
    this(pBuilder, pPropertyExpression, pSubClause, true);
  }

  /**
   * @param pForward false if the property belongs to the items of the sub-query and refers to
   * the queried items
   */
  public IncludesItemQuery(Builder pBuilder, PropertyExpression pPropertyExpression, Clause pSubClause, boolean pForward) {
    super(pBuilder);
    mPropertyExpression = pPropertyExpression;
    mSubClause = pSubClause;
    mForward = pForward;
  }

  public Clause getSubClause() { return mSubClause; }
  public PropertyExpression getPropertyExpression() { return mPropertyExpression; }

  /** true if the referenced ids take more than one column */
  public boolean isComposite() {
    return mPropertyExpression.getPropertyDescriptor() != null
      && mPropertyExpression.getPropertyDescriptor().isComposite();
  }

  /** true for the items that do not include such an item */
  public boolean isNegated() { return mNegated; }

  public Query negate() {
    IncludesItemQuery q = new IncludesItemQuery(mBuilder, mPropertyExpression, mSubClause, mForward);
    q.mNegated = !mNegated;
    return q;
  }

  /**
   * The query as a compound: an OR sub-query becomes the OR of a query per element, any other
   * a compound of this query alone.
   */
  public CompoundQuery splitCompoundSubQuery() {
    if (mSubClause instanceof CompoundQuery && ((CompoundQuery)mSubClause).getLogicalOperator() == Logical.OR()) {
      Clause[] subs = ((CompoundQuery)mSubClause).getElements();
      Clause[] parts = new Clause[subs.length];
      for (int i = 0; i < subs.length; i++) {
        IncludesItemQuery part = new IncludesItemQuery(mBuilder, mPropertyExpression, subs[i], mForward);
        part.mNegated = mNegated;
        parts[i] = part;
      }
      return new CompoundQuery(mBuilder, parts, mNegated ? Logical.AND() : Logical.OR());
    }
    return new CompoundQuery(mBuilder, new Clause[] { this }, Logical.AND());
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    if (mNegated) {
      mNegated = false;
      pSQLQuery.append("NOT (");
      generate(pSQLQuery, pPhase);
      pSQLQuery.append(')');
      mNegated = true;
      return;
    }
    String sub = pSQLQuery.subSelect(mSubClause);
    if (!mForward) {
      // queried id IN (element values of the property of the sub-query's items)
      String a = pSQLQuery.nextAlias();
      String[] ownerCols = mPropertyExpression.getTable().getIdColumnNames();
      pSQLQuery.append(pSQLQuery.getMainIdColumns()[0]).append(" IN (SELECT ").append(a).append('.')
        .append(mPropertyExpression.getElementColumn()).append(" FROM ").append(mPropertyExpression.getTable().getName())
        .append(' ').append(a).append(" WHERE ").append(a).append('.').append(ownerCols[0]).append(" IN (")
        .append(sub).append("))");
      return;
    }
    if (mPropertyExpression.isMultiValued()) {
      String a = pSQLQuery.nextAlias();
      pSQLQuery.append("EXISTS (SELECT 1 ").append(mPropertyExpression.multiRowsSQL(pSQLQuery, a))
        .append(" AND ").append(a).append('.').append(mPropertyExpression.getElementColumn())
        .append(" IN (").append(sub).append("))");
    }
    else {
      pSQLQuery.append(mPropertyExpression.valueSQL(pSQLQuery)).append(" IN (").append(sub).append(')');
    }
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }

  int countParameters() {
    return mSubClause.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder qb = getBuilder(pContext);
    Query sub = (Query)mSubClause.rebuild(pContext);
    // reversed, the property belongs to the sub-query's items
    Query q = mForward ? qb.createIncludesItemQuery(mPropertyExpression.rebuild(pContext), sub)
      : qb.createReferencedByQuery((RepositoryPropertyDescriptor)mSubClause.getBuilder().getItemDescriptor()
                                   .getPropertyDescriptor(mPropertyExpression.getString()), sub);
    return mNegated ? qb.createNotQuery(q) : q;
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + " INCLUDES ITEM (" + mSubClause.computeStringValue() + ")";
  }
}
