/*
 * Builds a text-search predicate for a property. When the property descriptor has a handle column,
 * phase 2 writes db2tx.CONTAINS(handle, '"text"') > 0 and puts the search text directly into the
 * SQL literal with its single quotes doubled. Otherwise it falls back to a LIKE comparison on the
 * property. A parameter search string is read from the query's current parameter, and the
 * parameter counter is then advanced. Other phases only visit the property and the search string.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.Constants;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SQLQuery;

/**
 * The query object generates DB2 text syntax for Search Query.
 */
public class DB2TextQuery
  extends TextQuery implements Constants
{
  //-------------------------------------
  /**
   * Class version string
   */
   
  public static final String CLASS_VERSION =
             "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/DB2TextQuery.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  /**
   * Constructor for DB2TextQuery
   */
  DB2TextQuery (Builder pBuilder, 
                PropertyExpression pProperty, 
                Value pSearchString) {
     super(pBuilder, pProperty, pSearchString);

  }

  //-------------------------------------
  /**
   * Constructor for DB2TextQuery
   */
  DB2TextQuery (Builder pBuilder, 
                PropertyExpression pProperty, 
                ParameterExpression pSearchString) {
     super(pBuilder, pProperty, pSearchString);

  }

  //-------------------------------------
  /**
   * Double single quotes in string values so they stay inside the
   * SQL string literal; other values are returned unchanged.
   */
  private static Object escapeQuotes(Object pValue) {
    // For example, O'Brien becomes O''Brien, so the quote cannot end the surrounding SQL literal
    // early.
    if (pValue instanceof String)
      return ((String) pValue).replace("'", "''");
    return pValue;
  }

  
  //-------------------------------------
  /**
   * Generate the appropriate SQL
   * @param pSQLQuery the SQL query object
   * @param pPhase the repository generation phase
   */
  public void generate (SQLQuery pSQLQuery, int pPhase) {
    if (pPhase == 2) {
      // The presence of a handle column decides between the CONTAINS form and the LIKE fallback.
      String handleColumn = mPropertyDescriptor.getHandleColumn();
      if(handleColumn != null){
        pSQLQuery.append(" db2tx.CONTAINS(");
        pSQLQuery.append(handleColumn);
        pSQLQuery.append(',');
        // The search text sits inside double quotes within a single-quoted literal, giving
        // '"text"'.
        pSQLQuery.append("'\"");
        if (mSearchString != null) {
          pSQLQuery.append(escapeQuotes(mSearchString.getValue()));
        } else {
          // we have a parameter
          Object val = pSQLQuery.getCurrentParameter();
          // A null parameter is rejected with a formatted message that names the expected String
          // type and the parameter position.
          if (val == null) {
            Object[] args = new Object[4];
            args[0] = "DB2TextQuery";
            args[1] = "java.lang.String";
            args[2] = pSQLQuery.getParameterCounter();
            args[3] = "null";
            String msg= GSARepository.format("ERR_INVALID_PARAM_TYPE", args);
            throw new IllegalArgumentException(msg);
          } else {
            try {
              // A non-String parameter causes a ClassCastException, which is turned into an
              // IllegalArgumentException that reports the actual class.
              pSQLQuery.append(escapeQuotes((String) val));
            } catch (ClassCastException cce) {
              Object[] args = new Object[4];
              args[0] = "DB2TextQuery";
              args[1] = "java.lang.String";
              args[2] = pSQLQuery.getParameterCounter();
              args[3] = val.getClass().getName();
              String msg= GSARepository.format("ERR_INVALID_PARAM_TYPE", args);
              throw new IllegalArgumentException(msg);
            }
            // The counter is advanced only after the value has been inlined, so the next parameter
            // reader gets the following value.
            pSQLQuery.incrementParameterCounter();
          }
        }
        pSQLQuery.append("\"'");
        pSQLQuery.append(") > 0");        
      } else {
        // The LIKE fallback writes (property LIKE(search)), where the search string generates its
        // own SQL.
        pSQLQuery.append("(");
        mPropertyExpression.generate(pSQLQuery,pPhase);
        pSQLQuery.append(" LIKE(");
        if (mSearchString == null) {
             mParameterSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
        } else {
             mSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
        }
        pSQLQuery.append("))");
      }
    } else {
      mPropertyExpression.generate(pSQLQuery,pPhase);
      if (mSearchString == null) {
        mParameterSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      } else {
        mSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);

      }
    }
  }
  
  //-------------------------------------
  /**
   * Return true if other query is equal to this one
   */
  public boolean equals(Object pOther) 
  {
    if ( pOther == this ) return true;
    if ( pOther == null || ! (pOther instanceof DB2TextQuery) ) 
      return false;
    TextQuery other = (TextQuery) pOther;
    // The builder, descriptor and search string are compared, and the search string in whichever
    // form this query holds.
    return mBuilder.equals(other.getBuilder()) &&
           mPropertyDescriptor.equals(other.mPropertyDescriptor) &&
           ((mSearchString != null) ? 
             mSearchString.equals(other.mSearchString): 
             mParameterSearchString.equals(other.mParameterSearchString));
     
  }
}
