package atg.security;

/**
 * An access right representing a privilege. All Privilege objects are
 * equal to one another.
 */
public class Privilege extends GenericAccessRight {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/Privilege.java#2 $$Change: 651448 $";

  /**
   * Creates a privilege access right named "privilege".
   */
  public Privilege()
  {
    super("privilege");
  }

  // equals
  //=========================================================================
  /**
   * Determines whether the object is equal.  Only its class is
   * required at this point.
   */
  //=========================================================================
  public boolean equals (Object pObject)
  {
    return (pObject == this || (pObject instanceof Privilege));
  }
  // equals
  
  // hashCode
  //=========================================================================
  /**
   * Returns a hashcode.  Since all privileges are equal, the hashcode
   * is always zero.
   */
  //=========================================================================
  public int hashCode ()
  {
    return 0;
  }
  // hashCode
}
