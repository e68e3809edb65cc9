package atg.security.sso;

/**
 * Used to reference a a services or components capable of issuing a Passport.
 */

public interface PassportAuthority
{
  /**
   * PassportAuthorityService returns null when the thread has no current user or signing fails.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportAuthority.java#2 $$Change: 651448 $";

  /**
   * Issues a Passport after generating a signature for the passport's data using
   * an implementation specific algorithm.  The signature can be used to 
   * later verify the authenticity of the passport.
   */
  public Passport issuePassport();
}
