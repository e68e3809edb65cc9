/*
 * Package-level helpers that load message strings from the package resource bundle and build
 * SchemaExceptions. Every exception overload ends up in the one that takes an argument array and a
 * cause. That overload formats the error code as a MessageFormat pattern and records the code on
 * the exception.
 */
package atg.schema.sql;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class Util
{
  //-------------------------------------
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Util.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  private static ResourceBundle sResourceBundle = null;

  //-------------------------------------
  // static fields

  public static final String RESOURCE_BUNDLE_NAME = "atg.schema.sql.Resources";

  //-------------------------------------
  // no instantiation
  private Util ()
  {
  }

  //---------------------------------------------------------------------
  static SchemaException exception (String pErrorCode)
  {
    // The two null literals resolve to the Object[]/Throwable overload as the most specific match,
    // so no arguments are formatted and the message is the code itself.
    return exception (pErrorCode, null, null);
  }

  //---------------------------------------------------------------------
  static SchemaException exception (String pErrorCode, Object pMessageArg1)
  {
    // A single argument fills {0}; for example, the code "bad {0}" with the argument "x" gives the
    // message "bad x".
    Object[] args = { pMessageArg1 };
    return exception (pErrorCode, args);
  }

  //---------------------------------------------------------------------
  static SchemaException exception (String pErrorCode, Object pMessageArg1, Object pMessageArg2)
  {
    Object[] args = { pMessageArg1, pMessageArg2 };
    return exception (pErrorCode, args);
  }

  //---------------------------------------------------------------------
  static SchemaException exception (String pErrorCode, Object[] pMessageArgs)
  {
    return exception (pErrorCode, pMessageArgs, null);
  }

  //---------------------------------------------------------------------
  static SchemaException exception (String pErrorCode, Object[] pMessageArgs, Throwable pSourceException)
  {
    // The error code serves both as the message pattern and as the code stored on the exception.
    String message = format (pErrorCode, pMessageArgs);
    SchemaException se = new SchemaException (message, pSourceException);
    se.setErrorCode (pErrorCode);
    return se;
  }

  //---------------------------------------------------------------------
  static String format (String pMessage, Object[] pArgs)
  {
    // With no arguments the text is returned as is, so braces and quotes in it are not interpreted
    // by MessageFormat.
    if (pArgs == null || pArgs.length == 0)
      return pMessage;
    return MessageFormat.format (pMessage, pArgs);
  }

  //---------------------------------------------------------------------
  static String getStringResource (String pResourceKey)
  {
    try
    {
      return ResourceUtils.getMsgResource (pResourceKey, RESOURCE_BUNDLE_NAME, getBundle ());
    }
    catch (MissingResourceException mre)
    {
      // The missing key is logged to standard error, then the exception is rethrown to the caller.
      System.err.println ("resource error for key: " + pResourceKey);
      mre.printStackTrace ();
      throw mre;
    }
  }

  //---------------------------------------------------------------------
  /**
   * Retrieves the (cached) ResourceBundle for this class.
   **/
  static ResourceBundle getBundle ()
  {
    // Loaded on first use and reused after that.
    if (sResourceBundle == null)
      sResourceBundle = ResourceUtils.getBundle (RESOURCE_BUNDLE_NAME);
    return sResourceBundle;
  }
}
