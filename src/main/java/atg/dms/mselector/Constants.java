/*
 * Loads localized message templates from a resource bundle when the class is initialized, using
 * the licensed default locale, and holds them as static strings. Each constant is fetched through
 * getStringResource, which prints the resource name to standard error and rethrows
 * MissingResourceException when the key cannot be found. Because the lookups run in static
 * initializers, a missing key makes initialization of the class fail. Static initializers run in
 * textual order, so sResources must stay declared above the constants that read it.
 */
package atg.dms.mselector;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Constants
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/Constants.java#2 $$Change: 651448 $";

  /** the resource bundle */
  static ResourceBundle sResources =
  ResourceBundle.getBundle
  ("atg.dms.mselector.Resources",
   LangLicense.getLicensedDefault());

  // constants
  public static final String NOT_EXPRESSION_MISMATCH =
    getStringResource("NOT_EXPRESSION_MISMATCH");
  /**
   * These strings are used as MessageFormat patterns by the expression classes, which pass the
   * operator or value, its class name and the selector text as the format arguments.
   */
  public static final String UNARY_EXPRESSION_MISMATCH =
    getStringResource("UNARY_EXPRESSION_MISMATCH");
  public static final String IN_EXPRESSION_MISMATCH =
    getStringResource("IN_EXPRESSION_MISMATCH");
  public static final String LIKE_EXPRESSION_MISMATCH =
    getStringResource("LIKE_EXPRESSION_MISMATCH");
  public static final String ARITHMETIC_EXPRESSION_MISMATCH =
    getStringResource("ARITHMETIC_EXPRESSION_MISMATCH");
  public static final String LOGICAL_EXPRESSION_MISMATCH =
    getStringResource("LOGICAL_EXPRESSION_MISMATCH");
  public static final String RELATIONAL_EXPRESSION_MISMATCH =
    getStringResource("RELATIONAL_EXPRESSION_MISMATCH");
  public static final String EQUALITY_EXPRESSION_MISMATCH =
    getStringResource("EQUALITY_EXPRESSION_MISMATCH");
  public static final String BAD_LIKE_ESCAPE =
    getStringResource("BAD_LIKE_ESCAPE");
  public static final String BAD_LIKE_ESCAPE_CHAR =
    getStringResource("BAD_LIKE_ESCAPE_CHAR");
  public static final String NON_BOOLEAN_EXPRESSION =
    getStringResource("NON_BOOLEAN_EXPRESSION");
  
  
  //-------------------------------------
  // public methods
  //-------------------------------------

  public static String getStringResource (String pResourceName)
    throws MissingResourceException
  {
    try {

      String ret = sResources.getString (pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println (str);
        throw (new MissingResourceException (str, "atg.dms.mselector.Constants",
                                             pResourceName));
      }
      return (ret);

    } catch(MissingResourceException exc) {
      // The failure is logged here and then rethrown unchanged, so callers still see the original
      // exception.
      System.err.println ("ERROR: Unable to load resource " +
                          pResourceName + ": " + exc);
      throw (exc);
    }
  }

  public static int getIntResource (String pResourceName)
    throws MissingResourceException
  {
    String sval = getStringResource (pResourceName);
    // Integer.valueOf parses decimal text, so a resource of "42" yields 42, while non-numeric text
    // throws NumberFormatException.
    return (Integer.valueOf(sval).intValue());
  }

}  /* class Constants */
