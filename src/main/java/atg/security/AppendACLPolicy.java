package atg.security;

/**
 * The AppendACLPolicy class is an Abstract base class 
 * that extends StandardSecurityPolicy.  
 * The AppendACLPolicy expects users to extend this class, 
 * and override the getAdditionalACL method.
 * This allows users to append to the default ACL 
 * from the StandardSecurityPolicy
 */
public abstract class AppendACLPolicy 
extends StandardSecurityPolicy {
  
//-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AppendACLPolicy.java#2 $$Change: 651448 $";
  //-------------------------------------
    
  /** 
   * Abstract method to override in subclass
   * Returns additional ACL item to append to the default ACL
   **/
  protected abstract AccessControlList getAdditionalACL(Object pSecuredObject);

  /** 
   * Returns the effective access control list for a secured object.
   * @param pSecuredObject the secured object
   */
  public AccessControlList getEffectiveAccessControlList(Object pSecuredObject)
    throws SecurityException {

    // Either ACL may be null. If both are present they are combined, if only one is present that
    // one is returned, and if neither is present the result is null.
    AccessControlList acl = super.getEffectiveAccessControlList(pSecuredObject);  
    if (isLoggingDebug()) {
      if (acl == null)
        logDebug("ACL from standard security policy is null");
      else logDebug("ACL from standard security policy is "+acl);
    }
    // The subclass hook runs on every lookup, even when the standard policy returned no ACL.
    AccessControlList appendAcl = getAdditionalACL(pSecuredObject);
    if (isLoggingDebug()) {
      if (appendAcl == null)
        logDebug("ACL from AppendACL is null");
      else 
        logDebug("ACL from AppendACL is "+appendAcl);
    }

    if (appendAcl != null) {
      if (acl != null) {
        acl = new AccessControlList(acl, appendAcl);
      } else {
        acl = appendAcl;
      } 
    }
    if (isLoggingDebug() && acl != null) {
      logDebug("Final ACL  is "+acl);
    }
    
    return acl;
  }
  
} // end AppendACLPolicy Class
