/*
 * Inserts a caller-given SQL condition verbatim inside parentheses. Each argument is registered,
 * in array order, as a parameter value for it.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A condition given as SQL, with its arguments as parameters.
 */
public class SqlPassthroughQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/SqlPassthroughQuery.java#2 $$Change: 651448 $";

  String mSqlString;
  Object[] mArgs;

  public SqlPassthroughQuery(Builder pBuilder, String pSqlString, Object[] pArgs) {
    super(pBuilder);
    mSqlString = pSqlString;
    mArgs = pArgs;
  }

  public String getSqlString() { return mSqlString; }
  public Object[] getArgs() { return mArgs; }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    // The parentheses keep AND or OR inside the given SQL from binding to the surrounding clauses.
    // A null argument array adds no parameters.
    pSQLQuery.append('(').append(mSqlString).append(')');
    for (int i = 0; mArgs != null && i < mArgs.length; i++)
      pSQLQuery.addParameterValue(new atg.adapter.gsa.SQLParameter(mArgs[i]));
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    // Hands back this query itself, SQL and arguments unchanged, rather than a rebuilt one.
    return this;
  }

  public String computeStringValue() {
    return "SQL(" + mSqlString + ")";
  }
}
