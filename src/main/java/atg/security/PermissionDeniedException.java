package atg.security;

/**
 * Signals an attempt to do something for which the caller does not have
 * permission.
 */
public class PermissionDeniedException extends SecurityException
{
  /**
   * Version Identifier
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PermissionDeniedException.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------

  /**
   * Constructor with no message.
   */
  public PermissionDeniedException()
  {
  }

  //---------------------------------------------------------------------------

  /**
   * Constructor with a message.
   */
  public PermissionDeniedException(String msg)
  {
    // The no-argument constructor leaves the message null.
    super(msg);    
  }

}
