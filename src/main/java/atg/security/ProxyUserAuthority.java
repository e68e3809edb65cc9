package atg.security;

/**
 * Interface to be implemented by classes which want to rely on their creator
 * to pass in a UserAuthority object.  This allows a factory to create a
 * UserAuthority of the proper type to be sent to the object automatically.
 */
public interface ProxyUserAuthority extends UserAuthority {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ProxyUserAuthority.java#2 $$Change: 651448 $";

  // getUserAuthority
  //-------------------------------------
  /**
   * Get the UserAuthority for this object.
   * @return The UserAuthority
   */
  //-------------------------------------
  public UserAuthority getUserAuthority();
  // getUserAuthority

  // setUserAuthority
  //-------------------------------------
  /**
   * Set the UserAuthority for this object.
   * @param pUserAuthority The UserAuthority
   */
  //-------------------------------------
  public void setUserAuthority(UserAuthority pUserAuthority);
  // setUserAuthority
}
