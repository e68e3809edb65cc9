package atg.security;

import java.security.cert.Certificate;

/**
 * The CertificateUserAuthority is a UserAuthority extension that
 * logs in users by certificate.
 */
public interface CertificateUserAuthority
  extends UserAuthority
{
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/CertificateUserAuthority.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Attempt to log-in the given user using some certificate.  If this method
   * succeeds, it should also update the supplied user to include the valid
   * personas matching the certificate.
   * @param pUser  The user this object should attempt to authenticate.
   * @param pCertificate  The certificate to authenticate.
   * @return true if the user is valid; false otherwise.
   */
  public boolean login( User pUser, Certificate pCertificate );

  /**
   * @return the parser used to turn strings into certificates.
   */
  public CertificateParser getCertificateParser();
}
