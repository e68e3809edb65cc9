package atg.security;

import java.util.Map;

/**
 * This class represents an object that encapsulates the runtime
 * configuration of a security realm as well as an arbitrary Object.
 */
public class SecurityContext extends SecurityConfiguration {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityContext.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  /**
   * The object this context describes.
   */
  private Object mObject;

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Constructor that creates a SecurityContext from a SecurityConfiguration
   * and an Object.
   *
   * @param pConfig The SecurityConfiguration.
   * @param pObject The object this context describes.
   */
  public SecurityContext(SecurityConfiguration pConfig, Object pObject) {
    // Going through the getters rather than the fields makes pConfig build whichever form it
    // lacks. The new context therefore starts with both the array and the map whenever pConfig has
    // either.
    super(pConfig.getSecurityPolicy(), pConfig.getUserAuthority(),
          pConfig.getAccessRights(), pConfig.getAccessRightsMap());
    // There is no setter, so the described object is fixed once the context is built.
    mObject = pObject;
  }

  /**
   * Constructor that creates a SecurityContext from a SecurityConfiguration,
   * an array of AccessRights, an AccessRightsMap, and an Object.
   *
   * @param pConfig The security configuration to use for policy and authority.
   * @param pRights The standard access rights.
   * @param pRightsMap The map of standard access rights.
   * @param pObject The object this context describes.
   */
  public SecurityContext(SecurityConfiguration pConfig, AccessRight[] pRights, Map pRightsMap,
                         Object pObject) {
    // The policy and authority come from pConfig. The rights given here replace pConfig's own.
    // Either of them may be null and is then derived from the other on first use.
    super(pConfig.getSecurityPolicy(), pConfig.getUserAuthority(), pRights, pRightsMap);
    mObject = pObject;
  }

  /**
   * Constructor that creates a SecurityContext from a SecurityPolicy,
   * a UserAuthority, an array of AccessRights, an AccessRightsMap, and an Object.
   *
   * @param pPolicy The security policy.
   * @param pUserAuthority The user authority.
   * @param pRights The standard access rights.
   * @param pRightsMap The map of standard access rights.
   * @param pObject The object this context describes.
   */
  public SecurityContext(SecurityPolicy pPolicy, UserAuthority pUserAuthority, AccessRight[] pRights,
                         Map pRightsMap, Object pObject) {
    super(pPolicy, pUserAuthority, pRights, pRightsMap);
    mObject = pObject;
  }

  //-------------------------------------------------------------------------
  // method: getObject
  //-------------------------------------------------------------------------

  /**
   * @return the context object.
   */
  public Object getObject() { return mObject; }

}
