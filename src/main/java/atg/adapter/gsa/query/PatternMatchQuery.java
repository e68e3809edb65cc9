/*
 * The pattern is either a constant Value or, with the ParameterExpression constructor, the next
 * query parameter read directly at generation time. generate picks LIKE or NOT LIKE from the
 * operation, wraps the test in parentheses and hands the pattern built by likePattern to
 * addParameter. rebuild sends a derived property matched against a constant to its derivation
 * method, instead of rebuilding it as a plain pattern match.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryExpressionImpl;

import java.util.Collections;
import java.util.List;

/**
 * A string property that equals, contains, starts or ends with a pattern (or not): SQL LIKE,
 * on upper case for a case-insensitive match. The pattern's own % and _ are escaped when asked.
 */
public class PatternMatchQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/PatternMatchQuery.java#2 $$Change: 651448 $";

  PropertyExpression mPropertyExpression;
  /**
   * Each constructor sets only one of mPattern and mParameterPattern. generate, rebuild,
   * countParameters and computeStringValue test which one is set to choose their path.
   */
  Value mPattern;
  ParameterExpression mParameterPattern;
  int mOperation;
  boolean mIgnoreCase;
  boolean mEscapeWildcards;

  public PatternMatchQuery(Builder pBuilder, PropertyExpression pProperty, Value pPattern, int pOperation,
                           boolean pIgnoreCase, boolean pEscapeWildcards) {
    super(pBuilder);
    mPropertyExpression = pProperty;
    mPattern = pPattern;
    mOperation = pOperation;
    mIgnoreCase = pIgnoreCase;
    mEscapeWildcards = pEscapeWildcards;
  }

  public PatternMatchQuery(Builder pBuilder, PropertyExpression pProperty, ParameterExpression pPattern, int pOperation,
                           boolean pIgnoreCase, boolean pEscapeWildcards) {
    super(pBuilder);
    mPropertyExpression = pProperty;
    mParameterPattern = pPattern;
    mOperation = pOperation;
    mIgnoreCase = pIgnoreCase;
    mEscapeWildcards = pEscapeWildcards;
  }

  /** the LIKE pattern of the value for the operation */
  String likePattern(String pValue) {
    String v = pValue;
    if (mEscapeWildcards)
      v = v.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    switch (mOperation) {
      // Example: "abc" gives "%abc%" for contains, "abc%" for starts-with and "%abc" for
      // ends-with. Any other operation uses the value as is, for an exact LIKE match.
      case QueryBuilder.CONTAINS: case QueryBuilder.NOT_CONTAINS: return "%" + v + "%";
      case QueryBuilder.STARTS_WITH: case QueryBuilder.NOT_STARTS_WITH: return v + "%";
      case QueryBuilder.ENDS_WITH: case QueryBuilder.NOT_ENDS_WITH: return "%" + v;
      default: return v;
    }
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    Object value;
    if (mPattern != null) {
      value = mPattern.getValue();
    }
    else {
      // A parameter pattern is read here rather than through the ParameterExpression, and the
      // counter is advanced so the next clause gets the next value.
      value = pSQLQuery.getCurrentParameter();
      pSQLQuery.incrementParameterCounter();
    }
    // Any operation code from NOT_CONTAINS to NOT_ENDS_WITH inclusive counts as negated, so this
    // relies on the order of those QueryBuilder constants.
    boolean not = (mOperation >= QueryBuilder.NOT_CONTAINS && mOperation <= QueryBuilder.NOT_ENDS_WITH);
    pSQLQuery.append('(');
    if (mIgnoreCase) {
      pSQLQuery.append("UPPER(");
      mPropertyExpression.generate(pSQLQuery, pPhase);
      pSQLQuery.append(')');
    }
    else {
      mPropertyExpression.generate(pSQLQuery, pPhase);
    }
    pSQLQuery.append(not ? " NOT LIKE " : " LIKE ");
    String pattern = likePattern(String.valueOf(value));
    // Upper-casing the pattern as well as the column makes the match case-insensitive; the
    // backslash escapes are unchanged by it.
    pSQLQuery.addParameter(mIgnoreCase ? pattern.toUpperCase() : pattern);
    if (mEscapeWildcards)
      pSQLQuery.append(" ESCAPE '\\'");
    pSQLQuery.append(')');
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }

  int countParameters() {
    // Only a parameter pattern takes a query parameter; a constant takes none.
    return (mParameterPattern == null) ? 0 : 1;
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    // a derived property (of this item) matching a constant becomes the query of its derivation
    Object pd = (mPattern == null || !mPropertyExpression.getNeedTranslation() || mPropertyExpression.getParent() != null)
      ? null : mBuilder.getItemDescriptor().getPropertyDescriptor(mPropertyExpression.getString());
    if (pd instanceof DerivedPropertyDescriptor)
      return ((DerivedPropertyDescriptor)pd).getDerivation().getDerivationMethod().createPatternMatchQuery(
        (QueryExpressionImpl)new QueryBuilderImpl(mBuilder.getRepositoryView()).createConstantQueryExpression(mPattern.getValue()),
        mOperation, mIgnoreCase, true, getBuilder(pContext), null, Collections.EMPTY_LIST);
    QueryExpression p = (mPattern != null) ? mPattern.rebuild(pContext) : mParameterPattern.rebuild(pContext);
    return getBuilder(pContext).createPatternMatchQuery(mPropertyExpression.rebuild(pContext), p, mOperation, mIgnoreCase);
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + " MATCHES(" + mOperation + (mIgnoreCase ? ",IGNORECASE" : "")
      + ") " + ((mPattern != null) ? mPattern.computeStringValue() : "?");
  }
}
