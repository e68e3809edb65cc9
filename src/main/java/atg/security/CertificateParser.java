package atg.security;

import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * A class that reads certificates from strings or streams
 */

public interface CertificateParser
  extends Serializable
{
  //-------------------------------------
  /** Class version string **/
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/CertificateParser.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Attempt to parse a certificate from a string
   */
  public Certificate parseCertificate(String pCertificateText)
    throws IllegalArgumentException;

  /**
   * Attempt to parse a certificate from a stream of bytes read from pStream
   */
  public Certificate parseCertificate(InputStream pStream);
}
