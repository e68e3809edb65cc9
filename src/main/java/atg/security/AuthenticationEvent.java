/*
 * Event about an authentication handled by a user authority; the constructor hands the authority
 * to the superclass and keeps a source name and an id, which the two getters return unchanged.
 */
package atg.security;

/**
 * A User Authority Event about an authentication.
 */
public class AuthenticationEvent 
extends UserAuthorityEvent
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AuthenticationEvent.java#2 $$Change: 651448 $";

  //-------------------------------------
  private String mSourceName;
  private String mId;
    
  public AuthenticationEvent (UserAuthority pAuthority, String pSourceName,
                              String pId) {
    super (pAuthority);
    mSourceName = pSourceName;
    // Both subclasses pass their user name here as the id.
    mId = pId;
  }

  public String getId() {
    return mId;
  }

  public String getSourceName () {
    return mSourceName;
  }

}
