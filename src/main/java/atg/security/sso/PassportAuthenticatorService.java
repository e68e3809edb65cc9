package atg.security.sso;

import atg.nucleus.GenericService;

/**
 * A Nucleus GenericService used to reference a a PassportAuthority capable of verifying 
 * the authenticity of a Passport.
 */

public class PassportAuthenticatorService extends GenericService
  implements PassportAuthenticator
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportAuthenticatorService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: passportAuthority
  PassportAuthority mPassportAuthority;
  /**  Set PassportAuthority used to vet the authenticity of passports. */
  public void setPassportAuthority(PassportAuthority pPassportAuthority)
  {
    mPassportAuthority = pPassportAuthority;
  }
  /** Returns PassportAuthority used to vet the authenticity of passports. */
  public PassportAuthority getPassportAuthority()
  {
    return mPassportAuthority;
  }

  //-------------------------------------
  /**
   * Verifies the authenticity of a passport using this implementation's passport
   * authority service.  Returns false if the passport cannot be verified.
   */
  public boolean verifyAuthenticity(Passport passport)
  {
    PassportAuthority authority = getPassportAuthority();
    boolean validSig = false;
    
    // Verification happens only when the authority is a PassportAuthorityService and the passport
    // a PassportImpl. A null authority, or any other type, gives false rather than an exception.
    if(authority instanceof PassportAuthorityService && passport instanceof PassportImpl)
    {
      validSig = ((PassportAuthorityService) authority).verifyAuthenticity((PassportImpl) passport);
    }
    return validSig;
  }

}
