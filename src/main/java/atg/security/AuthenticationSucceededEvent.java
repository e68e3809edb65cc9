/*
 * Marks a successful authentication; it adds no fields, and its user name reaches
 * AuthenticationEvent as the id, so getId returns that user name.
 */
package atg.security;

/**
 * A User Authority Event about a successful authentication.
 */
public class AuthenticationSucceededEvent 
extends AuthenticationEvent {
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AuthenticationSucceededEvent.java#2 $$Change: 651448 $";

  //-------------------------------------    
  public AuthenticationSucceededEvent (UserAuthority pAuthority, 
                                       String pSourceName, 
                                       String pUserName) {
    // Argument order matches the failed-event constructor.
    super (pAuthority, pSourceName, pUserName);
  }

}
