package atg.adapter.ldap.query;

import atg.adapter.ldap.Utils;

/**
 *
 * Stores an LDAP search query.  
 * 
 */
public class LDAPSearchQuery
  extends LDAPQuery
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPSearchQuery.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //---------------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------------
  
    // operator ("SEARCH")
    static final String OP = "SEARCH";

    //---------------------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------------------
  
    // search root distinguished name
    String mSearchRootDN;
    
    // boolean indicating whether search is recursive or not
    boolean mRecursiveSearch;
    
    // maximum number of results to be returned
    long mResultSizeLimit;
    
    //---------------------------------------------------------------------------
    // PROPERTY METHODS
    //---------------------------------------------------------------------------
  
    /**
      * Returns the distinguished name of the search root.
      */
    public String getSearchRootDN() { return mSearchRootDN; }
  
    /**
      * Sets the distinguished name of the search root.
      */
    public void setSearchRootDN(String pSearchRootDN) { 
        mSearchRootDN = pSearchRootDN; 
    }
    
    /**
      * Returns whether or not this is a recursive search.
      */
    public boolean isRecursiveSearch() { return mRecursiveSearch; }
  
    /**
      * Sets whether or not this is a recursive search.
      */
    public void setRecursiveSearch(boolean pRecursiveSearch) { 
        mRecursiveSearch = pRecursiveSearch; 
    }
    
    /**
      * Returns the maximum number of results to be returned.
      */
    public long getResultSizeLimit() { return mResultSizeLimit; }
  
    /**
      * Sets the maximum number of results to be returned.
      */
    public void setResultSizeLimit(long pResultSizeLimit) { 
        // Stored as given, with no range check.
        mResultSizeLimit = pResultSizeLimit; 
    }
  
    //---------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given LDAP filter string, search
     * root's distinguished name, recursive search flag, and result size limit.  
     */
    public LDAPSearchQuery(String pFilterString, String pSearchRootDN, boolean pRecursiveSearch, long pResultSizeLimit) 
    {
        // The search settings are set after the superclass stores the operator and filter.
        super(OP, pFilterString);
        setSearchRootDN(pSearchRootDN);
        setRecursiveSearch(pRecursiveSearch);
        setResultSizeLimit(pResultSizeLimit);
    }
    
    //---------------------------------------------------------------------------
    // STATE METHODS
    //---------------------------------------------------------------------------
  
    @Override
    public boolean equals (Object pOtherObject) {
      // Equality covers the recursive flag, the search root DN and the filter string only, so
      // queries differing only in result size limit are equal.
      if ((pOtherObject == null) || !(pOtherObject instanceof LDAPSearchQuery)) return false;
  
      LDAPSearchQuery otherQuery = (LDAPSearchQuery) pOtherObject;
      // The DN is compared exactly, with case and spacing as given, and a null search root DN
      // throws NullPointerException.
      return ((isRecursiveSearch() && otherQuery.isRecursiveSearch()) || (!isRecursiveSearch() && !otherQuery.isRecursiveSearch())) &&
        getSearchRootDN().equals(otherQuery.getSearchRootDN()) &&
        getQueryRepresentation().equals(otherQuery.getQueryRepresentation());
    }
  
    @Override
    public int hashCode() {
      // Uses the same three fields as equals, keeping equal queries' hashes equal; the int sum may
      // wrap, which is harmless for a hash.
      return 
        (isRecursiveSearch() ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode()) +
        getSearchRootDN().hashCode() + 
        getQueryRepresentation().hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the result size limit, as equals does.
        StringBuffer buf = new StringBuffer();
        buf.append(Utils.getShortName(getClass()));
        buf.append("[");
        buf.append(getQueryRepresentation());
        buf.append(", searchRootDN=");
        buf.append(getSearchRootDN());
        buf.append(", recursive=");
        buf.append(isRecursiveSearch());
        buf.append("]");
        return buf.toString();
    }
}
