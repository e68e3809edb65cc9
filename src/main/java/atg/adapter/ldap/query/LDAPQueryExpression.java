package atg.adapter.ldap.query;

import atg.adapter.ldap.Utils;
import atg.repository.QueryExpression;

/**
 *
 * LDAP implementation of the QueryExpression interface. Holds the operator and criteria 
 * for an operation on a single query expression.
 *
 */
public class LDAPQueryExpression
  implements QueryExpression
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPQueryExpression.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //-----------------------------------------------------------------
    // FIELDS
    //-----------------------------------------------------------------
  
    // query operation
    String mQueryOperation;
    
    // filter string representation of the query
    String mFilterString;
    
    /**
     * Defaults to false and is changed only through setNoop; it is not reflected in the filter
     * string or toString.
     */
    private boolean mNoop;
    
    //-----------------------------------------------------------------
    // PROPERTY METHODS
    //-----------------------------------------------------------------
    
    /**
      * Returns filter string representation of the query.
      */
    public String getFilterString() { 
        return mFilterString; 
    }
  
    /**
      * Sets the filter string representation of the query.
      */
    public void setFilterString(String pFilterString) { 
        mFilterString = pFilterString; 
    }
  
    /**
      * Sets the operator for this query.
      */
    public void setQueryOperation(String pQueryOperation)
    {
        mQueryOperation = pQueryOperation;
    }  
  
    /**
      * Returns the operator for this query.
      */
    public String getQueryOperation()
    {
        return mQueryOperation;
    }
  
    /**
      * Returns the String representation of this query.  
      */
    public String getQueryRepresentation()
    {
        // Goes through getFilterString, so a subclass override of it also governs this method.
        return getFilterString();
    }

    public boolean isNoop() {
      return mNoop;
    }
  
    public void setNoop(boolean pNoop) {
      mNoop = pNoop;
    }
    //-----------------------------------------------------------------
    // CONSTRUCTORS
    //-----------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given query operator and LDAP 
     * criteria string.  
     */
    public LDAPQueryExpression(String pQueryOperation, String pFilterString)
    {
        // Goes through the public setters, so a subclass overriding them would run before its own
        // fields are set.
        setQueryOperation(pQueryOperation);
        setFilterString(pFilterString);
    }
  
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // For example, "LDAPNotQuery[(!(cn=a))]".
        buf.append(Utils.getShortName(getClass()));
        buf.append("[");
        buf.append(getQueryRepresentation());
        buf.append("]");
        return buf.toString();
    }
  
}
