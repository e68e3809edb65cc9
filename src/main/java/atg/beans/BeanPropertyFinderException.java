package atg.beans;

/**
 * Exception thrown by atg.beans.BeanPropertyFinder.
 *
 */
public class BeanPropertyFinderException extends Exception  {

  /** class version string
   */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanPropertyFinderException.java#2 $$Change: 651448 $";

  public BeanPropertyFinderException () {
    super ();
  }

  public BeanPropertyFinderException (String pMessage, Throwable pSourceException) {
    super (pMessage, pSourceException);
  }

  public BeanPropertyFinderException (String pMessage) {
    super (pMessage);
  }

  /**
   * @param pMessage the cause of this exception
   */
  public BeanPropertyFinderException (Throwable pMessage) {
    // Despite its name, the argument is the cause. Throwable then takes the cause's toString() as
    // the message, or null when the cause is null.
    super (pMessage);
  }
}
