package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * A subclass of QueryExpression that represents a constant value.
 * <p>
 * The query operation name is "constant".  The constant value is passed 
 * as an operand and should be one of:
 * <dl>
 * <dt> Object[] <dd> An array of values to be used as a set or sequence.
 * <dt> Object <dd> A single object value (as might be used in one side
 * of a [property compare constant] comparison).
 * </dl>
 *
 */

public class ConstantQueryExpression
  extends QueryExpressionImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ConstantQueryExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: Value
  Object mValue;
  
  /**
   * Returns the value for this Constant Query Expression.  The type 
   * of the constant will correspond to the value type of the object.
   * @return the value of this Constant Query Expression.
   */

  public Object getValue() {
    return mValue;
  }

  /**
   * Returns "constant", the operation name for this query expression.
   */

  public String getQueryOperation() {
    return "constant";
  }

  //-------------------------------------
  // constructors
  
  /**
   * Constructs an query expression for the constant value specified
   * by <code>pValue</code>.
   * <p>
   * These objects should be constructed using QueryBuilder.
   */
  public ConstantQueryExpression(Object pValue) {
    mValue = pValue;
  }

  /**
   * Constructs an query expression for the constant value specified
   * by <code>pValue</code> and a builder from which this expression
   * is constructed.
   */
  public ConstantQueryExpression(QueryBuilderImpl pBuilder, Object pValue) {
    super();
    mBuilder = pBuilder;
    mValue = pValue;
  }

  //-------------------------------------
  // methods
  
  /**
   * Returns the value this query expression.  If this is an
   * array, the value will be displayed in the format shown below.
   * "[value1,...,valuen]"
   */

  public String getQueryRepresentation() {
    Object obj = getValue();
    // Only Object[] is expanded, so {1,2,3} renders as "[1,2,3]" with no spaces. Primitive arrays
    // and nested arrays fall through to their own toString.
    if (obj instanceof Object[]) {
      Object[] objArray = (Object[]) obj;
      int len = objArray.length;
      StringBuffer sb = new StringBuffer("[");
      for (int c=0;c<len;c++) {
        sb.append(objArray[c]);
        if (c+1<len) sb.append(',');
      }
      sb.append(']');
      return sb.toString();
    }
    if (obj != null) {
      return obj.toString();
    } else {
      // A null constant renders as the word null.
      return "null";
    }
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        pObject instanceof ConstantQueryExpression == false) 
       return false;
    ConstantQueryExpression query = (ConstantQueryExpression) pObject;

    boolean bResult = false;
    Object objMine = getValue();
    Object objOther = query.getValue();
    // Arrays are compared element by element only when both values are Object[]. An array against
    // a non-array goes through nullSafeEquals.
    if (objMine instanceof Object[] &&
        objOther instanceof Object[])
    {
      bResult = QueryUtils.equalArrays((Object[])objMine, (Object[])objOther);
    }
    else
    {
      bResult = QueryUtils.nullSafeEquals(objMine, objOther);
    }
    return bResult;
  }

  /**
   * Return the hash code for this and its subqueries.
   */
  public int hashCode () {
    // The operation hash survives only for a null value. An array or any other value replaces it,
    // so a constant "x" hashes the same as QueryUtils.getHashCode("x").
    int hashcode = QueryUtils.getHashCode(getQueryOperation()) * 1500450271;

    Object obj = getValue();
    if (obj instanceof Object[]) {
      hashcode = QueryUtils.getHashCodeForArray((Object[])obj);
    }
    else if (obj != null) {
      hashcode = QueryUtils.getHashCode(obj);
    }

    return hashcode;
  }

  /**
   * Returns the value of this query expression.
   */

  Object getValue(RepositoryItem pItem) {
    // The item is ignored, because a constant has the same value for every item.
    return mValue;
  }

  /**
   * Create an equivalent query expression with alternate item descriptors.
   * @param pBuilder a QueryBuilder that will construct equivalent 
   * QueryExpression objects.
   */

  public QueryExpression rebuild(QueryBuilder pBuilder) 
    throws RepositoryException
  {
    // A constant does not depend on item descriptors, so only its value is handed to the new
    // builder.
    return pBuilder.createConstantQueryExpression(mValue);
  }

}
