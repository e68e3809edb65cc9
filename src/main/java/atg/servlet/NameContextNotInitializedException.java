package atg.servlet;

/**
 * This exception is thrown when an object's
 * context is not yet initialized, but the method
 * called on the object assumed it is.
 */
public class NameContextNotInitializedException
  extends Exception
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/NameContextNotInitializedException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Constructs a new NameContextNotInitializedException object.
   */
  public NameContextNotInitializedException(String pMessage)
  {
    // The message is passed to Exception unchanged. This is a checked exception, so callers of
    // methods that throw it must catch or declare it.
    super(pMessage);
  }

  //-------------------------------------
}
