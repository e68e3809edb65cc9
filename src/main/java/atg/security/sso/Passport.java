package atg.security.sso;

import java.security.Principal;
import java.util.Date;

/**
 * This is the interface into a passport.  It allows access to the information in the passport
 * regardless of the actual implementation.  The PassportAuthority is responsible for issuing
 * a Passport.  Use a PassportAuthenticator to insure validity of the Passport.
 * 
 */

public interface Passport
{
  /**
   * PassportAuthorityService verifies only PassportImpl instances, and any other implementation of
   * this interface fails its verification. Its issued passports sign principal, creationDate,
   * expirationDate and signedPropertyNames.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/Passport.java#2 $$Change: 651448 $";

  /**
   * Returns the Principal to which this passport is valid.
   */
  public Principal getPrincipal();

  /**
   * Returns the creation date of the passport.
   */
  public Date getCreationDate();

  /**
   * Returns the expiration date of the passport.
   */
  public Date getExpirationDate();

  /**
   * Returns the array of property names that represent the signed contents
   * of this passport.  If those particular portions of the data are tampered with
   * then the signature will be invalid and this passport should not be considered
   * valid.
   */
  public String [] getSignedPropertyNames();

  /**
   * Returns the byte array that represents the signature for this
   * passport data.
   */
  public byte [] getSignature();
}
