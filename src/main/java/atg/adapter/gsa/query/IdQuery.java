/*
 * Selects items by id: with one id column it writes an IN list, and with several id columns an OR
 * of per-id equalities on every column. Id values are added as query parameters rather than
 * written into the text.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.CompositeKey;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * The items with the given ids.
 */
public class IdQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/IdQuery.java#2 $$Change: 651448 $";

  CompositeKey[] mIds;

  public IdQuery(Builder pBuilder, CompositeKey[] pIds) {
    super(pBuilder);
    mIds = pIds;
  }

  public CompositeKey[] getIds() { return mIds; }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    String[] cols = pSQLQuery.getMainIdColumns();
    // E.g. two ids on a single column write the column, IN, then two parameters separated by a
    // comma; only the first value of each key is used.
    if (cols.length == 1) {
      pSQLQuery.append(cols[0]).append(" IN (");
      for (int i = 0; i < mIds.length; i++) {
        if (i > 0)
          pSQLQuery.append(',');
        pSQLQuery.addParameter(mIds[i].getValues()[0]);
      }
      pSQLQuery.append(')');
      return;
    }
    pSQLQuery.append('(');
    for (int i = 0; i < mIds.length; i++) {
      if (i > 0)
        pSQLQuery.append(" OR ");
      pSQLQuery.append('(');
      Object[] vals = mIds[i].getValues();
      // Values pair with columns by position, so each key needs at least as many values as there
      // are id columns; two ids on columns (A, B) give ((A = p AND B = p) OR (A = p AND B = p)).
      for (int j = 0; j < cols.length; j++) {
        if (j > 0)
          pSQLQuery.append(" AND ");
        pSQLQuery.append(cols[j]).append(" = ");
        pSQLQuery.addParameter(vals[j]);
      }
      pSQLQuery.append(')');
    }
    pSQLQuery.append(')');
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    // The rebuilt query matches on the string form of each key.
    String[] ids = new String[mIds.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = mIds[i].toString();
    return getBuilder(pContext).createIdMatchingQuery(ids);
  }

  public String computeStringValue() {
    return "ID IN " + java.util.Arrays.asList(mIds);
  }
}
