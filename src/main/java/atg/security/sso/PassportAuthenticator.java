package atg.security.sso;

/**
 * Used to reference a a services or components capable of verifying the
 * authenticity of a Passport.
 */

public interface PassportAuthenticator
{
  /**
   * PassportAuthorityService implements this directly. PassportAuthenticatorService delegates to
   * one and returns false when it cannot.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportAuthenticator.java#2 $$Change: 651448 $";

  /**
   * Verifies the authenticity of a Passport using an implementation
   * specific authentication process.
   * @returns boolean indicating whether the passport authentication checks
   *          out or not.
   */
  public boolean verifyAuthenticity(Passport passport);
}
