/*
 * A secured object whose access control list can be read and written as a string, with a security
 * context built from a SecurityConfiguration. Setting the configuration creates the context that
 * setAclString parses against, so the configuration needs to be set first. Both string accessors
 * swallow SecurityExceptions instead of passing them on.
 */
package atg.security;

public class AccessConfiguration extends GenericSecuredObject
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties

  /**
   * Contains the security configuration that governs this SecuredObject.
   **/
  private SecurityConfiguration mSecurityConfig;

  //---------------------------------------------------------------------
  public String getAclString ()
  {
    // Returns null both when no list is set and when reading it throws a SecurityException.
    try
    {
      AccessControlList acl = getAccessControlList ();
      if (acl == null)
        return null;
      return acl.toString ();
    }
    catch (SecurityException e)
    {
      return null;
    }
  }

  //---------------------------------------------------------------------
  public void setAclString (String pAclString)
  {
    AccessControlList acl;

    // Some list always comes out of these branches, so a string that cannot be parsed even in
    // best-effort mode yields an empty list.
    try
    {
      // First we try to parse it without BestEffort
      acl = AccessControlList.parse (pAclString, getSecurityContext (), false);
    }
    catch (SecurityException e)
    {
      try
      {
        // If that failed, we try BestEffort
        acl = AccessControlList.parse (pAclString, getSecurityContext (), true);
      }
      catch (SecurityException e2)
      {
        // fall back to an empty ACL
        acl = new AccessControlList ();
      }
    }

    // A SecurityException from storing the list is ignored, so the caller gets no sign of the
    // failure.
    try
    {
      setAccessControlList (acl);
    }
    catch (SecurityException e)
    {
      // do nothing
    }
  }

  //---------------------------------------------------------------------
  public SecurityConfiguration getSecurityConfiguration ()
  {
    return mSecurityConfig;
  }

  //---------------------------------------------------------------------
  public void setSecurityConfiguration (SecurityConfiguration pSecurityConfig)
  {
    mSecurityConfig = pSecurityConfig;
    setSecurityContext (new SecurityContext (mSecurityConfig, this));
  }

}
