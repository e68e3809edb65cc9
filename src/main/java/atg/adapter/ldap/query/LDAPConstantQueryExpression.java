package atg.adapter.ldap.query;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;

/**
 *
 * Holds a String criteria against which a property will be compared.
 *
 */
public class LDAPConstantQueryExpression
  extends LDAPQueryExpression
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/query/LDAPConstantQueryExpression.java#2 $$Change: 651448 $";

    //-------------------------------------
    //-----------------------------------------------------------------
    // CONSTANTS
    //-----------------------------------------------------------------
  
    /* DynamicPropertyConverter */
    static final DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;
    /**
     * Shared descriptor whose only setting is the String type, telling the converter what to
     * produce.
     */
    static final DynamicPropertyDescriptor STRING_PROPERTY_DESCRIPTOR = new DynamicPropertyDescriptor();
    static final String OP = "CONSTANT";
  
    //-----------------------------------------------------------------
    // FIELDS
    //-----------------------------------------------------------------
  
    /* property value */
    Object mValue;
  
    static {
        // Set once when the class loads, before any instance calls stringifyValue.
        STRING_PROPERTY_DESCRIPTOR.setPropertyType(String.class);
    }
    
    /**
     * Creates a new instance with the given value.
     */
    public LDAPConstantQueryExpression(Object pValue) {
        // The filter text is computed once from pValue; a later setValue does not update it.
        super(OP, stringifyValue(pValue));
        setValue(pValue);
    }
  
    //-----------------------------------------------------------------
    // PROPERTY METHODS
    //-----------------------------------------------------------------
  
    /**
     * Returns the value of this constant
     */
    public Object getValue() { return mValue; }
  
    /**
     * Sets the value of this constant
     */
    public void setValue(Object pValue) { 
        mValue = pValue; 
    }
    
    /*
     * Converts the given value into a string.
     */
    static String stringifyValue(Object pValue) {
      // The cast relies on the converter returning a String for a String-typed descriptor.
      String strValue = (String) CONVERTER.convertValue(STRING_PROPERTY_DESCRIPTOR, pValue);
      return escapeValue(strValue);
    }
    
    /**
     * Escapes special characters found in the value string, based on LDAP
     * filter escaping rules.
     */
    static String escapeValue(String pValue) {
      String value = pValue;
  
      // Backslash, first so the escapes added below stay intact
      value = StringUtils.replace(value, "\\", "\\5c");
      // Asterisk 
      value = StringUtils.replace(value, "*", "\\2a");
      // Open parenthesis 
      value = StringUtils.replace(value, "(", "\\28");
      // Close parenthesis 
      value = StringUtils.replace(value, ")", "\\29");

      // For example, "a*(b)\" becomes "a\2a\28b\29\5c".
      return value;
    }
}
