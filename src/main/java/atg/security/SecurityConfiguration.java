package atg.security;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents an object that encapsulates the runtime
 * configuration of a security realm, including its security policy,
 * alternate user authority, and attached access rights.
 */
public class SecurityConfiguration {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  private SecurityPolicy mSecurityPolicy;
  private UserAuthority mUserAuthority;
  /**
   * The array and the map hold the same rights in two forms. Either may be null. Each getter
   * builds the missing form from the other on first use.
   */
  private volatile AccessRight[] mAccessRights;
  private volatile Map mAccessRightsMap;

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Default constructor.
   */
  public SecurityConfiguration() {
  }

  /**
   * Constructor that makes a copy of a SecurityConfiguration.
   *
   * @param pConfig The SecurityConfiguration to copy.
   */
  public SecurityConfiguration(SecurityConfiguration pConfig) {
    // Only references are copied, so this configuration shares pConfig's array and map. A form
    // built lazily later belongs to this object alone.
    mSecurityPolicy = pConfig.mSecurityPolicy;
    mUserAuthority = pConfig.mUserAuthority;
    mAccessRights = pConfig.mAccessRights;
    mAccessRightsMap = pConfig.mAccessRightsMap;
  }

  /**
   * Convenience constructor.
   *
   * @param pPolicy The security policy.
   * @param pUserAuthority The default user authority.
   * @param pAccessRights The list of standard access rights.
   * @param pAccessRightsMap A map that associates access right names with
   * AccessRight objects.
   */
  public SecurityConfiguration(
        SecurityPolicy pPolicy,
        UserAuthority pUserAuthority,
        AccessRight[] pAccessRights,
        Map pAccessRightsMap) {
    mSecurityPolicy = pPolicy;
    mUserAuthority = pUserAuthority;
    mAccessRights = pAccessRights;
    mAccessRightsMap = pAccessRightsMap;
  }

  /**
   * Convenience constructor.
   *
   * @param pConfiguration Provides default security policy and user authority.
   * @param pAccessRights The list of standard access rights.
   * @param pAccessRightsMap A map that associates access right names with
   * AccessRight objects.
   */
  public SecurityConfiguration(
        SecurityConfiguration pConfiguration,
        AccessRight[] pAccessRights,
        Map pAccessRightsMap) {
    // Only the policy and authority come from pConfiguration. Its access rights are ignored in
    // favour of the ones passed in.
    mSecurityPolicy = pConfiguration.getSecurityPolicy();
    mUserAuthority = pConfiguration.getUserAuthority();
    mAccessRights = pAccessRights;
    mAccessRightsMap = pAccessRightsMap;
  }

  //-------------------------------------------------------------------------
  // method: getSecurityPolicy
  //-------------------------------------------------------------------------

  /**
   * @return the security policy.
   */
  public SecurityPolicy getSecurityPolicy() { return mSecurityPolicy; }

  public void setSecurityPolicy(SecurityPolicy pPolicy) {
    mSecurityPolicy = pPolicy;
  }

  //-------------------------------------------------------------------------
  // method: getUserAuthority
  //-------------------------------------------------------------------------

  /**
   * @return the user authority.
   */
  public UserAuthority getUserAuthority() { return mUserAuthority; }

  public void setUserAuthority(UserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  //-------------------------------------------------------------------------
  // method: getAccessRights
  //-------------------------------------------------------------------------

  /**
   * @return the list of access rights. Do not modify the returned array!
   */
  public AccessRight[] getAccessRights() {
    // The array is built only when the map exists and the array does not. If both are null, null
    // is returned. Entries follow the map's iteration order.
    if (mAccessRights == null && mAccessRightsMap != null) {
      synchronized (this) {
        // Tested again under the lock so that a thread passing the outer test after another thread
        // has filled the array does not build it a second time.
        if (mAccessRights == null) {
          // Construct the array.
          int size = mAccessRightsMap.size();
          // Sized from the map, so a map of 3 rights yields a 3-element array filled from its
          // values. The map must not change while it is being copied.
          AccessRight[] rights = new AccessRight[size];
          Iterator rightIter = mAccessRightsMap.values().iterator();
          int i = 0;
          while (rightIter.hasNext()) {
            rights[i++] = (AccessRight)rightIter.next();
          }
          mAccessRights = rights;
        }
      }
    }
    return mAccessRights;
  }

  /**
   * Sets the access rights.
   */
  public synchronized void setAccessRights(AccessRight[] pAccessRights) {
    // Replacing the array does not touch the map, so the two forms can disagree after this call.
    mAccessRights = pAccessRights;
  }

  //-------------------------------------------------------------------------
  // method: getAccessRightsMap
  //-------------------------------------------------------------------------

  /**
   * @return the access rights map. Do not modify the map!
   */
  public Map getAccessRightsMap() {
    // Mirror of getAccessRights, keyed by each right's getName(). A later right with the same name
    // replaces an earlier one, so the map can hold fewer entries than the array.
    if (mAccessRightsMap == null && mAccessRights != null) {
      synchronized (this) {
        if (mAccessRightsMap == null) {
          // Construct the map.
          Map rightsMap = new HashMap(11);
          if (mAccessRights != null) {
            for (int i = 0; i < mAccessRights.length; i++) {
              rightsMap.put(mAccessRights[i].getName(), mAccessRights[i]);
            }
          }
          mAccessRightsMap = rightsMap;
        }
      }
    }
    return mAccessRightsMap;
  }

  /**
   * Sets the access rights map.
   */
  public synchronized void setAccessRightsMap(Map pRightsMap) {
    // Replacing the map does not touch the array, so the two forms can disagree after this call.
    mAccessRightsMap = pRightsMap;
  }

}
