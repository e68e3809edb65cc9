package atg.adapter.ldap.query;

import atg.adapter.ldap.Utils;

/**
 *
 * Specifies and stores the property name contained in a query expression.
 * 
 */
public class LDAPPropertyQueryExpression
  extends LDAPQueryExpression
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPPropertyQueryExpression.java#2 $$Change: 651448 $";
  
    //-------------------------------------
    //---------------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------------
  
    // property operator
    static final String OP = "PROPERTY"; 
  
    //---------------------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------------------
  
    // property name
    String mPropertyName;
    
    //---------------------------------------------------------------------------
    // PROPERTY METHODS
    //---------------------------------------------------------------------------
  
    /**
      * Returns the name of this expression's property
      */
    public String getPropertyName() { return mPropertyName; }
  
    /**
      * Sets the name of this expression's property
      */
    public void setPropertyName(String pPropertyName) { 
        mPropertyName = pPropertyName; 
    }
  
    //---------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------
  
    /**
     * Creates a new instance of this class with the given property name.
     */
    public LDAPPropertyQueryExpression(String pPropertyName)
    {
        // With no filter string, getFilterString throws, and so do getQueryRepresentation and
        // toString, which call it.
        super(OP, null);
        setPropertyName(pPropertyName);
    }
  
    /**
     * Creates a new instance of this class with the given property name and filter string.
     */
    public LDAPPropertyQueryExpression(String pPropertyName, String pFilterString)
    {
        super(OP, pFilterString);
        setPropertyName(pPropertyName);
    }
  
    /**
     * Turns a missing filter into a NullPointerException carrying the "noFilterString" text with
     * the property name as {0}. If that key is absent, MissingResourceException is thrown instead.
     */
    @Override
    public String getFilterString() { 
      String filterString = super.getFilterString();
      if (filterString == null) {
        // A property without a filter string can't be used in a search.
        throw new NullPointerException(Utils.formatResourceString("noFilterString", getPropertyName()));
      }
      return filterString;
    }

}
