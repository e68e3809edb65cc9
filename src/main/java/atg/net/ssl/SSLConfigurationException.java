/*
 * Checked exception carrying one message; SSLConfiguration's startup check throws it when a
 * required setting is null, then catches it, sets configError and logs it.
 */
package atg.net.ssl;

public class SSLConfigurationException extends Exception {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/ssl/SSLConfigurationException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------  
  public SSLConfigurationException(String pMsg) {
    // The message is returned by getMessage() and is part of toString(), which is the text that
    // gets logged.
    super(pMsg);
  }
  
}
