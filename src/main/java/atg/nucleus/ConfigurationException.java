package atg.nucleus;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An exception that is thrown when there is a problem reading an Nucleus
 * configuration.
 */
public class ConfigurationException
  extends Exception
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationException.java#2 $$Change: 651448 $";

  //--------------------------------------
  /**
   * The name of the configuration property which generated this exception 
   * (optional).
   */
  String mPropertyName = null;

  //-------------------------------------
  /**
   * The root exception which generated the configuration problem 
   * (optional).
   */
  Throwable mRootException = null;

  //-------------------------------------
  /**
   * A list of ConfigurationException objects that represent the entire
   * exception stack of this exception (may be empty).
   */
  Vector mParentExceptions = new Vector();

  //-------------------------------------
  // Constructors/Destructors:
  //-------------------------------------

  //-------------------------------------
  /**
   * This exception represents a problem building a Configuration.
   */
  public ConfigurationException () {
  }

  //-------------------------------------
  /**
   * This exception represents a problem building a Configuration.
   */
  public ConfigurationException (String pStr) {
    // No root exception is kept, so getRootException returns null.
    super (pStr);
  }

  //-------------------------------------
  /**
   * This exception represents a problem building a Configuration.
   */
  public ConfigurationException (String pStr, Throwable rootException) {
    super (pStr);
    // The root is not passed to the superclass constructor; callers reach it through
    // getRootException.
    mRootException = rootException;
  }

  //-------------------------------------
  // Properties:
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the name of the configuration property which generated this exception.
   * @param pPropertyName  The property name.
   */
  public void setPropertyName (String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  //-------------------------------------
  /**
   * Get the name of the property which generated this exception, it may
   * be null.
   * @return The name of the property which generated this exception, or null 
   * if none was set.
   */
  public String getPropertyName () { return mPropertyName; }

  //-------------------------------------
  /**
   * Get the root exception associated with this exception, it may
   * be null.
   */
  public Throwable getRootException () { return mRootException; }

  //-------------------------------------
  /**
   * Adds a parent ConfigurationException object to this exception.
   * @param pException  An exception to add to this exception.
   */
  public void addParentException (ConfigurationException pException) {
    // Parents keep insertion order. Duplicates and null are added as given.
    mParentExceptions.addElement (pException);
  }
  
  //-------------------------------------
  /**
   * An enumeration of the parent ConfigurationException objects of this
   * exception.
   */
  public Enumeration getParentExceptions () {
    // The enumeration runs over the live Vector, not a snapshot.
    return mParentExceptions.elements();
  }

}
