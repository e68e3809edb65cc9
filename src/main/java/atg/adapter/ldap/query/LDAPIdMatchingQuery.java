package atg.adapter.ldap.query;

/**
 *
 * Specifies and stores the criteria for an id matching query.  
 * 
 */
public class LDAPIdMatchingQuery
  extends LDAPQuery
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPIdMatchingQuery.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //---------------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------------
  
    // operator ("MATCHIDS")
    static final String OP = "MATCHIDS";

    //---------------------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------------------
  
    // list of IDs to match
    String[] mIds;
    
    //---------------------------------------------------------------------------
    // PROPERTY METHODS
    //---------------------------------------------------------------------------
  
    /**
      * Returns the list of IDs to match.
      */
    public String[] getIds() { return mIds; }
  
    /**
      * Sets the list of IDs to match.
      */
    public void setIds(String[] pIds) { 
      mIds = pIds; 
    }
  
    //---------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given list of IDs.  
     */
    public LDAPIdMatchingQuery(String[] pIds)
    {
      // The filter is built from the ids once; a later setIds does not rebuild it.
      super(OP, createFilterString(pIds));
      setIds(pIds);
    }
    
    /**
     * Creates a filter string out of the given array of IDs. 
     */
    static String createFilterString(String[] pIds) {
      StringBuffer buf = new StringBuffer();
      // The result is the operator followed by the ids, not LDAP filter syntax.
      buf.append(OP);
      buf.append("(");
      // At least one id is required: an empty array makes last -1 and pIds[last] throws.
      // {"a","b","c"} gives "MATCHIDS(a,b,c)".
      int last = pIds.length - 1;
      for (int i = 0; i < last; i++) {
        buf.append(pIds[i]);
        buf.append(","); 
      }
      buf.append(pIds[last]);
      buf.append(")");
      
      return buf.toString();
    }
}
