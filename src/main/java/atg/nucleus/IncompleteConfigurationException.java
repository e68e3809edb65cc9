package atg.nucleus;

/**
 * This exception is thrown if the resource is an incomplete configuration that
 * may produce a more complete configuration if it is supplied with additional
 * information.  This is used when the configuration definition specifies 
 * required parameters that must be supplied before the instance of the class
 * can be created.
 *
 **/
public class IncompleteConfigurationException extends ConfigurationException {
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/IncompleteConfigurationException.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/IncompleteConfigurationException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  transient Object mIncompleteValue;

  //-------------------------------------
  // constructors
  
  /**
   * Creates a new IncompleteConfigurationException.
   */
  public IncompleteConfigurationException() {
    super();
  }
  
  /**
   * Creates a new IncompleteConfigurationException with a message.
   */
  public IncompleteConfigurationException(String pStr) {
    super(pStr);
  }
  
  /**
   * Creates a new IncompleteConfigurationException with a message and
   * a root exception.
   */
  public IncompleteConfigurationException
      (String pStr, Throwable rootException) {
    super(pStr, rootException);
  }
  
  //-------------------------------------
  // propety: IncompleteValue
  public void setIncompleteValue(Object pIncompleteValue) {
    // The value is held in a transient field, so it is dropped when the exception is serialized
    // and a deserialized copy returns null here.
    mIncompleteValue = pIncompleteValue;
  }

  /**
   * Returns the partial value the thrower attached, or null if none was set.
   */
  public Object getIncompleteValue() {
    return mIncompleteValue;
  }
}
