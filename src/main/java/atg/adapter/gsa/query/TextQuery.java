/*
 * Stores a property and a search string, constant or parameter, and supplies rebuild, parameter
 * counting and the string form. The database-specific subclasses override only generate. Its own
 * generate writes the property and LIKE, then hands "%value%" to addParameter.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.List;

/**
 * A full text search on a property. The database specific subclasses use the database's text
 * index; this class simulates the search with LIKE.
 */
public class TextQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/TextQuery.java#2 $$Change: 651448 $";

  protected PropertyExpression mPropertyExpression;
  /**
   * Taken from the expression at construction, so it is null for a stub; subclasses pass it to the
   * search string's generate.
   */
  protected GSAPropertyDescriptor mPropertyDescriptor;
  protected Value mSearchString;
  protected ParameterExpression mParameterSearchString;

  public TextQuery(Builder pBuilder, PropertyExpression pProperty, Value pSearchString) {
    super(pBuilder);
    mPropertyExpression = pProperty;
    mPropertyDescriptor = pProperty.getPropertyDescriptor();
    mSearchString = pSearchString;
  }

  public TextQuery(Builder pBuilder, PropertyExpression pProperty, ParameterExpression pSearchString) {
    super(pBuilder);
    mPropertyExpression = pProperty;
    mPropertyDescriptor = pProperty.getPropertyDescriptor();
    mParameterSearchString = pSearchString;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    // Example: search string "red" gives the LIKE pattern "%red%". The value's own % and _ are not
    // escaped, so they still act as wildcards.
    Object value = (mSearchString != null) ? mSearchString.getValue() : pSQLQuery.getCurrentParameter();
    // A parameter search string consumes one parameter value here, matching countParameters.
    if (mSearchString == null)
      pSQLQuery.incrementParameterCounter();
    pSQLQuery.append('(');
    mPropertyExpression.generate(pSQLQuery, pPhase);
    pSQLQuery.append(" LIKE ");
    pSQLQuery.addParameter("%" + value + "%");
    pSQLQuery.append(')');
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }

  int countParameters() {
    return (mParameterSearchString == null) ? 0 : 1;
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryExpression s = (mSearchString != null) ? mSearchString.rebuild(pContext) : mParameterSearchString.rebuild(pContext);
    return getBuilder(pContext).createTextSearchQuery(mPropertyExpression.rebuild(pContext), s, null);
  }

  /**
   * Example: property "description" with a parameter search string reads "description TEXT ?".
   */
  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + " TEXT "
      + ((mSearchString != null) ? mSearchString.computeStringValue() : "?");
  }
}
