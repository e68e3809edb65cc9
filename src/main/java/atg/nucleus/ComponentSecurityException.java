package atg.nucleus;

import java.io.Serializable;

/**
 * This class is the parent class of the family of component security exceptions.
 * 
 */
public abstract class ComponentSecurityException
  extends atg.security.SecurityException
  implements Serializable
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentSecurityException.java#2 $$Change: 651448 $";

  /** Pathname of the component */
  private String mPathname;

  //---------------------------------------------------------
  // Constructors
  //---------------------------------------------------------
  // Default constructor
  public ComponentSecurityException() {}

  // Constructor with pathname
  public ComponentSecurityException(String pPathname) {

    // Stored as given. getPathname returns null for instances built with the no-argument
    // constructor.
    mPathname = pPathname;

  }

  //---------------------------------------------------------
  // Methods
  //---------------------------------------------------------
  /**
   * Returns the pathname of the component which caused the
   * exception to be thrown.
   * @return The pathname of the component which caused the exception.
   */
  public String getPathname() {

    return mPathname;

  }

}
