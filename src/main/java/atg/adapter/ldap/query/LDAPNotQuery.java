package atg.adapter.ldap.query;

/**
 *
 * Stores an LDAP "NOT" subquery.  
 * 
 */
public class LDAPNotQuery
  extends LDAPQuery
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPNotQuery.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //---------------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------------
  
    // operator ("!")
    static final String OP = "!";

    //---------------------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------------------
  
    // sub-query to negate
    LDAPQuery mChildQuery;
    
    //---------------------------------------------------------------------------
    // PROPERTY METHODS
    //---------------------------------------------------------------------------
  
    /**
     * Returns the sub-query to negate.
     */
    public LDAPQuery getChildQuery() { return mChildQuery; }
  
    /**
     * Sets the sub-query to negate.
     */
    public void setChildQuery(LDAPQuery pChildQuery) { 
        // Replacing the child does not rebuild the stored filter string.
        mChildQuery = pChildQuery; 
    }
  
    //---------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given child query.  
     */
    public LDAPNotQuery(LDAPQuery pChildQuery) 
    {
        // The child's filter is read once here, so the child must not be null: a child filter of
        // "(cn=a)" gives "(!(cn=a))".
        super(OP, "(" + OP + pChildQuery.getFilterString() + ")");
        setChildQuery(pChildQuery);
    }
}
