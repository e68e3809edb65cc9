/*
 * Tests whether a single expression evaluates to null for a given repository item, the query
 * language's ISNULL operator. doTest performs the only evaluation. equals and hashCode compare the
 * operation name and the operand, and addQueryDependencies forwards to the operand.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.List;

public class IsNullQuery
  extends QueryImpl
{
  //-------------------------------------
  /*
   * This class implements the IsNull operator in the query language.
   * Its argument is a query expression.
   */
  //-------------------------------------

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IsNullQuery.java#2 $$Change: 651448 $";
  static final String IDENTIFIER = "ISNULL";

  QueryExpressionImpl mProperty;

  public QueryExpressionImpl getProperty() { return mProperty; }

  public String getQueryOperation() { return IDENTIFIER; }
  //-------------------------------------
  public IsNullQuery(QueryExpression pProperty)
  {
    // The cast requires the concrete expression class, so another QueryExpression implementation
    // fails here with ClassCastException.
    mProperty = (QueryExpressionImpl)pProperty;
  }

  //-------------------------------------
  public IsNullQuery(QueryBuilderImpl pBuilder,
                           QueryExpressionImpl pProperty)
  {
    // Unlike the one-argument constructor, this one records the creating builder in the inherited
    // field.
    this.mBuilder = pBuilder;
    mProperty = pProperty;
  }

  //-------------------------------------
  public String toString()
  {
    return getQueryRepresentation();
  }

  //-------------------------------------
  public String getQueryRepresentation() 
  {
    // Gives text such as "(ISNULL price)", with the operator first since there is only one
    // operand.
    StringBuffer sb = new StringBuffer("(");
    sb.append(getQueryOperation()).append(" ");
    sb.append(getProperty());
    sb.append(")");
    return sb.toString();
  }

  //-------------------------------------
  // java.lang.Object.equals()
  //-------------------------------------
  public boolean equals(Object pObject)
  {
    if (pObject != null && pObject instanceof IsNullQuery)
    {
      IsNullQuery query = (IsNullQuery)pObject;
      if (   QueryUtils.nullSafeEquals(getQueryOperation(), query.getQueryOperation())
          && QueryUtils.nullSafeEquals(getProperty(), query.getProperty())   )
      {
        return true;
      }
      else
        return false;
    }
    else
      return false;
  }

  //-------------------------------------
  // hashCode()
  //-------------------------------------
  public int hashCode()
  {
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    // Uses the same multiply-and-add scheme as the other operators, seeded with the operation
    // name's hash, so both the operator and the operand contribute.
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getProperty());
    return hashcode;
  }


  //-------------------------------------
  // Is the property's value null for this item?
  //-------------------------------------
  public boolean doTest(RepositoryItem pItem)
  {
    // Only a real null counts; an empty string or empty collection is a non-null value, so the
    // test returns false for it.
    return mProperty.getValue(pItem) == null;
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
     mProperty.addQueryDependencies(pDep, pList);
  }

}
