package atg.adapter.ldap.query;

import atg.repository.Query;

/**
 *
 * Stores a query operation and criteria for an LDAP search.  
 * 
 */
public class LDAPQuery
  extends LDAPQueryExpression
  implements Query
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPQuery.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //---------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given query operator and string 
     * representation of the query criteria.
     */
    public LDAPQuery(String pQueryOperation, String pFilterString) 
    {
        // Adds no state of its own. It lets an expression be passed where an atg.repository.Query
        // is expected, with the filter string unchanged.
        super(pQueryOperation, pFilterString);
    }
}
