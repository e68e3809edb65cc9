package atg.service.jdbc;

import atg.core.util.Base64;
import atg.nucleus.PropertyValueDecoder;

//--------------------------------------------------------------------------

/**
 * A simple decoder class.  This class decodes string-based user names
 * and passwords that are encoded in Base64.
 */
public class SimpleLoginDecoder
  implements PropertyValueDecoder
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SimpleLoginDecoder.java#2 $$Change: 651448 $";

  //-------------------------------------
  // PropertyValueDecoder API
  //-------------------------------------
  /**
   * Takes name / password credentials represented as a Base64 EncodedString
   * and returns the clear text value.
   *
   * @param pValue Base64 EncodedString
   * @exception IllegalArgumentException if the pValue is not a string.
   */
  public Object decode(Object pValue)
  {
    // Since null is not a String, a null value is rejected here, whereas decode(String) returns
    // null for null.
    if (!(pValue instanceof String)){
      throw new IllegalArgumentException ("user and password must be specified as a String");
    }
    return decode ((String)pValue);
  }

  //-------------------------------------
  // Non-Intrinsic API
  //-------------------------------------

  //-------------------------------------
  /**
   * Takes name / password credentials represented as a Base64 EncodedString
   * and returns the clear text value.
   *
   * @param pLoginOrPassword Base64 EncodedString
   */
  public String decode (String pLoginOrPassword)
  {
    if (pLoginOrPassword == null) return null;

    // The result is the clear text of the Base64 input, so the configured property holds the
    // encoded form.
    return Base64.decodeToString (pLoginOrPassword);
  }

   //-------------------------------------
  /**
   * Utility to convert credentials to a Base64 Encoded String
   */
  public static void main (String[] pArgs)
  {
    new SimpleLoginDecoder ();
    // Each argument is printed with its encoding on its own line, and no arguments print nothing.
    // For example, abc prints as "abc" encoded in Base64 is YWJj, which is the value that decode
    // turns back into abc.
    for (int i = 0; i < pArgs.length; i++) {
      String arg = pArgs[i];
      System.out.print ("\"" + arg);      
      String encStr = Base64.encodeToString (arg);
      System.out.println ("\" encoded in Base64 is " + encStr);
    }
  }

} // end of class
