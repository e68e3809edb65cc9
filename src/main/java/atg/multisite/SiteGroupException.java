/*
 * Checked exception for site group failures; its four constructors pass message and cause straight
 * to Exception, so callers can wrap a lower-level failure and keep its stack trace.
 */
package atg.multisite;

/**
 * Exception typically thrown if there is a problem involving 
 * SiteGroupImpls.
 *
 */
public class SiteGroupException extends Exception {
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteGroupException.java#2 $$Change: 651448 $";


  public SiteGroupException() {
    super();
  }


  public SiteGroupException(String message) {
    super(message);
  }

  public SiteGroupException (String pMessage, Throwable pThrowable) {
    super (pMessage, pThrowable);
  }

  public SiteGroupException (Throwable pThrowable) {
    super (pThrowable);
  }

 
}
