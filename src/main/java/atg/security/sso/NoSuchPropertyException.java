package atg.security.sso;

/**
 * Constructs an exception if the given unsigned hashtable does not contain the property names listed
 * in the signedPropertyNames property key.
 */

public class NoSuchPropertyException extends Exception
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/NoSuchPropertyException.java#2 $$Change: 651448 $";

  /**
   * A checked exception, so callers of the signing and validation helpers must catch or declare
   * it.
   */
  public NoSuchPropertyException(String message)
  {
    super(message);
  }
}
