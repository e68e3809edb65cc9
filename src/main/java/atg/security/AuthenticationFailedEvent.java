/*
 * Marks a failed authentication; it adds no state and passes the authority, source name and user
 * name straight to AuthenticationEvent, so getId returns that user name.
 */
package atg.security;

/**
 * A User Authority Event about a failed authentication.
 */
public class AuthenticationFailedEvent extends AuthenticationEvent {
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AuthenticationFailedEvent.java#2 $$Change: 651448 $";

  //-------------------------------------
    
  public AuthenticationFailedEvent (UserAuthority pAuthority, 
                                    String pSourceName, 
                                    String pUserName) {
    super (pAuthority, pSourceName, pUserName);
  }

}
